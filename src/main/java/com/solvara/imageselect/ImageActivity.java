/*
 * Lets a Unity game pick a gallery image, crop it to a square and receive it as Base64 JPEG text;
 * it can also save JPEG bytes to external storage. ImageSelect stores size and quality in static
 * fields and starts this activity, whose onCreate opens the gallery picker unless the activity is
 * being recreated, when it keeps uritempFile and waits for the pending result. The picked URI goes to
 * the system crop activity. The cropped bitmap comes back either as the "data" extra or from the
 * temporary file held in uritempFile. Results and errors go to the Unity object
 * UploadHeadBackObject through UnitySendMessage, and every result path deletes the temporary file.
 */
package com.solvara.imageselect;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class ImageActivity extends Activity {
	
    private static final String TAG = "ImageActivity";
    /**
     * These request codes let onActivityResult tell the picker result from the crop result.
     */
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    /**
     * Set only while a crop is pending; DeleteUritempFile resets it to null.
     */
    private Uri uritempFile;
    /**
     * These are static so ImageSelect can set them before the activity exists. They persist across
     * later selections, and the defaults are a 128 px crop and JPEG quality 75.
     */
    private static int inputSize = 128;
    private static int quality = 75;
    
    @Override  
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);   
        
        // A fresh instance starts with no temporary file to delete.
        uritempFile = null;
        if (savedInstanceState != null) {
            uritempFile = savedInstanceState.getParcelable("uritempFile");
            return;
        }
        Intent intent = new Intent();
		intent.setAction(Intent.ACTION_PICK);
		intent.setDataAndType(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        
    }  

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putParcelable("uritempFile", uritempFile);
    }
    
    public static void ImageSelect(Activity app,int input_,int quality_)
    {
		// A 0 argument keeps the current value, e.g. ImageSelect(app, 256, 0) makes the crop
		// 256x256 and leaves quality unchanged.
		if(input_!=0)
		{
			inputSize = input_;
		}
		if(quality_!=0)
		{
			quality = quality_;
		}
    	Intent intent = new Intent(app,ImageActivity.class);
    	app.startActivity(intent);
    }
    
 // 裁剪
 	private void crop(Uri uri) {

 		try
 		{
		 	// 裁剪图片意图
		 	Intent intent = new Intent("com.android.camera.action.CROP");
		 	intent.setDataAndType(uri, "image/*"); 
		 	intent.putExtra("crop", "true");
		 	intent.putExtra("aspectX", 1);
		 	intent.putExtra("aspectY", 1);
		 	// 裁剪图片的尺寸
		 	intent.putExtra("outputX", inputSize);
		 	intent.putExtra("outputY", inputSize);
             
		 	intent.putExtra("scale", true); 
		 	intent.putExtra("scaleUpIfNeeded", true); 
		 	intent.putExtra("outputFormat", "JPEG");
		 	intent.putExtra("noFaceDetection", true);
		 	Log.e(TAG, "图片剪切开始:");
	
		 	intent.putExtra("return-data", true);
	
		 	// 创建临时文件
	
		 	uritempFile = Uri.parse("file:///" + Environment.getExternalStorageDirectory().getPath() + "/small_app_qy_head.jpg");
		 	// DeleteUritempFile removes any leftover file at this path and nulls the field, so the
		 	// URI is saved before the call and restored after it.
		 	Uri uri_temp = uritempFile;
		 	DeleteUritempFile();
		 	uritempFile = uri_temp;
		 	intent.putExtra(MediaStore.EXTRA_OUTPUT, uritempFile);
		 	// Overwrites the earlier outputFormat extra with the enum name, which is the same text
		 	// "JPEG".
		 	intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
			startActivityForResult(intent, PHOTO_REQUEST_CUT);
 		}
 		catch(Exception ex)
 		{
 			// Any failure to build or start the crop reports the error string to Unity and closes
 			// the activity.
 			DeleteUritempFile();
			UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSelectBack", "ImageSelectBackError");  
			ImageActivity.this.finish();
 		}
	 	
	}
    
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			
			DeleteUritempFile();
			
			// A null intent means the picker was cancelled, so the activity closes without
			// notifying Unity.
			if (data != null) {
				Log.e(TAG, "图片选择:");
				crop(data.getData());
			}
			else
			{
				ImageActivity.this.finish();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			
			if (data != null) {
				try {

					// The crop activity may return the bitmap inline; when it does not, the file
					// written at uritempFile is decoded instead.
					Bitmap bitmap = data.getParcelableExtra("data");
					if(bitmap==null)
					{
						Log.e(TAG, "图片选择data无法获取:");
						if (uritempFile != null) {
							ContentResolver resolver = this.getContentResolver();
							InputStream in = resolver.openInputStream(uritempFile);
							try {
								bitmap = BitmapFactory.decodeStream(in);
							} finally {
								in.close();
							}
						}
					}

					if (bitmap != null) {
						// A Canvas needs a mutable bitmap, so an immutable result is copied as
						// ARGB_8888.
						if (!bitmap.isMutable()) {
							bitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
						}
             
				        Canvas canvas = new Canvas(bitmap);
				        Paint paint = new Paint();   
				        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
				        RectF rectF = new RectF(rect);
				        paint.setColor(Color.WHITE);
				        // White drawn with DST_ATOP keeps opaque pixels unchanged, fills
				        // transparent ones with white and blends translucent ones over white, so
				        // every pixel ends up opaque before JPEG compression.
				        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_ATOP));  
				        canvas.drawRect(rectF, paint);

						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
						
						Log.e(TAG, "图片选择成功:" + bitmap.getWidth()+"/"+bitmap.getHeight());
						
						DeleteUritempFile();
						// Base64.DEFAULT inserts line breaks into the text sent to Unity.
						UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSelectBack", Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT));  
						ImageActivity.this.finish();
					}
					else
					{
						DeleteUritempFile();
						UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSelectBack", "ImageSelectBackError");
						ImageActivity.this.finish();
					}
				} catch(Exception ex)
				{
					DeleteUritempFile();
					UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSelectBack", "ImageSelectBackError");  
					ImageActivity.this.finish();
				}
			}
			else
			{
				// A null crop result is treated as a cancelled crop: the gallery opens again
				// instead of the activity finishing, so the user can pick another image.
				DeleteUritempFile();
				
				Log.e(TAG, "取消选择");
				
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(
						MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
			}
		}
		else
		{
			// Any other request code only cleans up and closes the activity.
			DeleteUritempFile();
			ImageActivity.this.finish();
		}
	}
    
    /**
     * Deletes the file if it is a regular file, removes any MediaStore image row whose DATA column
     * equals the path, and broadcasts a media scan so the gallery drops it. uritempFile becomes
     * null whether this succeeds or throws, so a second call does nothing.
     */
    private void DeleteUritempFile() {
    	if(uritempFile!=null) {
    		try
    		{
    			File tempFile = new File(uritempFile.getPath());
        		if (tempFile.isFile()) {
        			if (tempFile.exists()) {  
        			    tempFile.delete();  
        			} 
        		}
        		getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
            			MediaStore.Images.ImageColumns.DATA + "=?",
            			new String[]{uritempFile.getPath()});
        		Intent scannerIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        		scannerIntent.setData(uritempFile);  
        		sendBroadcast(scannerIntent);
        		uritempFile = null;
    		}
    		catch(Exception ex) {
    			uritempFile = null;
    		}
    	}
    }
    
    /**
     * Re-encodes jpgArray at fixed quality 60 into <external storage>/<imagePath>/<imageName>.jpg,
     * e.g. imagePath "Pics" and imageName "a" give .../Pics/a.jpg. It reports "3" to Unity on
     * success and "2" when decoding or writing fails.
     */
    public static void saveImage(Activity app, final byte[] jpgArray, String imagePath, String imageName) {   
    	
    	Bitmap bitmap = BitmapFactory.decodeByteArray(jpgArray, 0, jpgArray.length); 
    	if(bitmap==null)
		{
    		UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSaveBack", "2");  
		}
		else
		{
	    	String sdCardRootPath = Environment.getExternalStorageDirectory().getAbsolutePath();
	    	String imageDir = sdCardRootPath + File.separator + imagePath;
	    	File imageDirFile = new File(imageDir);
	    	if (!imageDirFile.exists()) {
	    		// mkdir creates only the last directory, so if a parent in imagePath is missing,
	    		// the directory is not created, the write throws and "2" is reported.
	    		imageDirFile.mkdir();
	    	} 
	        File fileImage = new File(imageDirFile, imageName + ".jpg");
	        try {  
	            FileOutputStream out = new FileOutputStream(fileImage);  
	            try {
	                bitmap.compress(Bitmap.CompressFormat.JPEG, 60, out);  
	                out.flush();
	            } finally {
	                out.close();
	            }
	            try {  
	                // The scan broadcast lets the gallery index the new file; if it fails, the
	                // error is ignored and success is still reported.
	                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse( "file://" + fileImage.getAbsolutePath()) );  
	                app.sendBroadcast(intent);  
	            } catch (Exception ex) { 
	            	
	            }
	            
	            UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSaveBack", "3");  
	        } catch (Exception e) {  
	        	UnityPlayer.UnitySendMessage("UploadHeadBackObject","ImageSaveBack", "2");
	        } 
		}
    }
}
