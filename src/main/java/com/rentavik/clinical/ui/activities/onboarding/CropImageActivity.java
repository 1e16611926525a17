/*
 * Lets the user crop an image and returns the cropped result to the calling activity as JPEG
 * bytes. newIntent puts the image URI into the intent data, and onCreate reads it back and has
 * Glide load it as a bitmap into the CropView. Pressing the crop button compresses the cropped
 * bitmap and sets it as the extra "data" of a RESULT_OK result, then finishes.
 */
package com.rentavik.clinical.ui.activities.onboarding;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import com.bumptech.glide.Glide;
import com.lyft.android.scissors.CropView;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.customviews.RoundsButton;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.pedrounds.R;

import java.io.ByteArrayOutputStream;

public class CropImageActivity extends BaseActivity {

    private Uri imageUri;
    private CropView cropView;
    private RoundsButton cropButton;

    /**
     * The URI goes in the intent data rather than an extra, because onCreate reads it back with
     * getData.
     */
    public static Intent newIntent(Context context, Uri imageUri) {
        Intent intent = new Intent(context, CropImageActivity.class);
        intent.setData(imageUri);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate ( savedInstanceState );
        setContentView( R.layout.activity_crop_image );
        // When no intent data is present, imageUri stays null.
        if (getIntent () != null) {
            imageUri = getIntent ().getData ();
        }
        setupToolbar ();
        setActionBarTitle ("");
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled( true);
        cropView = (CropView) findViewById ( R.id.cropView );
        cropButton = (RoundsButton) findViewById ( R.id.btnCrop );
        ((RoundsRequestManager) Glide.with ( this )).asBitmap ().load ( imageUri ).into ( cropView );
        // The activity is the click listener, and onClick picks the branch by view id.
        cropButton.setOnClickListener ( this );
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.btnCrop:
                ByteArrayOutputStream stream = new ByteArrayOutputStream();
                // Draw the part of the image inside the crop viewport into a new bitmap
                Bitmap bitmap;
                bitmap = cropView.crop();
                // A null crop leaves the activity open with no result set, so the user can press
                // crop again.
                if (bitmap == null) {
                    break;
                }
                // Quality 50 is on JPEG's 0 to 100 scale, so the returned bytes are a
                // medium-quality encoding.
                bitmap.compress ( Bitmap.CompressFormat.JPEG,50, stream );
                Intent intent = new Intent (  );
                // The caller reads the cropped image from the byte-array extra "data".
                intent.putExtra ( "data", stream.toByteArray () );
                setResult ( Activity.RESULT_OK, intent );
                finish ();
                break;
        }
    }
}
