/*
 * Callbacks the speciality filter uses to hand results to its screen: the filtered list with its
 * section headers and the selected item, and the final choice.
 */
package com.rentavik.clinical.ui.activities.onboarding.speciality;

import com.rentavik.clinical.ui.activities.base.BaseView;
import com.rentavik.clinical.ui.adapter.SectionedAdapter;

import java.util.List;

public interface SpecialityView extends BaseView {

  void showSpecialities(String selected, List<String> specialities, SectionedAdapter.Section[] sections);

  void onSpecialityChosen(String selected);
}
