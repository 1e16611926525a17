/*
 * Builds the verification screen: tapping the image checks three permissions and opens an image
 * source dialog backed by a CameraGalleryHandler. The picked image comes back through
 * onActivityResult into the handler, which calls pickerListener; the listener stores photoBitmap
 * and shows a rounded-corner preview. Submit encodes the stored photoBitmap and sends it through
 * the data store. The dialog field is kept so onDestroy can dismiss it.
 */
package com.rentavik.clinical.ui.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.Toast;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.media.CameraGalleryHandler;
import com.rentavik.clinical.media.ImageSourceHandler;
import com.rentavik.clinical.network.ExtendedApiResponse;
import com.rentavik.clinical.ui.assist.DialogHelper;
import com.rentavik.clinical.util.BitmapUtils;
import com.rentavik.pedrounds.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Lets the user pick a photo from camera or gallery and uploads it as a Base64 string in the
 * request's certificate. A success dialog closes the screen.
 */
public class VerifyProfileActivity extends Activity {
    ImageView imageView;
    /**
     * Gets results through onActivityResult and reports each picked image to pickerListener.
     */
    CameraGalleryHandler imagePicker;
    private Toast toast;
    /**
     * Holds the success dialog so onDestroy can dismiss it if the screen closes while it is
     * showing.
     */
    Dialog dialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_verify_profile);
        // Portrait is locked only on SDK levels below 26.
        if (Build.VERSION.SDK_INT < 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Touches outside the window do not finish the activity; only the cancel button, the
        // success dialog or system back close it.
        setFinishOnTouchOutside(false);
        imageView = (ImageView) findViewById(R.id.image_view);
        // A tap on the image starts the permission check and then the image picker.
        imageView.setOnClickListener(this::requestPermissionsAndPick);

        imagePicker = new CameraGalleryHandler(this, null, false, pickerListener);

        findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showToast("Uploading...");
                final ExtendedApiResponse request = new ExtendedApiResponse();
                // Without a picked photo the request is sent with no certificate set.
                if (photoBitmap != null) {
                    request.certificate = BitmapUtils.encodeToBase64(photoBitmap);
                }

                // Submit always sends a request, even with no photo; the result callback decides
                // between the success dialog and an error toast.
                DailyRoundApplication.getInstance().getDataStore().submit(request, new ResultCallback<ExtendedApiResponse>() {
                    @Override
                    public void onResult(ExtendedApiResponse result) {
                        ExtendedApiResponse response = (ExtendedApiResponse) result;
                        // The success dialog is only built while the activity is not finishing; a
                        // success that arrives during finishing is ignored.
                        if (response.success && !isFinishing()) {
                            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(VerifyProfileActivity.this);
                            dialog = dialogBuilder.setTitle(R.string.text_profile_upload_complete_title)
                                    .setMessage(R.string.text_profile_upload_complete_msg)
                                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Pressing OK in the success dialog closes the screen.
                                            finish();
                                        }
                                    }).create();

                            dialog.show();
                        } else if (!response.success) {
                            showToast(response.getErrorMessage(VerifyProfileActivity.this));
                        }
                    }
                });
            }
        });

        findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void requestPermissionsAndPick(View view) {

        // Camera plus both external-storage permissions are required together.
        final String[] perms = {Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};

        // With all three already granted, the image source dialog opens at once; otherwise they
        // are requested with a rationale under request code 101.
        if (EasyPermissions.hasPermissions(this, perms)) {
            DialogHelper.showImageSourceDialog(this, imagePicker);
        } else {
            EasyPermissions.requestPermissions(this, "Camera and storage permissions are " +
                    "required to upload verification documents", 101, perms);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // EasyPermissions processes the result and, when every permission for code 101 is granted,
        // calls the method annotated below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * Called by EasyPermissions after a grant for request code 101, so the picker opens without a
     * second tap.
     */
    @pub.devrel.easypermissions.AfterPermissionGranted(101)
    public void openImageDialogPicker() {
        DialogHelper.showImageSourceDialog(this, imagePicker);
    }

    /**
     * The most recently picked image, and the one sent on submit; it stays null until a pick
     * succeeds.
     */
    Bitmap photoBitmap;
    ImageSourceHandler.ImageCallback pickerListener = new ImageSourceHandler.ImageCallback() {
        @Override
        public void onImageReady(Bitmap bitmap, Uri uri) {
            // When the handler returns neither a bitmap nor a uri, only a toast is shown and the
            // previous photo stays.
            if (bitmap == null && uri == null) {
                Toast.makeText(VerifyProfileActivity.this, "Oops, unable to load the image", Toast.LENGTH_SHORT).show();
                return;
            }

            if (bitmap != null) {
                photoBitmap = bitmap;
            } else {
                // With only a uri, the image is decoded from its string form; a null decode keeps
                // the previous photoBitmap.
                Bitmap decoded = BitmapUtils.decodeSampledBitmap(VerifyProfileActivity.this, uri.toString(), 100000);
                if (decoded != null) {
                    photoBitmap = decoded;
                }
            }
            // The preview shows a rounded-corner copy over a transparent background, while the
            // unrounded photoBitmap is what gets uploaded.
            if (photoBitmap != null) {
                int radius = getResources().getDimensionPixelSize(R.dimen.profile_round_rect_radius);
                Bitmap transformed = BitmapUtils.roundCorners(photoBitmap, radius);
                int color = androidx.core.content.ContextCompat.getColor(VerifyProfileActivity.this, R.color.transparent);
                imageView.setBackgroundColor(color);
                imageView.setImageBitmap(transformed);
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picker handles the result before super, so pickerListener runs from here.
        imagePicker.handleResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Cancels the previous toast first, so a new message replaces it instead of queuing behind it.
     */
    protected final void showToast(String message) {
        if (toast != null) {
            toast.cancel();
        }
        toast = Toast.makeText(this, message, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses a still-showing success dialog before the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        super.onDestroy();
    }
}
