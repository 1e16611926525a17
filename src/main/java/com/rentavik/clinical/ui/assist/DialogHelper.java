/*
 * Static helpers that build and show alert dialogs. One shows a titled confirm dialog whose OK
 * runs the caller's listener and whose Cancel just dismisses. The other shows a two-item list that
 * hands the user's pick to an ImageSourceHandler. RetryListener combines a retry callback with a
 * dismiss listener, in the form the no-network click handling expects.
 */
package com.rentavik.clinical.ui.assist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ArrayAdapter;

import com.rentavik.clinical.media.ImageSourceHandler;
import com.rentavik.pedrounds.R;

/**
 * Utility class for showing different kinds of dialog box for given context
 */
public final class DialogHelper {



    /**
     * Callback for retrying an operation that went wrong because of no network.
     */
    public interface RetryListener extends DialogInterface.OnDismissListener {

        void onRetry();
    }


    /**
     * For showing dialog with two-button
     * @param title text shown in dialog.
     */
    public static void showConfirmDialog(Context context, String title, DialogInterface.OnClickListener okListener) {

        // Uses the AppCompat builder with the light alert theme, unlike showImageSourceDialog,
        // which uses the platform builder with the context's theme.
        androidx.appcompat.app.AlertDialog.Builder dialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(context,
                R.style.Theme_AppCompat_Light_Dialog_Alert);
        dialogBuilder.setTitle(title);
        dialogBuilder.setPositiveButton("OK", okListener);
        dialogBuilder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialogBuilder.show();
    }

    public static void showImageSourceDialog(Context context, final ImageSourceHandler handler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                new String[]{"Gallery", "Camera"}), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // which is the index into the adapter array: 0 is "Gallery", and any other index,
                // which here can only be 1, "Camera", opens the camera.
                if(which == 0) {
                    handler.openGallery();
                }
                else {
                    handler.openCamera();
                }
            }
        });
        builder.create().show();
    }

}
