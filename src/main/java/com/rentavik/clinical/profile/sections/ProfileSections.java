/*
 * Turns a UserProfile into an array of ReferenceSection objects for a profile screen, each with a
 * heading, a hint description and a list of Reference rows. create stores the target profile and
 * public flag in static fields and returns the one shared instance. Because of that, create must
 * run before buildSections, and a later create replaces what every caller sees. buildSections
 * fills each section in a switch: bio, education, affiliations, address, and awards only when the
 * profile belongs to the current user. When a section has no data, other viewers get a placeholder
 * row, while the owner gets an empty list.
 */
package com.rentavik.clinical.profile.sections;

import android.content.Context;
import android.text.TextUtils;

import com.rentavik.clinical.media.ProfileRepository;
import com.rentavik.clinical.profile.model.Affiliation;
import com.rentavik.clinical.profile.model.Award;
import com.rentavik.clinical.profile.model.Education;
import com.rentavik.clinical.profile.Reference;
import com.rentavik.clinical.profile.ReferenceSection;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Builds the sections shown on a profile screen
 */
public final class ProfileSections {
  /**
   * Sections to be built
   */
  public ReferenceSection[] sections;

  /**
   * Set by create together with profile; both static fields always hold the values from the most
   * recent create call.
   */
  private static boolean isPublic;
  //Profile whose sections are built.
  private static UserProfile profile;
  /**
   * Eagerly created singleton, so the public sections field is shared by everything that calls
   * create.
   */
  private static ProfileSections instance = new ProfileSections();

  /**
   * buildSections reads profile.userId straight away, so target needs to be non-null.
   */
  public static ProfileSections create(UserProfile target, boolean isPublicProfile) {
    profile = target;
    isPublic = isPublicProfile;
    return instance;
  }

  private ProfileSections() {
  }

  /**
   * Overwrites the sections field on every call and returns that same array. The owner gets 5
   * sections (Bio, Education, Affiliations, Address, Awards); anyone else gets 4, without Awards.
   */
  public ReferenceSection[] buildSections(Context context) {
    int sectionCount = AppUtils.getInstance().isCurrentUser(profile.userId) ? 5 : 4;
    sections = new ReferenceSection[sectionCount];

    for (int j = 0; j < sectionCount; j++) {
      sections[j] = new ReferenceSection();
      ArrayList<Reference> references = new ArrayList<>();
      references.clear();

      // Decides whether an empty section gets a placeholder row (another viewer) or stays empty
      // (the owner).
      boolean isProfileSelf = AppUtils.getInstance().isCurrentUser(profile.userId);

      switch(j) {
        case 0:
          //Bio
          sections[j].description = "A short professional Bio. 160 characters limit ";
          sections[j].heading = "Bio";
          Reference raw = new Reference();
          // The row title is the profile's phone value whenever isPhoneEmpty is false; otherwise
          // only a non-owner gets the empty-bio text built with the display name.
          if (profile != null && ! profile.isPhoneEmpty()) {
            raw.title = profile.phone;
            references.add(raw);
          } else {
            if (!isProfileSelf) {
              raw.title = context.getString(R.string.text_profile_bio_desc_empty, TextFormatter.getDisplayName(profile));
              references.add(raw);
            }
          }
          break;
        case 1:
          //Education
          sections[j].heading = context.getString(R.string.text_profile_degree);
          sections[j].description = "Eg: MD Pediatrics 2001";
          if(profile != null) {
            Education[] educations = profile.getEducations();
            // Null entries are skipped, so an array holding only nulls yields an empty list with
            // no placeholder, unlike a zero-length array.
            if(educations.length > 0) {
              for (int i = 0; i < educations.length; i++) {
                Education education = educations[i];
                if (education != null) {
                  Reference eduRef = new Reference();
                  // The year becomes the row's name only above 1000: yop 2001 gives "2001", while
                  // 0 leaves name unset. Degree goes to title and institute to url.
                  if (education.yop > 1000) {
                    eduRef.name = String.valueOf(education.yop);
                  }
                  eduRef.title = education.degree;
                  eduRef.url = education.institute;
                  references.add(eduRef);
                }
              }
            } else {
                if (!isProfileSelf) {
                  Reference empty = new Reference();
                  empty.title = context.getString(R.string.text_profile_no_education_added);
                  references.add(empty);
                }
            }
          }
          break;
        case 2:
          // Affiliation
          sections[j].description = "Eg: All India Institute of Medical Sciences " + Calendar.getInstance().get(Calendar.YEAR);
          sections[j].heading = context.getString(R.string.hospital_affliations);
          if(profile != null) {
            Affiliation[] affiliations = profile.getAffiliations();
            if(affiliations.length > 0) {
              for (int i = 0; i < affiliations.length; i++) {
                Affiliation affiliation = affiliations[i];
                if (affiliation != null) {
                  Reference aff = new Reference();
                  // Same 1000 threshold as education; only the hospital fills the title.
                  if (affiliation.year > 1000) {
                    aff.name = String.valueOf(affiliation.year);
                  }
                  aff.title = affiliation.hospital;
                  references.add(aff);
                }
              }
            } else {
              if (!isProfileSelf) {
                Reference empty = new Reference();
                empty.title = context.getString(R.string.text_profile_no_affiliations_added);
                references.add(empty);
              }
            }
          }
          break;
        case 3:
          //Address
          sections[j].description = context.getString(R.string.text_profile_contact_address);
          sections[j].heading = context.getString(R.string.text_profile_contact_address);
          // The address is trimmed before the emptiness test, so an address of only spaces counts
          // as missing.
          if (profile != null && ! TextUtils.isEmpty(profile.getPrimaryAddress().getFormattedAddress().trim())) {
            Reference addRef = new Reference();
            addRef.title = profile.getPrimaryAddress().getFormattedAddress().trim();
            references.add(addRef);
          } else {
              if (!isProfileSelf) {
                Reference addRefs = new Reference();
                addRefs.title = "Official address is not added yet.";
                references.add(addRefs);
              }
          }
          break;
        case 4:
          //Awards
          sections[j].description = "Ex- AIIMS";
          sections[j].heading = context.getString(R.string.text_profile_awards);
          // Reached only for the owner, so an empty awards array never gets a placeholder row.
          if (profile != null) {
            Award[] awards = profile.getAwards();
            if (awards.length > 0) {
              for(int i = 0; i < awards.length; i++) {
                Award award = awards[i];
                if (award != null) {
                  Reference awardRef = new Reference();
                  if (award.year > 1000) {
                    awardRef.name = String.valueOf(award.year);
                  }
                  awardRef.title = award.title;
                  references.add(awardRef);
                }
              }
            } else {
                if (!isProfileSelf) {
                  Reference empty = new Reference();
                  empty.title = context.getString(R.string.text_profile_no_awards_added);
                  references.add(empty);
                }
            }
          }
          break;
        case 5:
          //Contact details
          String lock = "";
          if(!isPublic) {
            lock = "\uD83D\uDD12";
          }
          sections[j].description = "This can be your hospital or clinic, or even your personal details";
          sections[j].heading = "Contact details";
          ProfileRepository repository = ProfileRepository.getInstance(context);
          UserProfile temp = repository.getProfile(profile.userId);
          if (profile != null) {
            Reference num = new Reference();
            num.name = "Phone";
            num.title = temp.getPrimaryContact().toString() + lock;
            num.url = "Your phone no. (private)";
            references.add(num);
          }
          break;
      }

      // Each section built here gets a non-null list, possibly empty.
      sections[j].references = references;
    }
    return sections;
  }
}
