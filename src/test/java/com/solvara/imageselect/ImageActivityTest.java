/*
 * Drives the image picker Activity under Robolectric by hand: each test starts a fresh game with
 * both permissions granted, builds ImageActivity from the intent the game started, then answers
 * its gallery request (code 2) and crop request (code 3) itself. Results are read from the
 * messages logged under the UnityPlayer tag, which start with a select or save prefix followed by
 * Base64 JPEG data, an error word or a status digit. The tests cover cropping onto white, reading
 * the crop output file when no bitmap comes back, keeping a pending crop across recreation, the
 * cancel paths and saving JPEG bytes to external storage.
 */
package com.solvara.imageselect;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import static com.telvato.GameTestSupport.logs;
import static com.telvato.GameTestSupport.reset;
import static com.telvato.GameTestSupport.startGame;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ImageActivityTest {

    /**
     * What follows this prefix is either Base64 JPEG data or the word "ImageSelectBackError".
     */
    private static final String SELECT = "UploadHeadBackObject|ImageSelectBack|";
    /**
     * What follows is a status digit: 3 after a successful save, 2 for undecodable bytes or a
     * missing parent directory.
     */
    private static final String SAVE = "UploadHeadBackObject|ImageSaveBack|";

    private Activity game;

    @Before
    public void setUp() {
        // reset clears the singletons and ShadowLog, so index 0 of logs("UnityPlayer") is always
        // this test's first message.
        reset();
        game = startGame(true);
    }

    private ImageActivity select() {
        // A height of 0 is passed; the crop request that follows still asks for 64 × 64.
        ImageActivity.ImageSelect(game, 64, 0);
        Intent start = shadowOf(game).getNextStartedActivity();
        assertEquals(ImageActivity.class.getName(), start.getComponent().getClassName());
        // Robolectric only records started Activities, so ImageActivity is built and set up from
        // the recorded intent.
        return Robolectric.buildActivity(ImageActivity.class, start).setup().get();
    }

    /** Answers the gallery with a picked image and returns the crop request that follows. */
    private IntentForResult pick(ImageActivity image) {
        IntentForResult gallery = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // Request code 2 marks the gallery and 3 the crop; recreatedActivityKeepsThePendingCrop
        // passes 3 straight to onActivityResult.
        assertEquals(2, gallery.requestCode);
        shadowOf(image).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/1")));
        return shadowOf(image).getNextStartedActivityForResult();
    }

    private static Bitmap decodeSent(String message) {
        assertTrue(message, message.startsWith(SELECT));
        // The prefix is cut off, the rest Base64-decoded into JPEG bytes, and those decoded into a
        // Bitmap.
        byte[] jpeg = Base64.decode(message.substring(SELECT.length()), Base64.DEFAULT);
        return BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
    }

    private static byte[] jpeg(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private static void assertColor(int expected, int actual) {
        int[] shifts = {16, 8, 0};
        for (int shift : shifts) {
            // JPEG is lossy, so red, green and blue (shifts 16, 8 and 0) may each differ by up to
            // 23; alpha is not compared.
            assertTrue(Integer.toHexString(actual), Math.abs((expected >> shift & 0xff) - (actual >> shift & 0xff)) < 24);
        }
    }

    @Test
    public void selectCropsAndSendsBase64JpegOnWhite() {
        ImageActivity image = select();
        IntentForResult crop = pick(image);
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(3, crop.requestCode);
        assertEquals(64, crop.intent.getIntExtra("outputX", 0));
        assertEquals(64, crop.intent.getIntExtra("outputY", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectX", 0));
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The crop writes to one fixed file in the external storage root, which the no-data path
        // reads back.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "small_app_qy_head.jpg"), new File(output.getPath()));

        // Left half transparent, right half blue; the pixel at x = 8 must come back white, so
        // transparent areas are drawn onto white before the JPEG encoding.
        Bitmap cropped = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        for (int x = 32; x < 64; x++) {
            for (int y = 0; y < 64; y++) {
                cropped.setPixel(x, y, Color.BLUE);
            }
        }
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", cropped));

        Bitmap sent = decodeSent(logs("UnityPlayer").get(0));
        assertEquals(64, sent.getWidth());
        assertEquals(64, sent.getHeight());
        assertColor(Color.WHITE, sent.getPixel(8, 32));
        assertColor(Color.BLUE, sent.getPixel(56, 32));
        // ImageActivity finishes itself once the image has been sent.
        assertTrue(image.isFinishing());
    }

    @Test
    public void cropWithoutDataReadsTheOutputFileOrReportsAnError() throws Exception {
        ImageActivity image = select();
        IntentForResult crop = pick(image);
        Uri output = crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 40 × 40 JPEG where the crop would have, then replies with no "data" extra; a
        // sent width of 40 shows the file was read, and the file must be gone afterwards.
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(40, 40));
        }
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(40, decodeSent(logs("UnityPlayer").get(0)).getWidth());
        assertFalse(new File(output.getPath()).exists());

        // Second round with no output file: the reply without data gives the error message, which
        // is the second UnityPlayer message.
        image = select();
        crop = pick(image);
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_OK, new Intent());
        assertEquals(SELECT + "ImageSelectBackError", logs("UnityPlayer").get(1));
        assertTrue(image.isFinishing());
    }

    @Test
    public void recreatedActivityKeepsThePendingCrop() throws Exception {
        ImageActivity.ImageSelect(game, 64, 0);
        ActivityController<ImageActivity> controller =
                Robolectric.buildActivity(ImageActivity.class, shadowOf(game).getNextStartedActivity()).setup();
        Uri output = pick(controller.get()).intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(output.getPath())) {
            out.write(jpeg(40, 40));
        }
        // recreate destroys and rebuilds the Activity; draining its started requests shows no new
        // gallery is opened, so the pending crop survives the restart.
        ImageActivity image = controller.recreate().get();
        for (IntentForResult next; (next = shadowOf(image).getNextStartedActivityForResult()) != null; ) {
            assertNotEquals(Intent.ACTION_PICK, next.intent.getAction());
        }
        // The crop result is delivered by calling onActivityResult directly, since the recreated
        // Activity started no crop request to answer.
        image.onActivityResult(3, Activity.RESULT_OK, new Intent());
        assertEquals(40, decodeSent(logs("UnityPlayer").get(0)).getWidth());
    }

    @Test
    public void cancelledCropReopensTheGalleryAndCancelledGalleryFinishes() {
        ImageActivity image = select();
        IntentForResult crop = pick(image);
        // A cancelled crop reopens the gallery without finishing; a cancelled gallery then
        // finishes without sending anything.
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
        IntentForResult gallery = shadowOf(image).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        assertFalse(image.isFinishing());

        shadowOf(image).receiveResult(gallery.intent, Activity.RESULT_CANCELED, null);
        assertTrue(image.isFinishing());
        assertTrue(logs("UnityPlayer").isEmpty());
    }

    @Test
    public void saveImageWritesTheJpeg() throws Exception {
        // The file is named from the directory and name arguments plus ".jpg" under external
        // storage, here Pics/a.jpg.
        ImageActivity.saveImage(game, jpeg(30, 20), "Pics", "a");
        File saved = new File(Environment.getExternalStorageDirectory(), "Pics/a.jpg");
        Bitmap bitmap;
        try (FileInputStream in = new FileInputStream(saved)) {
            bitmap = BitmapFactory.decodeStream(in);
        }
        assertEquals(30, bitmap.getWidth());
        assertEquals(20, bitmap.getHeight());
        assertEquals(Arrays.asList(SAVE + "3"), logs("UnityPlayer"));
    }

    @Test
    public void saveImageReportsBadBytesAndMissingDirectories() {
        // Bytes that are not an image and a directory under a missing parent each report 2, and
        // the missing parent is not created.
        ImageActivity.saveImage(game, "no image".getBytes(), "Pics", "b");
        ImageActivity.saveImage(game, jpeg(30, 20), "Missing/Pics", "c");
        List<String> sent = logs("UnityPlayer");
        assertEquals(Arrays.asList(SAVE + "2", SAVE + "2"), sent);
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Missing").exists());
    }
}
