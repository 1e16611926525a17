/*
 * Lets the user pick an image from the gallery or the camera and turns the result into an intent
 * for PaintActivity. createImageSourceDialog shows the choice, and handleSourceSelected builds the
 * capture or pick intent and hands it to the listener together with a request code. The caller
 * launches that intent and later passes its request code, the original camera intent and the
 * result intent to handleActivityResult. resolveImageUri follows the same branches but delivers a
 * Uri through a callback. Local copies are written under StoragePaths.imageListDir and named after
 * the current time in milliseconds.
 */
package com.rentavik.clinical.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.FileProviderHelper;
import com.rentavik.clinical.ui.activity.PaintActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

/** Helper to pick an image from the gallery or the camera and hand it to PaintActivity. */
public final class ImagePicker {

  /** Passed to the listener when the result is an intent for PaintActivity. */
  public static final int HANDLED = 0x0004;

  /**
   * Receives a launchable intent with its request code, a PaintActivity intent with HANDLED, or
   * null with -1 when nothing usable was produced.
   */
  public interface OnSelectListener {
    void onSelect(Intent result, int requestCode);
  }

  /** @return a dialog to choose image from gallery or camera. */
  public static Dialog createImageSourceDialog(
      Context context, final OnSelectListener listener) {
    // The labels double as the keys compared in handleSourceSelected, so renaming one means
    // changing both places.
    final String[] options = {"Gallery", "Camera"};
    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
    alertDialogBuilder.setItems(options, (dialog, pos) -> handleSourceSelected(options, context, listener, dialog, pos));
    return alertDialogBuilder.show();
  }

  private static void handleSourceSelected(String[] options, Context context, OnSelectListener listener, DialogInterface dialog, int pos) {
    String option = options[pos];
    int requestCode;
    Intent result = null;
    if ("Gallery".equals(option)) {
      // RESULT_FIRST_USER is 1, so the gallery uses code 1 and the camera uses code 2; the later
      // checks test these bits.
      requestCode = Activity.RESULT_FIRST_USER;
      result = new Intent(Intent.ACTION_PICK);
      result.setDataAndType(
          MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    } else if ("Camera".equals(option)) {
      requestCode = Activity.RESULT_FIRST_USER + 1;
      String fileName = System.currentTimeMillis() + ".jpg";
      File uploadFile = new File(StoragePaths.imageListDir, fileName);
      String uploadFilePath = uploadFile.getPath();
      result = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
      // The camera app writes to the provider URI, while the plain file path travels as an extra
      // so handleActivityResult can read it back from this same intent.
      Uri uriForFile = FileProviderHelper.getUriForFile(context, uploadFile);
      result.putExtra(MediaStore.EXTRA_OUTPUT, uriForFile);
      result.putExtra("camera_output_uri", uploadFilePath);
      result.putExtra("return-data", true);
    } else {
      // An unexpected label yields a null intent with code -1.
      requestCode = -1;
    }
    listener.onSelect(result, requestCode);
  }

  public static void handleActivityResult(
      Context context,
      int requestCode,
      Intent camera,
      Intent data,
      final OnSelectListener listener) {
    // The + binds tighter than the &, so this tests bit 2 (camera) and the next branch tests bit 1
    // (gallery); HANDLED (4) sets neither bit and matches no branch.
    if ((requestCode & Activity.RESULT_FIRST_USER + 1)
        == Activity.RESULT_FIRST_USER + 1) {
      String uploadFilePath = camera.getStringExtra("camera_output_uri");
      if (uploadFilePath != null) {
        // Registers the captured file with MediaStore; the returned content URI string serves as
        // both Image_Uri and original_uri.
        String originalPath = insertImageIntoMediaStore(context, uploadFilePath);
        if (originalPath == null) {
          listener.onSelect(null, -1);
          return;
        }
        Uri imageUri = Uri.parse(originalPath);
        Intent paintIntent = new Intent(context, PaintActivity.class);
        paintIntent.putExtra("Image_Uri", imageUri.toString());
        // Source is 2 for camera images and 1 for gallery images.
        paintIntent.putExtra("Source", 2);
        paintIntent.putExtra("original_uri", originalPath);
        listener.onSelect(paintIntent, HANDLED);
      } else {
        listener.onSelect(null, -1);
      }
    } else if ((requestCode & Activity.RESULT_FIRST_USER) == Activity.RESULT_FIRST_USER) {
      String imageUriString = data.getData().toString();
      // The PaintActivity intent is built only after the picked URI has been resolved to a local
      // copy.
      resolveUriToFile(context, imageUriString, uri -> openPaintWithUri(context, listener, uri));
    }
  }

  private static void openPaintWithUri(Context context, OnSelectListener listener, Uri uri) {
    if (uri != null) {
      Intent paintIntent = new Intent(context, PaintActivity.class);
      paintIntent.putExtra("Image_Uri", uri.toString());
      paintIntent.putExtra("Source", 1);
      // Here original_uri is stored as a Uri, whereas the camera branch stores a String, so a
      // reader has to accept both types.
      paintIntent.putExtra("original_uri", uri);
      listener.onSelect(paintIntent, HANDLED);
    } else {
      listener.onSelect(null, -1);
    }
  }

  /**
   * Performs the same request-code dispatch as handleActivityResult but reports only the resolved
   * Uri; a null imageUri or an unknown code yields null.
   */
  public static void resolveImageUri(
      Context context, int requestCode, String imageUri, ResultCallback<Uri> callback) {
    if (imageUri == null) {
      callback.onResult(null);
      return;
    }

    if ((requestCode & Activity.RESULT_FIRST_USER + 1)
        == Activity.RESULT_FIRST_USER + 1) {
      String originalPath = insertImageIntoMediaStore(context, imageUri);
      callback.onResult(originalPath == null ? null : Uri.parse(originalPath));
    } else if ((requestCode & Activity.RESULT_FIRST_USER) == Activity.RESULT_FIRST_USER) {
      ImagePicker.resolveUriToFile(context, imageUri, callback);
    } else {
      callback.onResult(null);
    }
  }

  /**
   * Adds a MediaStore row that points at the existing file through the DATA column; the bucket id
   * is the hash of the lower-cased path. Returns null when the insert returns no URI.
   */
  private static String insertImageIntoMediaStore(Context context, String uploadFilePath) {
    File uploadFile = new File(uploadFilePath);
    String lowerCase = uploadFile.toString().toLowerCase(Locale.getDefault());
    String fileName = uploadFile.getName().toLowerCase(Locale.getDefault());
    ContentValues cv = new ContentValues();
    cv.put(MediaStore.Images.Media.TITLE, "Image");
    cv.put(MediaStore.Images.ImageColumns.BUCKET_ID, lowerCase.hashCode());
    cv.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, fileName);
    cv.put(MediaStore.Images.Media.DATE_TAKEN, System.currentTimeMillis());
    cv.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
    cv.put(MediaStore.Images.Media.DESCRIPTION, "Image capture by camera");
    cv.put(MediaStore.Images.Media.DATA, uploadFilePath);
    ContentResolver resolver = context.getContentResolver();
    Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, cv);
    if (uri == null) {
      return null;
    }
    return uri.toString();
  }

  @Deprecated
  public static void resolveUriToFile(
      final Context context, String imageUriStr, ResultCallback<Uri> callback) {
    // Chooses the handling by the form of the string: content URIs are copied into a local file,
    // file URIs are media-scanned, and gallery3d provider URIs are decoded and re-encoded.
    Uri imageUri;
    if (imageUriStr.startsWith("content:")) {
      File localFile = new File(StoragePaths.imageListDir, System.currentTimeMillis() + ".jpg");
      try (FileOutputStream fos = new FileOutputStream(localFile)) {
        // The first attempt streams through BitmapUtils; if it throws, the fallback reopens the
        // source through a file descriptor and overwrites the same local file.
        copyStream(context, imageUriStr, fos);
        imageUri = Uri.fromFile(new File(localFile.getPath()));
        callback.onResult(imageUri);
        return;
      } catch (Exception e1) {
        e1.printStackTrace();
        try (ParcelFileDescriptor descriptor =
                context.getContentResolver().openFileDescriptor(Uri.parse(imageUriStr), "r");
            InputStream in = new FileInputStream(descriptor.getFileDescriptor());
            FileOutputStream out = new FileOutputStream(localFile)) {
          byte[] buf = new byte[1024 * 4];
          int n;
          while (-1 != (n = in.read(buf))) {
            out.write(buf, 0, n);
          }
          imageUri = Uri.fromFile(new File(localFile.getPath()));
          callback.onResult(imageUri);
          return;
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      // Reached only when both copy attempts have failed.
      callback.onResult(null);
    } else if (imageUriStr.startsWith("file:")) {
      // The callback fires later, from the scanner, and notifyScanResult falls back to the
      // original URI when the scan reports none.
      MediaScannerConnection.scanFile(
          context,
          new String[]{new File(Uri.parse(imageUriStr).getPath()).toString()},
          null,
          (path, uri) -> notifyScanResult(callback, imageUriStr, path, uri));
    } else if (imageUriStr.contains("com.google.android.gallery3d.provider")) {
      File localFile = new File(StoragePaths.imageListDir, System.currentTimeMillis() + ".jpg");
      try (InputStream inputStream =
               context.getContentResolver().openInputStream(Uri.parse(imageUriStr))) {
        Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
        if (bitmap == null) {
          callback.onResult(null);
          return;
        }
        try (FileOutputStream fos = new FileOutputStream(localFile.getPath())) {
          // For PNG the quality argument of 90 has no effect, because PNG is lossless.
          bitmap.compress(Bitmap.CompressFormat.PNG, 90, fos);
        }
        bitmap.recycle();
      } catch (IOException e) {
        e.printStackTrace();
        callback.onResult(null);
        return;
      }
      // This runs only when the image was written above.
      String imagePath = localFile.getPath();
      String inserted = insertImageIntoMediaStore(context, imagePath);
      callback.onResult(inserted == null ? null : Uri.parse(inserted));
    }
  }

  private static void notifyScanResult(ResultCallback<Uri> callback, String uriStr, String path, Uri uri) {
    if (uri != null) {
      callback.onResult(uri);
    } else {
      Uri imageUri = Uri.parse(uriStr);
      callback.onResult(imageUri);
    }
  }

  /**
   * Returns the number of bytes written; if the opened stream is null, nothing is copied and 0 is
   * returned.
   */
  private static long copyStream(
      Context context, String uriString, FileOutputStream fos) throws IOException {
    long bytesCopied = 0L;
    try (InputStream inputStream = BitmapUtils.openInputStream(context, uriString)) {
      if (inputStream != null) {
        byte[] buf = new byte[1024 * 4];
        int n;
        while (-1 != (n = inputStream.read(buf))) {
          fos.write(buf, 0, n);
          bytesCopied += n;
        }
      }
    }
    return bytesCopied;
  }
}
