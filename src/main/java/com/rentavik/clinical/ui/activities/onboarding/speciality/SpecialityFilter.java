/*
 * Filters a list of speciality names by a typed query and groups the matches into lettered
 * sections for a sectioned list. The owner fills specialities before the first filter call. Each
 * call hands the matches, their section headers and the stored query to the view.
 */
package com.rentavik.clinical.ui.activities.onboarding.speciality;

import android.text.TextUtils;

import com.rentavik.clinical.ui.adapter.SectionedAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SpecialityFilter {

  /**
   * Source list, filled by the owner before filter runs. Filtering never changes it.
   */
  List<String> specialities;
  String query;
  SpecialityView view;

  public SpecialityFilter(SpecialityView view) {
    this.view = view;
  }

  /**
   * Prefix matches come first, then entries that only contain the query, each listed once. For
   * "card", "Cardiology" precedes "Paediatric Cardiology". A null or empty query passes on the
   * full list itself. A query of only spaces trims to empty, so every entry passes the first loop.
   */
  public final void filter(String newQuery) {
    List<String> filteredList = new ArrayList<>();
    if (TextUtils.isEmpty(newQuery)) {
      filteredList = specialities;
    } else {
      for (String region : specialities) {
        if (region.toLowerCase().startsWith(newQuery.trim().toLowerCase())) {
          filteredList.add(region);
        }
      }

      for (String region : specialities) {
        if (region.toLowerCase().contains(newQuery.trim().toLowerCase())) {
          if (!filteredList.contains(region)) {
            filteredList.add(region);
          }
        }
      }
    }


    List<SectionedAdapter.Section> sections = buildSectionIndex(filteredList);
    SectionedAdapter.Section[] dummy = new SectionedAdapter.Section[sections.size()];
    SectionedAdapter.Section[] mSections = sections.toArray(dummy);

    view.showSpecialities(query, filteredList, mSections);
  }

  /**
   * Opens a section wherever the leading character changes, and any digit counts as '#'. The '~'
   * start value forces a section at index 0. For Anatomy, Audiology, Biology this yields A at 0
   * and B at 2.
   */
  private static List<SectionedAdapter.Section> buildSectionIndex(List<String> specialities) {
    final List<SectionedAdapter.Section> sections = new ArrayList<>();
    char previousChar = '~';
    for (int i = 0; i < specialities.size(); i++) {
      char currentChar = specialities.get(i).charAt(0);
      if (TextUtils.isDigitsOnly(String.valueOf(currentChar))) {
        currentChar = '#';
      }
      // a new section starts where the leading character changes
      if (previousChar != currentChar) {
        sections.add(new SectionedAdapter.Section(i, (String.valueOf(currentChar)).toUpperCase()));
        previousChar = currentChar;
      }
    }
    return sections;
  }
}
