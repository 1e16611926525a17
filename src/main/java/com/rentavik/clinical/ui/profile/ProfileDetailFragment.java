/*
 * Shows a user's profile details: a bio line (the phone field, or a message when it is empty),
 * then education, affiliations and awards, each sorted before display, and a contact address.
 * onCreateView inflates the layout; onViewCreated does all the work in one pass, loading the
 * profile from ProfileRepository and filling the LinearLayout containers with inflated
 * title/subtitle rows. Rows for every section go through bindTitleSubtitleInt or
 * bindTitleSubtitle. Notes for empty sections go through addEmptyMessageRes and addTextItem, which
 * build plain TextViews. The user id comes from the Bundle built by newInstance.
 */
package com.rentavik.clinical.ui.profile;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.rentavik.clinical.profile.model.Address;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.profile.EducationYopComparator;
import com.rentavik.clinical.profile.AwardYearComparator;
import com.rentavik.clinical.profile.AffiliationYearComparator;
import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.clinical.util.TypefaceProvider;
import com.rentavik.pedrounds.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class ProfileDetailFragment extends BaseFragment
{

  /**
   * Containers that onViewCreated clears and then refills with one inflated row per entry, or with
   * a single text note when a section has nothing to show.
   */
  private LinearLayout educationContainer, awardsContainer, affiliationsContainer, contactContainer, bioDescEmptyContainer;
  private LayoutInflater inflater;
  private TextView contactView;
  private UserProfile profile;

  /**
   * Creates a new arguments Bundle for this Fragment instance.
   */
  public static Bundle newInstance(String userId)
  {
    // Only the argument Bundle is built here, so the caller must set it as the fragment's
    // arguments; onViewCreated reads the same "extra_user_id" key back.
    Bundle args = new Bundle();
    args.putString("extra_user_id", userId);
    return args;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    setHasOptionsMenu(true);
    return inflater.inflate(R.layout.content_profile_detail_view, container, false);
  }

  @Override
  public void onViewCreated(View view, Bundle savedInstanceState)
  {
    super.onViewCreated(view, savedInstanceState);
    inflater = LayoutInflater.from(getContext());

    // getArguments() must be non-null here, so the fragment has to be created with the Bundle from
    // newInstance.
    String userId = getArguments().getString("extra_user_id");

    TextView bioDgesc = view.findViewById(R.id.profile_detail_view_bio_desc);
    educationContainer = view.findViewById(R.id.profile_detail_view_education_container);
    awardsContainer = view.findViewById(R.id.profile_detail_view_awards_container);
    affiliationsContainer = view.findViewById(R.id.profile_detail_view_affiliations_container);
    contactContainer = view.findViewById(R.id.profile_detail_view_contact_container);
    contactView = view.findViewById(R.id.profile_detail_view_contact);
    bioDescEmptyContainer = view.findViewById(R.id.profile_detail_bio_desc_empty_container);

    // The repository may return null, and every section below checks for that before touching the
    // profile.
    profile = ProfileRepository.getInstance(getContext()).getProfile(userId);
    if ((profile != null) && profile.isPhoneEmpty()) {
      bioDescEmptyContainer.setVisibility(View.VISIBLE);
      bioDescEmptyContainer.removeAllViews();
      // The empty-phone note is a formatted string that includes the user's display name, and it
      // is added as a plain text item in place of the bio text view.
      String emptyPhone = getString(R.string.text_profile_bio_desc_empty, TextFormatter.getDisplayName(profile));
      addTextItem(bioDescEmptyContainer, emptyPhone);
      bioDgesc.setVisibility(View.GONE);
    } else {
      bioDescEmptyContainer.setVisibility(View.GONE);
      bioDgesc.setVisibility(View.VISIBLE);
      // With no profile at all, this branch still runs and sets the bio text to null, which leaves
      // it blank.
      bioDgesc.setText(profile != null ? profile.phone : null);
    }

    // Section headers are looked up under the fragment's root view, and any that are missing are
    // skipped rather than failing.
    int[] ids = {R.id.profile_detail_view_bio, R.id.profile_detail_view_education, R.id.profile_detail_view_awards, R.id.profile_detail_view_affiliations};
    if (getView() != null) {
      for (int id : ids) {
        RoundsTextView textView = getView().findViewById(id);
        if (textView != null) textView.setTypeface(TypefaceProvider.getBoldTypefaceAlt());
      }
    }

    TextView[] textViews = {contactView};
    for (TextView textView : textViews) {
      if (textView != null) textView.setTypeface(TypefaceProvider.getBoldTypefaceAlt());
    }
    applyTypeface(bioDgesc);

    if (profile != null) {
      // Clearing first means only the rows added below appear, whatever children the layout
      // inflated with.
      educationContainer.removeAllViews();

      // Sort the entries with the profile's comparators before showing them
      if (profile.educations != null) {
        // Arrays.asList is a view over profile.educations, so the sort reorders that array in
        // place; toArray then stores a copy of the sorted order back on the profile.
        List<Education> educations = Arrays.asList(profile.educations);
        Collections.sort(educations, new EducationYopComparator(profile));
        profile.educations = educations.toArray(new Education[educations.size()]);
      }
      // When the array has entries, the row loop runs; otherwise a single "no education" note is
      // added instead.
      int count = profile.getEducations().length > 0 ? profile.getEducations().length : 0;
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          Education education = profile.getEducations()[i];
          // The row text joins degree and institute through a string resource, and the year is
          // passed separately as an int.
          String title = getString(R.string.text_profile_education_desc, education.degree, education.institute);
          View educationView = inflater.inflate(R.layout.layout_profile_detail_title_subtitle_view, educationContainer, false);
          bindTitleSubtitleInt(educationView, title, education.yop);
          educationContainer.addView(educationView);
        }
      } else addEmptyMessageRes(educationContainer, R.string.text_profile_no_education_added);

      // Affiliations
      affiliationsContainer.removeAllViews();
      if (profile.affiliations != null) {
        List<Affiliation> affiliations = Arrays.asList(profile.affiliations);
        Collections.sort(affiliations, new AffiliationYearComparator(profile));
        profile.affiliations = affiliations.toArray(new Affiliation[affiliations.size()]);
      }
      // Affiliations follow the same pattern as education: sort, then one row per hospital and
      // year, or a "none added" note.
      count = profile.getAffiliations().length > 0 ? profile.getAffiliations().length : 0;
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          Affiliation affiliation = profile.getAffiliations()[i];
          View educationView = inflater.inflate(R.layout.layout_profile_detail_title_subtitle_view,
              affiliationsContainer, false);
          bindTitleSubtitleInt(educationView, affiliation.hospital, affiliation.year);
          affiliationsContainer.addView(educationView);
        }
      } else addEmptyMessageRes(affiliationsContainer, R.string.text_profile_no_affiliations_added);

      // Awards
      awardsContainer.removeAllViews();
      if (profile.awards != null) {
        List<Award> awards = Arrays.asList(profile.awards);
        Collections.sort(awards, new AwardYearComparator(profile));
        profile.awards = awards.toArray(new Award[awards.size()]);
      }
      // Awards are handled the same way, with one row per award title and year.
      count = profile.getAwards().length > 0 ? profile.getAwards().length : 0;
      if (count > 0) {
        for (int i = 0; i < count; i++) {
          Award award = profile.getAwards()[i];
          View educationView = inflater.inflate(R.layout.layout_profile_detail_title_subtitle_view,
              awardsContainer, false);
          bindTitleSubtitleInt(educationView, award.title, award.year);
          awardsContainer.addView(educationView);
        }
      } else addEmptyMessageRes(awardsContainer, R.string.text_profile_no_awards_added);

      // Address
      contactContainer.removeAllViews();
      // The address section only shows when a primary address exists and has at least one line;
      // otherwise the contact header is hidden and the container stays empty.
      Address address = profile.getPrimaryAddress();
      if ((address != null) && address.hasAnyLine()) {
        contactView.setVisibility(View.VISIBLE);
        String titleText = getString(R.string.text_profile_contact_address);
        String subtitleText = address.getFormattedAddress();
        View contactItem = inflater.inflate(R.layout.layout_profile_detail_title_subtitle_view, contactContainer, false);
        bindTitleSubtitle(contactItem, titleText, subtitleText);
        contactContainer.addView(contactItem);
      } else contactView.setVisibility(View.GONE);
    }
  }

  private static void bindTitleSubtitleInt(View parent, String title, int subtitle)
  {
    // Year values of 0 or -1 both show as "NA"; for example, 2015 shows as "2015".
    String textValue = subtitle == -1 || subtitle == 0 ? "NA" : String.valueOf(subtitle);
    // The arguments are swapped on purpose, so the year appears in the title view and the entry's
    // description appears in the subtitle view.
    bindTitleSubtitle(parent, textValue, title);
  }

  /**
   * Expects a row inflated from the title/subtitle layout, because it looks up both text views by
   * id and sets their text without null checks.
   */
  private static void bindTitleSubtitle(View parent, String title, String subtitle)
  {
    TextView titleView = parent.findViewById(R.id.profile_detail_title);
    applyTypeface(titleView);
    TextView subtitleView = parent.findViewById(R.id.profile_detail_sub_title);
    applyTypeface(subtitleView);

    titleView.setText(title);
    subtitleView.setText(subtitle);
  }

  private void addEmptyMessageRes(LinearLayout container, int res)
  {
    String text = getString(res);
    addTextItem(container, text);
  }

  /**
   * Builds a plain TextView in code, using resource sizes, padding and colour so empty-state notes
   * match the secondary text style.
   */
  private void addTextItem(LinearLayout container, String text)
  {
    TextView textView = new TextView(getContext());
    textView.setText(text);
    int textSize = requireContext().getResources().getDimensionPixelSize(R.dimen.profile_secondary_text_size);
    int verticalPadding = requireContext().getResources().getDimensionPixelSize(R.dimen.padding_default);
    int lateralPadding = requireContext().getResources().getDimensionPixelSize(R.dimen.padding_default_one_half);
    textView.setTextColor(ContextCompat.getColor(getContext(), R.color.profile_secondary_text_color));
    applyTypeface(textView);
    // getDimensionPixelSize already returns pixels, so the size is set in PX units; the default SP
    // unit would scale it a second time.
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    textView.setPadding(lateralPadding, verticalPadding, lateralPadding, verticalPadding);
    container.addView(textView);
  }
}
