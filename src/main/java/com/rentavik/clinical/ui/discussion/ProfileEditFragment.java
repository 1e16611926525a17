/*
 * Shows one profile-editing form, picked by the integer "extra_type" argument: a first/last name
 * pair, a single text box, an address block, or repeating rows of education, affiliation or award
 * entries. The profile is loaded by user id in onCreateView, and onViewCreated then builds the
 * form from it. Most fields attach text watchers that write each edit straight into that in-memory
 * UserProfile, so saving only has to copy the single-box types back from their view. The tick menu
 * item runs saveProfile, which packs the profile into a ProfileUpdateRequest and sends it through
 * the application's data store, finishing the activity on success. The inherited `dialog` field
 * holds whichever progress, choice or confirmation dialog is showing, and most paths call
 * dismissDialog before replacing it.
 */
package com.rentavik.clinical.ui.discussion;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.profile.model.PhoneNumber;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.customviews.RoundsEditText;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.ui.watchers.DebouncedTextWatcher;
import com.rentavik.clinical.ui.watchers.IntegerTextWatcher;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

import org.json.JSONException;

/**
 * A fragment whose layout is decided entirely by its arguments, so it must be created with a
 * Bundle from createArguments.
 */
public final class ProfileEditFragment extends BaseFragment {

    /**
     * Vertical layout inside the inflated scroll layout; every form is added here, and the refresh
     * methods treat its children as entry rows matched to array indexes.
     */
    private LinearLayout container;
    /**
     * Set by addSingleEdit for types 6, 7 and 3, and read back by saveProfile for types 6 and 3;
     * stays null for the other types.
     */
    private RoundsEditText singleEdit;
    /**
     * The address fields, including countryEdit below, are only assigned for type 5.
     */
    private RoundsEditText line1Edit;
    private RoundsEditText line2Edit;
    private RoundsEditText line3Edit;
    private RoundsEditText pincodeEdit;
    RoundsEditText countryEdit;
    /**
     * Loaded once in onCreateView and shared by every watcher, dialog callback and refresh method,
     * which all change this same object in place.
     */
    UserProfile profile;

    /**
     * Packs the user id and form type read later by onCreateView, onViewCreated and saveProfile.
     * Types handled here: 8 name, 6 and 7 primary contact, 3 phone text, 1 educations, 2
     * affiliations, 4 awards, 5 address.
     */
    public static Bundle createArguments(String userId, int type) {
        Bundle args = new Bundle();
        args.putString("extra_user_id", userId);
        args.putInt("extra_type", type);
        return args;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without this, onCreateOptionsMenu is not called and the tick item that triggers saving
        // never appears.
        setHasOptionsMenu(true);

        View rootView = inflater.inflate(R.layout.activity_scroll_layout, container, false);
        this.container = rootView.findViewById(R.id.linear_layout);

        // The arguments are dereferenced without a check, so the fragment must always carry them;
        // the profile is fetched here, before onViewCreated, which reads it to fill the form.
        Bundle args = getArguments();
        String userId = args.getString("extra_user_id");
        profile = ProfileRepository.getInstance(getContext()).getProfile(userId);
        return rootView;
    }

    /**
     * Copies any value that lives only in a view back into the profile, then sends the whole
     * profile as an update request. The list and address types need no copying because their
     * watchers already wrote into profile objects.
     */
    private void saveProfile() {
        Bundle args = getArguments();
        int type = args.getInt("extra_type");

        if (args != null) {
            switch (type) {
                case 6:
                    // Empty or missing text keeps the existing primary contact. Non-empty text
                    // replaces it with a fresh PhoneNumber holding only the typed national number.
                    if (singleEdit != null && singleEdit.getText() != null && singleEdit.getText().length() > 0) {
                        PhoneNumber phoneNumber = new PhoneNumber();
                        phoneNumber.nationalNumber = singleEdit.getText().toString();
                        profile.primaryContact = phoneNumber;
                    }
                    break;
                case 3:
                    // As with type 6, empty text leaves profile.phone as it was.
                    if (singleEdit != null && !TextUtils.isEmpty(singleEdit.getText())) {
                        profile.phone = singleEdit.getText().toString();
                    }
                    break;
            }

            // Stored in `dialog` so the result callback's dismissDialog can close it; touching
            // outside does not dismiss it while the request is pending.
            dialog = ProgressDialog.show(getContext(), null, "Saving...");
            dialog.setCanceledOnTouchOutside(false);
            // Captured now so both toasts in the callback use a context taken before the
            // asynchronous request started.
            final Context context = getContext();
            ProfileUpdateRequest profileUpdateRequest = new ProfileUpdateRequest();
            profileUpdateRequest.bio = profile.phone;
            profileUpdateRequest.degree = profile.firstName;
            profileUpdateRequest.firstName = profile.username;
            profileUpdateRequest.lastName = profile.headline;
            profileUpdateRequest.profession = profile.userTypeCode;
            profileUpdateRequest.speciality = profile.designation;
            profileUpdateRequest.mciRegNumber = profile.bio;
            // The primary contact is sent as a JSON string.
            profileUpdateRequest.phoneJson = profile.getPrimaryContact().toJson();
            // The lists and address are sent as strings. If any JSONException is thrown, the
            // fields after it in this block stay unset and the request is still sent.
            try {
                profileUpdateRequest.affiliations = Affiliation.toJsonArray(profile.getAffiliations()).toString();
                profileUpdateRequest.awards = Award.toJsonArray(profile.getAwards()).toString();
                profileUpdateRequest.educations = Education.toJsonArray(profile.getEducations()).toString();
                profileUpdateRequest.primaryAddress = profile.getPrimaryAddress().toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
            profileUpdateRequest.isUpdate = true;
            ResultCallback<ProfileUpdateRequest> resultCallback = new ResultCallback<ProfileUpdateRequest>() {
                @Override
                public void onResult(ProfileUpdateRequest result) {
                    // The result can arrive after the fragment has been detached; in that case no
                    // toast, no finish and no dismissDialog happen here.
                    if (isAdded()) {
                        if (result.success) {
                            // On success the stored flag "complete_profile_button_visibility" is
                            // set to false before the activity closes.
                            ContentProviderPreferences.getInstance(getContext()).put("complete_profile_button_visibility", Boolean.FALSE);
                            Toast.makeText(context, R.string.profile_updated, Toast.LENGTH_LONG).show();
                            getActivity().finish();
                        } else {
                            // On failure the screen stays open with its edits, so the user can
                            // press the tick again.
                            Toast.makeText(context, result.getErrorMessage(context), Toast.LENGTH_LONG).show();
                        }
                        dismissDialog();
                    }
                }
            };

            // Runs asynchronously; resultCallback receives the same request type carrying the
            // success flag or error.
            DailyRoundApplication.getInstance().getDataStore().update(profileUpdateRequest, resultCallback);
        }
    }

    /**
     * Builds the form for the requested type inside container. Each case reads the profile loaded
     * in onCreateView, so that must have run first.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Bundle args = getArguments();
        if (args != null) {
            int type = args.getInt("extra_type");
            switch (type) {
                case 8: {
                    // Only the name form clears the container first; the other types add to it or
                    // reconcile with it.
                    container.removeAllViews();
                    final View nameContainer = LayoutInflater.from(getContext()).inflate(R.layout.layout_profile_edit_name, container, false);
                    EditText firstNameEdit = nameContainer.findViewById(R.id.profile_edit_name_first);
                    // The first-name box edits profile.username and the last-name box edits
                    // profile.headline. The text is set before the watchers are attached, so this
                    // initial fill does not fire them.
                    firstNameEdit.setText(profile.username);
                    EditText lastNameEdit = nameContainer.findViewById(R.id.profile_edit_name_last);
                    lastNameEdit.setText(profile.headline);
                    firstNameEdit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.username = text.toString();
                        }
                    });
                    lastNameEdit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.headline = text.toString();
                        }
                    });
                    container.addView(nameContainer);
                    break;
                }
                case 6:
                    // Types 6 and 7 both show the primary contact's string form in one box; only
                    // type 6 is read back by saveProfile.
                    addSingleEdit(container, profile.getPrimaryContact().toString());
                    break;
                case 3:
                    addSingleEdit(container, profile.phone);
                    // Turning off horizontal scrolling and lifting the line limit lets long text
                    // wrap over as many lines as it needs.
                    singleEdit.setHorizontallyScrolling(false);
                    singleEdit.setMaxLines(Integer.MAX_VALUE);
                    break;
                case 7:
                    addSingleEdit(container, profile.getPrimaryContact().toString());
                    break;
                case 1:
                    // A blank entry is appended before rendering, so the form opens with an empty
                    // row after the existing entries; the same applies to affiliations in case 2.
                    profile.addEducation(new Education());
                    refreshDegrees();
                    break;
                case 2:
                    profile.addAffiliation(new Affiliation());
                    refreshHospitals();
                    break;
                case 4: {
                    // Append an empty award, keeping at most four
                    Award award = new Award();
                    // With no array yet, the new award becomes the only entry. Otherwise the array
                    // grows by one only while it holds fewer than four: with 2 awards, grown has
                    // length 3 and the new award sits at index 2. With four already, no blank row
                    // is added.
                    if (profile.awards == null) {
                        profile.awards = new Award[]{award};
                    } else if (profile.awards.length < 4) {
                        Award[] awards = profile.awards;
                        Award[] grown = new Award[awards.length + 1];
                        for (int i = 0; i < awards.length; i++) {
                            grown[i] = awards[i];
                        }
                        grown[awards.length] = award;
                        profile.awards = grown;
                    }
                    refreshAwards();
                    break;
                }
                case 5: {
                    LayoutInflater layoutInflater = LayoutInflater.from(getContext());
                    View layoutView = layoutInflater.inflate(R.layout.view_layout_address, container, false);
                    countryEdit = layoutView.findViewById(R.id.profile_edit_address_country);
                    line1Edit = layoutView.findViewById(R.id.profile_edit_address_line_1);
                    line2Edit = layoutView.findViewById(R.id.profile_edit_address_line_2);
                    line3Edit = layoutView.findViewById(R.id.profile_edit_address_line_3);
                    pincodeEdit = layoutView.findViewById(R.id.pincode_edittext);
                    container.addView(layoutView);
                    // Each field is filled from the primary address before its watcher is
                    // attached, so the initial setText calls do not write back into the address.
                    line1Edit.setText(profile.getPrimaryAddress().line1);
                    line2Edit.setText(profile.getPrimaryAddress().line2);
                    line3Edit.setText(profile.getPrimaryAddress().line3);
                    pincodeEdit.setText(profile.getPrimaryAddress().pincode);
                    countryEdit.setText(profile.getPrimaryAddress().country);

                    line1Edit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.getPrimaryAddress().line1 = text.toString();
                        }
                    });

                    line2Edit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.getPrimaryAddress().line2 = text.toString();
                        }
                    });

                    pincodeEdit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.getPrimaryAddress().pincode = text.toString();
                        }
                    });

                    line3Edit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.getPrimaryAddress().line3 = text.toString();
                        }
                    });

                    countryEdit.addTextChangedListener(new DebouncedTextWatcher() {
                        @Override
                        public void onTextChanged(CharSequence text) {
                            profile.getPrimaryAddress().country = text.toString();
                        }
                    });

                    // When the finger lifts, this lists country names in a chooser, and the choice
                    // is written to the profile and shown in the box. Returning true only for
                    // ACTION_UP consumes that event; down and move still return false, so the box
                    // handles them as usual.
                    countryEdit.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                                Locale[] locales = Locale.getAvailableLocales();
                                ArrayList<String> countries = new ArrayList<>();
                                for (Locale locale : locales) {
                                    String country = locale.getDisplayCountry();
                                    // Locale.getDisplayCountry returns an empty string for locales
                                    // without a country, and many locales share one country, so
                                    // blanks and repeats are skipped. If five locales are tagged
                                    // for one country, its name is added only once.
                                    if (country.trim().length() > 0 && !countries.contains(country)) {
                                        countries.add(country);
                                    }
                                }
                                // Sorted by plain String ordering, which is case-sensitive and not
                                // locale-aware.
                                Collections.sort(countries);

                                String[] strArray = new String[countries.size()];
                                strArray = countries.toArray(strArray);
                                showChoiceDialog(strArray, new ResultCallback<String>() {
                                    @Override
                                    public void onResult(String value) {
                                        profile.getPrimaryAddress().country = value;
                                        // setText also fires the country watcher, which writes the
                                        // same value into the address again.
                                        countryEdit.setText(profile.getPrimaryAddress().country);
                                    }
                                });
                                return true;
                            }
                            return false;
                        }
                    });
                    break;
                }
            }
        }
    }

    /**
     * Inflates the one-box layout into the given parent and keeps the box in singleEdit, replacing
     * any earlier one. A null value shows the hint instead of text.
     */
    private void addSingleEdit(LinearLayout linearLayout, String text) {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        View view = layoutInflater.inflate(R.layout.single_edit_text_layout, linearLayout, false);
        singleEdit = view.findViewById(R.id.edit_text);
        if (text != null) {
            singleEdit.setText(text);
        } else {
            singleEdit.setHint("Write here");
        }
        linearLayout.addView(view);
    }

    /**
     * Removes the watcher that addTrackedWatcher stored in the view's tag under the key
     * R.id.edit_text. Row views are reused by the refresh methods. Without this removal, an old
     * watcher would keep writing into the entry the row showed before, and the rebind's own
     * setText would fire it.
     */
    private static void detachTextWatcher(TextView view) {
        Object previous = view.getTag(R.id.edit_text);
        if (previous instanceof TextWatcher) {
            view.removeTextChangedListener((TextWatcher) previous);
        }
    }

    /**
     * Records the watcher in the tag before attaching it, so the next rebind can detach it. A view
     * can track only one watcher, and a new one overwrites the tag.
     */
    private static void addTrackedWatcher(TextView view, TextWatcher watcher) {
        view.setTag(R.id.edit_text, watcher);
        view.addTextChangedListener(watcher);
    }

    /**
     * Matches container's children to the educations array: surplus children are removed from the
     * end, existing children are rebound by index, and missing rows are inflated. With 3 rows and
     * 2 entries, row index 2 is removed and rows 0 and 1 are rebound. With 1 row and 3 entries,
     * row 0 is reused and two rows are inflated. The container must hold only degree rows.
     */
    protected void refreshDegrees() {
        Education[] educations = profile.getEducations();

        // getEducations must not return null, since its length is read directly.
        final int count = educations.length;
        // Counting down from the last child keeps the indexes of earlier children valid while
        // views are removed.
        for (int i = container.getChildCount() - 1; i >= count; i--) {
            View child = container.getChildAt(i);
            container.removeView(child);
        }

        int currentCount = container.getChildCount();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View view;
            if (i < currentCount) {
                view = container.getChildAt(i);
            } else {
                view = layoutInflater.inflate(R.layout.layout_profile_edit_degree, container, false);
                container.addView(view);
            }
            // Positions are 1-based and appear in the row title and in the add-more check.
            bindDegreeView(i + 1, view, educations[i]);
        }
    }

    /**
     * Binds one row to one Education object; every watcher and the delete action capture that
     * object rather than an index.
     */
    private void bindDegreeView(int position, final View degreeView, final Education education) {
        final RoundsEditText yearView = degreeView.findViewById(R.id.profile_edit_degree_year_value);
        RoundsTextView titleView = degreeView.findViewById(R.id.profile_edit_degree_title);
        final RoundsEditText valueView = degreeView.findViewById(R.id.profile_edit_degree_value);
        final RoundsEditText universityEdit = degreeView.findViewById(R.id.profile_edit_institute_value);
        TextView infoText = degreeView.findViewById(R.id.info_text_view);
        Button button = degreeView.findViewById(R.id.add_more_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.addEducation(new Education());
                refreshDegrees();
            }
        });
        // The add-more button shows only on the last row and only while there are fewer than four
        // entries. With 3 entries, row 3 shows it; with 4, no row does.
        button.setVisibility(profile.getEducations().length < 4 && position == profile.getEducations().length ? View.VISIBLE : View.GONE);
        // Cleared on the other rows because a reused row may have been the first row before.
        infoText.setText((position == 1) ? "Add your degrees and certificates" : "");
        // Old watchers are detached before setText, so filling in the new values cannot write into
        // the entry this row showed before.
        detachTextWatcher(yearView);
        // A negative year of passing shows as an empty box.
        if (education.yop >= 0) {
            yearView.setText(String.valueOf(education.yop));
        } else {
            yearView.setText("");
        }

        detachTextWatcher(valueView);
        detachTextWatcher(universityEdit);
        valueView.setText(education.degree);
        universityEdit.setText(education.institute);
        titleView.setText(getString(R.string.text_profile_degree_title, position));

        addTrackedWatcher(valueView, new DebouncedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                education.degree = text.toString();
            }
        });

        addTrackedWatcher(universityEdit, new DebouncedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                education.institute = text.toString();
            }
        });

        // Text that does not parse, such as an emptied box, throws NumberFormatException, which is
        // caught, so yop keeps its last parsed value.
        addTrackedWatcher(yearView, new IntegerTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                try {
                    education.yop = Integer.parseInt(text.toString());
                } catch (NumberFormatException ex) {
                    ex.printStackTrace();
                }
            }
        });
        // On finger lift a year chooser opens. The chosen string is set on the box, which fires
        // the tracked watcher above and stores the parsed year. Returning false lets the box
        // handle the touch as well.
        yearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    final String[] strArr = TextFormatter.getYearOptions();
                    showChoiceDialog(strArr, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            yearView.setText(result);
                        }
                    });
                }
                return false;
            }
        });

        View delButton = degreeView.findViewById(R.id.profile_edit_degree_delete);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any open dialog is closed first because `dialog` can track only one.
                dismissDialog();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.text_profile_remove_this_field).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copy every entry except the one being removed
                                boolean removed = false;
                                // Entries are compared by reference, so only the exact object
                                // bound to this row is dropped, even if another entry has equal
                                // contents.
                                Education[] educations = profile.educations;
                                if (educations != null && educations.length != 0) {
                                    Education[] remaining = new Education[educations.length - 1];
                                    int index = 0;
                                    for (int i = 0; i < educations.length; i++) {
                                        if (educations[i] != education) {
                                            remaining[index] = educations[i];
                                            index++;
                                        } else {
                                            removed = true;
                                        }
                                    }
                                    profile.educations = remaining;
                                }
                                // removed stays false when the array is null or empty; a toast is
                                // shown instead of redrawing the rows.
                                if (!removed) {
                                    Toast.makeText(getContext(), R.string.toast_profile_unable_to_remove, Toast.LENGTH_LONG).show();
                                } else {
                                    refreshDegrees();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }

    /**
     * Shows the strings as a tappable list, and a tap passes the chosen string to callback, which
     * may be null. The new dialog replaces the one held in `dialog` after that one is dismissed.
     */
    private void showChoiceDialog(final String[] strArr, final ResultCallback<String> callback) {
        final AlertDialog.Builder dialogBuilder =
                new AlertDialog.Builder(getContext());
        dialogBuilder.setItems(strArr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.onResult(strArr[which]);
                }
            }
        });
        dismissDialog();
        dialog = dialogBuilder.create();
        dialog.show();
    }

    /**
     * Same reconciliation as refreshDegrees, but against the affiliations array and the hospital
     * row layout; the container must hold only hospital rows.
     */
    protected void refreshHospitals() {
        Affiliation[] affiliations = profile.getAffiliations();

        final int count = affiliations.length;
        for (int i = container.getChildCount() - 1; i >= count; i--) {
            View child = container.getChildAt(i);
            container.removeView(child);
        }

        int currentCount = container.getChildCount();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View view;
            if (i < currentCount) {
                view = container.getChildAt(i);
            } else {
                view = layoutInflater.inflate(R.layout.layout_profile_edit_hospital, container, false);
                container.addView(view);
            }
            bindHospitalView(i + 1, view, affiliations[i]);
        }
    }

    /**
     * Binds one row to one Affiliation: its hospital name, year, add-more button and delete
     * action, all capturing that object.
     */
    private void bindHospitalView(int position, final View hDegreeView, final Affiliation affiliation) {
        final RoundsEditText yearView = hDegreeView.findViewById(R.id.profile_edit_degree_year_value);
        RoundsTextView titleView = hDegreeView.findViewById(R.id.profile_edit_hospital_title);
        RoundsEditText valueView = hDegreeView.findViewById(R.id.profile_edit_hospital_value);
        // Both watchers are detached before their boxes are refilled, so the old entry is not
        // overwritten during rebind.
        detachTextWatcher(yearView);
        if (affiliation.year >= 0) {
            yearView.setText(String.valueOf(affiliation.year));
        } else {
            yearView.setText("");
        }
        detachTextWatcher(valueView);
        valueView.setText(affiliation.hospital);
        titleView.setText(getString(R.string.text_profile_hospital_title, position));

        addTrackedWatcher(valueView, new DebouncedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                affiliation.hospital = text.toString();
            }
        });
        Button button = hDegreeView.findViewById(R.id.add_more_button);
        // Shown only on the last row while fewer than four affiliations exist, matching the rule
        // for degrees.
        button.setVisibility(profile.getAffiliations().length < 4 && position == profile.getAffiliations().length ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                profile.addAffiliation(new Affiliation());
                refreshHospitals();
            }
        });

        // Any exception from parsing is caught here, so an empty or non-numeric year leaves
        // affiliation.year unchanged.
        addTrackedWatcher(yearView, new IntegerTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                try {
                    affiliation.year = Integer.parseInt(text.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });

        // Picking from the year chooser sets the box text, which goes through the watcher above
        // into affiliation.year.
        yearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    final String[] strArr = TextFormatter.getYearOptions();
                    showChoiceDialog(strArr, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            yearView.setText(result);
                        }
                    });
                }
                return false;
            }
        });

        View delButton = hDegreeView.findViewById(R.id.profile_edit_hospital_delete);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.text_profile_remove_this_field).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copy every entry except the one being removed
                                boolean removed = false;
                                // Matched by reference as in the degree rows; a null or empty
                                // array leaves removed false and shows the toast.
                                Affiliation[] affiliations = profile.affiliations;
                                if (affiliations != null && affiliations.length != 0) {
                                    Affiliation[] remaining = new Affiliation[affiliations.length - 1];
                                    int index = 0;
                                    for (int i = 0; i < affiliations.length; i++) {
                                        if (affiliations[i] != affiliation) {
                                            remaining[index] = affiliations[i];
                                            index++;
                                        } else {
                                            removed = true;
                                        }
                                    }
                                    profile.affiliations = remaining;
                                }
                                if (!removed) {
                                    Toast.makeText(getContext(), R.string.toast_profile_unable_to_remove, Toast.LENGTH_LONG).show();
                                } else {
                                    refreshHospitals();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                dialog = dialogBuilder.create();
                dialog.show();
            }
        });
    }

    /**
     * Same reconciliation as the other refresh methods, using award rows; it is also called after
     * an award is added or removed.
     */
    private void refreshAwards() {
        Award[] awards = profile.getAwards();
        final int count = awards.length;

        for (int i = container.getChildCount() - 1; i >= count; i--) {
            View child = container.getChildAt(i);
            container.removeView(child);
        }

        int currentCount = container.getChildCount();
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        for (int i = 0; i < count; i++) {
            View view;
            if (i < currentCount) {
                view = container.getChildAt(i);
            } else {
                view = layoutInflater.inflate(R.layout.layout_profile_edit_award, container, false);
                container.addView(view);
            }
            bindAwardView(i + 1, view, awards[i]);
        }
    }

    /**
     * Binds one row to one Award. The title and year watchers, the chooser and delete actions, and
     * the add-more button all act on that object or on profile.awards.
     */
    private void bindAwardView(int position, View awardView, final Award award) {
        RoundsTextView titleView = awardView.findViewById(R.id.profile_edit_award_title);
        final RoundsEditText yearView = awardView.findViewById(R.id.profile_edit_award_year_value);
        RoundsEditText valueView = awardView.findViewById(R.id.profile_edit_award_value);
        // Detaching before setText keeps the rebind from writing old text into the entry this row
        // showed before.
        detachTextWatcher(yearView);
        if (award.year >= 0) {
            yearView.setText(String.valueOf(award.year));
        } else {
            yearView.setText("");
        }
        detachTextWatcher(valueView);
        valueView.setText(award.title);
        titleView.setText(getString(R.string.text_profile_award_title, position));

        addTrackedWatcher(valueView, new DebouncedTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                award.title = text.toString();
            }
        });

        // A failed parse is caught and leaves award.year at its previous value.
        addTrackedWatcher(yearView, new IntegerTextWatcher() {
            @Override
            public void onTextChanged(CharSequence text) {
                try {
                    award.year = Integer.parseInt(text.toString());
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
        // The chosen year is applied through setText, so the tracked watcher stores it.
        yearView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    final String[] strArr = TextFormatter.getYearOptions();
                    showChoiceDialog(strArr, new ResultCallback<String>() {
                        @Override
                        public void onResult(String result) {
                            yearView.setText(result);
                        }
                    });
                }
                return false;
            }
        });

        View delButton = awardView.findViewById(R.id.profile_edit_award_delete);
        delButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissDialog();
                AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
                dialogBuilder.setTitle(R.string.text_profile_remove_this_field).setPositiveButton(R.string.yes,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Copy every entry except the one being removed
                                boolean removed = false;
                                // Removal matches by reference; with no awards, removed stays
                                // false and the toast is shown.
                                Award[] awards = profile.awards;
                                if (awards != null && awards.length != 0) {
                                    Award[] remaining = new Award[awards.length - 1];
                                    int index = 0;
                                    for (int i = 0; i < awards.length; i++) {
                                        if (awards[i] != award) {
                                            remaining[index] = awards[i];
                                            index++;
                                        } else {
                                            removed = true;
                                        }
                                    }
                                    profile.awards = remaining;
                                }
                                if (!removed) {
                                    Toast.makeText(getContext(), R.string.toast_profile_unable_to_remove, Toast.LENGTH_LONG).show();
                                } else {
                                    refreshAwards();
                                }
                            }
                        }).setNegativeButton(android.R.string.cancel, null);
                dialog = dialogBuilder.create();
                dialog.show();
            }
        });

        Button button = awardView.findViewById(R.id.add_more_button);
        // This is shown on the last row only while fewer than four awards exist. A click appends
        // an empty award and redraws the rows.
        button.setVisibility(profile.getAwards().length < 4 && position == profile.getAwards().length ? View.VISIBLE : View.GONE);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Arrays.copyOf pads the new last slot with null, which is then filled. With 2
                // awards the copy has length 3 and index 2 gets the new Award. The click has no
                // cap of its own; the button is simply hidden once four exist.
                Award[] awards = profile.getAwards();
                Award[] grown = Arrays.copyOf(awards, awards.length + 1);
                grown[awards.length] = new Award();
                profile.awards = grown;
                refreshAwards();
            }
        });
    }

    /**
     * The tick item starts the save. Other items return false so normal menu handling goes on.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menu_item_tick) {
            saveProfile();
            return true;
        }
        return false;
    }

    /**
     * Always consumes the back press and asks for confirmation. Yes finishes the activity without
     * sending anything, and Cancel only closes the prompt.
     */
    @Override
    public boolean handleBackPressed() {
        dismissDialog();
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getContext());
        dialogBuilder.setTitle(R.string.text_profile_exit_without_saving).setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        dialog = dialogBuilder.create();
        dialog.show();
        return true;
    }

    /**
     * Adds the save menu, which appears because onCreateView enabled the options menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_save, menu);
    }
}
