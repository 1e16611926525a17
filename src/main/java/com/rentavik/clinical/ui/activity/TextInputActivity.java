/*
 * Lets the user edit a subject and description passed in as "Subject" and "Description" extras and
 * returns them to the caller as an activity result. Extras decide whether the subject can be
 * edited and whether the attach menu item is shown. The send action returns RESULT_OK with both
 * texts, and the home/up action returns RESULT_CANCELED with no data.
 */
package com.rentavik.clinical.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.customviews.MaterialEditText;
import com.rentavik.pedrounds.R;

public class TextInputActivity extends BaseActivity {
    private Toolbar toolbar;
    private MaterialEditText subjectInput;
    private MaterialEditText descriptionInput;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_text_input);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        subjectInput = (MaterialEditText) findViewById(R.id.editor_subject);
        descriptionInput = (MaterialEditText) findViewById(R.id.editor_description);

        String subject = getIntent().getStringExtra("Subject");
        String description = getIntent().getStringExtra("Description");
        // The subject is editable unless the caller passes Title_Editable false.
        boolean subjectEditable = getIntent().getBooleanExtra("Title_Editable", true);

        subjectInput.setText(subject);
        subjectInput.setEnabled(subjectEditable);
        // The text color is set to black whether or not the field is enabled.
        subjectInput.setTextColor(Color.BLACK);
        descriptionInput.setText(description);
        // Focus starts in the description, not the subject.
        descriptionInput.requestFocus();

        if (toolbar != null) {
            setSupportActionBar(toolbar);

            applyTitle(getResources().getString(R.string.app_name_actionbar));

            getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_report_error, menu);
        // The attach item is hidden unless the caller passes Attachment_Accept true.
        boolean attachActionVisible = getIntent().getBooleanExtra("Attachment_Accept", false);
        menu.findItem(R.id.action_attach).setVisible(attachActionVisible);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent result;
        switch (item.getItemId()) {
            // Send returns the current text of both fields under the same extra keys used for
            // input, with RESULT_OK, then closes.
            case R.id.action_send:
                result = new Intent();
                result.putExtra("Subject", subjectInput.getText().toString());
                result.putExtra("Description", descriptionInput.getText().toString());
                setResult(Activity.RESULT_OK, result);
                finish();
                return true;
            case R.id.action_attach:
                // The attach action is consumed without further handling.
                return true;
            // Up/home navigation cancels with no result data.
            case android.R.id.home:
                setResult(Activity.RESULT_CANCELED);
                finish();
                return true;
        }
        // Items not handled above go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
