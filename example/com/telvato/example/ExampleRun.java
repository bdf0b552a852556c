/*
 * One short game session under Robolectric: the game starts, signs in, sends its role, pays,
 * picks and saves an image and exits. Each result and each message that reaches the Unity,
 * Cocos2d-x and channel stand-ins is printed.
 */
package com.telvato.example;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;

import com.solvara.imageselect.ImageActivity;
import com.telvato.sdk.TelvaToSDK;
import com.telvato.wrapper.TelvaToScriptWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs as a Robolectric test only so that the Android calls have a runtime; it asserts nothing and
 * prints each result and each logged message under one of the HOSTS tags as the session goes.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    /**
     * Only log messages under these tags are printed; messages under other tags, such as the SDK's
     * own "TelvaToSDK" log, are passed over.
     */
    private static final List<String> HOSTS = Arrays.asList(
            "UnityPlayer", "Cocos2dxJavascriptJavaBridge", "Cocos2dxLuaJavaBridge", "QySdk");
    /**
     * Index of the first ShadowLog entry not yet examined; it only grows, so each entry is looked
     * at, and printed, at most once across all printHosts calls.
     */
    private int printed;

    /** Prints what reached the stand-ins since the last call. */
    private void printHosts() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogs();
        for (; printed < logs.size(); printed++) {
            ShadowLog.LogItem item = logs.get(printed);
            if (HOSTS.contains(item.tag)) {
                // Newlines are dropped so each message prints on one line, and anything over 120
                // characters is cut there with its full length appended, e.g. a 5000-character
                // Base64 image prints its first 120 characters then "... (5000 chars)".
                String msg = item.msg.replace("\n", "");
                System.out.println("  -> " + item.tag + ": " + (msg.length() > 120 ? msg.substring(0, 120) + "... (" + msg.length() + " chars)" : msg));
            }
        }
    }

    /**
     * Square ARGB bitmap whose columns below size / 2 take the given color and the rest stay
     * transparent; for size 64, columns 0 to 31 are colored and 32 to 63 transparent.
     */
    private static Bitmap picture(int size, int color) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < size; x++) {
            for (int y = 0; y < size; y++) {
                bitmap.setPixel(x, y, x < size / 2 ? color : Color.TRANSPARENT);
            }
        }
        return bitmap;
    }

    @Test
    public void session() {
        // Both permissions are granted before the Activity is built, so initialization does not
        // stop to request them and its callback comes back at once.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fixed ANDROID_ID makes the printed getUDID value known in advance.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "example-device");
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        // Set before the first SDK call, so every later callScript from a GameScript listener sees
        // the JS language.
        GameScript.useLanguage("JS");
        TelvaToSDK sdk = game.getSdk();
        System.out.println("getSDK: " + sdk.getClass().getName());
        printHosts();

        // printHosts follows each SDK call so the messages printed belong to the call just made.
        sdk.initialization(GameScript.<String>toScript("init"));
        printHosts();
        sdk.login(GameScript.<String>toScript("login"));
        printHosts();
        // type 2 is the role-creation event; the one friend has isWife set, which the channel
        // receives as a spouse entry.
        sdk.setChannelStatistics("{\"type\":2,\"zoneId\":\"1\",\"zoneName\":\"S1\",\"roleId\":\"R100\",\"roleName\":\"Hero\","
                + "\"roleLevel\":1,\"vip\":0,\"diamond\":50,\"friends\":[{\"roleId\":\"R200\",\"isWife\":true}]}");
        printHosts();
        // Query-string form of pay: the amount sent to the channel is unitPrice times
        // defaultCount, here 6 × 2 = 12.0.
        sdk.pay("orderId=DD1001&itemId=ITEM01&itemName=60 Gems&unitPrice=6&defaultCount=2&custom=x",
                GameScript.<String>toScript("pay"));
        printHosts();
        TelvaToScriptWrapper.setExtData("server=1&lang=en");
        // Runs the tasks queued on the main looper so work posted by the calls so far has finished
        // before the values below are read.
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("getChannelType: " + sdk.getChannelType());
        System.out.println("getUDID: " + TelvaToScriptWrapper.getUDID());

        // The crop size printed below shows which output size ImageActivity asks for from these
        // two numbers.
        ImageActivity.ImageSelect(game, 64, 80);
        // Robolectric only records the game's startActivity, so ImageActivity is built by hand
        // from that recorded intent.
        Activity image = Robolectric.buildActivity(ImageActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
        IntentForResult gallery = shadowOf(image).getNextStartedActivityForResult();
        // Answering the gallery request with a content URI makes ImageActivity start the crop
        // request that is read next.
        shadowOf(image).receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://media/external/images/media/7")));
        IntentForResult crop = shadowOf(image).getNextStartedActivityForResult();
        System.out.println("ImageSelect: crop " + crop.intent.getIntExtra("outputX", 0) + "x" + crop.intent.getIntExtra("outputY", 0));
        // The cropped bitmap comes back in the "data" extra; ImageActivity sends it on as Base64
        // JPEG under the UnityPlayer tag.
        shadowOf(image).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture(64, Color.RED)));
        printHosts();

        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        picture(32, Color.GREEN).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // Writes the JPEG bytes as avatar.jpg in the Pictures directory and reports a status code
        // to the game.
        ImageActivity.saveImage(game, jpeg.toByteArray(), "Pictures", "avatar");
        printHosts();

        // exit shows a confirmation dialog; the looper is idled so the dialog exists before it is
        // fetched.
        TelvaToScriptWrapper.exit();
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        System.out.println("exit dialog: " + shadowOf(dialog).getTitle() + " / " + shadowOf(dialog).getMessage());
        // The positive button sends the exit to the channel and finishes the game Activity, which
        // the last line prints.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        printHosts();
        System.out.println("game finishing: " + game.isFinishing());
    }
}
