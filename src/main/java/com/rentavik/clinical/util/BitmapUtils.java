package com.rentavik.clinical.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.util.Base64;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class BitmapUtils {

	/** Base64 encodes the given Bitmap and returns the string value */
	public static String encodeToBase64(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG output. Any transparency is lost, because JPEG has no
		// alpha channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		byte[] b = baos.toByteArray();
		
		// URL_SAFE uses - and _ in place of + and /, and NO_WRAP keeps the result on one line.
		String encodedBitmap = Base64.encodeToString(b, Base64.NO_WRAP | Base64.URL_SAFE);
		Log.d("LOOK", "encoded length: " + encodedBitmap.length());
		return encodedBitmap;
	}
	
	/** 
	 * Draws rounded-corners for a rectangular bitmap image.
	 * @param source The bitmap to draw round corners
	 * @param pixels Corner radius in pixels
	 */
	public static Bitmap roundCorners(Bitmap source, int pixels){
	    int targetWidth = source.getWidth();
	    int targetHeight = source.getHeight();
	    // ARGB_8888 keeps an alpha channel, so the cut corners stay transparent.
	    Bitmap targetBitmap = Bitmap.createBitmap(targetWidth, targetHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(targetBitmap);
	    Paint paint = new Paint();
	    Rect rect = new Rect(0, 0, source.getWidth(), source.getHeight());
	    RectF rectF = new RectF(rect);
	    float roundPixels = (float)pixels;
	    paint.setAntiAlias(true);
	    canvas.drawARGB(0,0,0,0);
	    paint.setColor(0xFF424242);
	    canvas.drawRoundRect(rectF, roundPixels, roundPixels, paint);
	    // The rounded rect acts as a mask: SRC_IN keeps source pixels only where the mask is
	    // opaque, so the mask colour never shows.
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(source, rect, rect, paint);
	    return targetBitmap;	    
	}
	
	public static InputStream openInputStream(Context context,String uri) {
		// Anything not starting with content: is treated as a raw file path. On IOException this
		// returns null, and the caller must close the stream.
		boolean isInternalFile = !uri.startsWith("content:");
		Uri photoUri = Uri.parse(uri);
		InputStream in = null;
		try {
			if (isInternalFile) {
				BufferedInputStream bufferedInputStream = new BufferedInputStream(new FileInputStream(uri));
				in = bufferedInputStream;
			} else {

				in = context.getApplicationContext().getContentResolver().openInputStream(photoUri);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * Decode and sample down a bitmap from an uri so that it has
	 * at most about {@code targetSize} pixels.
	 *
	 * @param context the current context
	 * @param url the local uri of the image
	 * @param targetSize the maximum number of pixels the bitmap should have
	 * @return a bitmap decoded from the specified uri or null if the image 
	 * 			could not be decoded for some reason 
	 */
	public static Bitmap decodeSampledBitmap(Context context, final String url, final int targetSize) {
		boolean isInternalFile = !url.startsWith("content:");
		Uri photoUri = Uri.parse(url);				
		Bitmap bitmap = null;
		
		// open bitmap input stream
		InputStream is = null;
		try {
			if(isInternalFile == true)
				is = new BufferedInputStream(new FileInputStream(photoUri.getPath()));
			else
				is = context.getApplicationContext().getContentResolver().openInputStream(photoUri);
			

			BitmapFactory.Options dbo = new BitmapFactory.Options();
			// The first pass reads only the dimensions, which is why the stream is closed and
			// opened again for the real decode.
			dbo.inJustDecodeBounds = true;
			BitmapFactory.decodeStream(is, null, dbo);
			is.close();


			int scale = 1;
			// Finds the smallest scale whose square brings the pixel count down to targetSize or
			// less. For example, 4000x3000 (12M) with a 1M target gives scale 4, since 12M/16 =
			// 750k.
			while((dbo.outWidth * dbo.outHeight) * (1 / Math.pow(scale, 2)) > targetSize){
				scale++;
			}

			Log.d("Image upload", "scale = " + scale + ", orig-width: " + dbo.outWidth + ", " + dbo.outHeight + " + o.outHeight");
			if(isInternalFile) {
				is = new BufferedInputStream(new FileInputStream(photoUri.getPath()));
			} else {
				is = context.getContentResolver().openInputStream(photoUri);
			}
			
			
			if (scale > 1) {
			    // Steps back one so the sampled decode stays above the target and the later resize
			    // sets the exact size. The decoder rounds 3 down to 2, so 4000x3000 decodes as
			    // 2000x1500.
			    scale--; 
			    BitmapFactory.Options ro = new BitmapFactory.Options();
			    ro.inSampleSize = scale;
			    Bitmap b = BitmapFactory.decodeStream(is, null, ro);
	
			    int height = (int)b.getHeight();
			    int width = (int)b.getWidth();
			    final double aspectRatio = (width + 0.0)/ height;
			    Log.d("Image upload", "1th scale operation dimenions - width: " + width + "," + height + " + height");
			    // Solves x*y = targetSize with x/y = aspectRatio. For example, 2000x1500 with a 1M
			    // target gives about 1154x866.
			    double y = Math.sqrt(targetSize / aspectRatio);
			    double x = (y / height) * width;
	
			    Bitmap scaledBitmap = Bitmap.createScaledBitmap(b, (int) x, (int) y, true);
			    // Frees the intermediate bitmap at once to limit peak memory.
			    b.recycle();
			    b = scaledBitmap;
	
			    System.gc();
			    bitmap = b;
			    
			} else {		
				// Already within the target, so the image is decoded at full size.
				bitmap = BitmapFactory.decodeStream(is);
		    }
	
			is.close();
			
			Log.d("Image upload", "bitmap size - width: " +bitmap.getWidth() + ", height: " + bitmap.getHeight());
		}
		
		catch (Exception e) {
			// Any failure, including a decode that returns null, ends in a null result.
			Log.e("Image upload", e.getMessage(), e);
			if (is != null) {
				try { is.close(); } catch (IOException ignored) { }
			}
			return null;
		}
		return bitmap;
	}


}
