/*
 * Shows a searchable, sectioned list of specialities and returns the chosen one to the calling
 * screen as a result extra. The profession extra picks which string array is loaded. The list is
 * sorted and handed to SpecialityFilter, which calls back into showSpecialities after every query
 * change. Picking an item stores it on the filter and finishes with RESULT_OK.
 */
package com.rentavik.clinical.ui.activities.onboarding.speciality;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Menu;
import android.widget.EditText;

import androidx.appcompat.widget.SearchView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.adapter.SectionComparator;
import com.rentavik.clinical.ui.adapter.SectionedAdapter;
import com.rentavik.clinical.ui.adapter.SpecialityAdapter;
import com.rentavik.clinical.ui.customviews.NoSupportAnimLinearLayoutManager;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class SpecialitySelectionActivity extends BaseActivity
    implements SearchView.OnQueryTextListener, SpecialityView,
    SpecialityAdapter.SpecialitySelectListener {

  /**
   * Holds the current items and the selected item, and is wrapped by adapter.
   */
  private SpecialityAdapter sectionHelper;
  private SpecialityFilter filter;
  private RecyclerView recyclerView;
  /**
   * Created lazily on the first showSpecialities call.
   */
  private SectionedAdapter adapter;

  @Override
  public void onResume() {
    super.onResume();

    Analytics.trackScreenView(this, "Speciality selection");
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_speciality);
    // Profession 1, or any value without its own case such as 3, loads the general array. Values 2
    // and 4 load their own arrays.
    int role = getIntent().getIntExtra("profession", 1);
    String preSelectedSpec = getIntent().getStringExtra("speciality");

    int res;
    switch (role) {
      case 1:
        res = R.array.speciality_list_array;
        break;
      case 2:
        res = R.array.student_specialties;
        break;
      case 4:
        res = R.array.hcp_specialties;
        break;
      default:
        res = R.array.speciality_list_array;
        break;
    }

    filter = new SpecialityFilter(this);
    List<String> specArray = Arrays.asList(getResources().getStringArray(res));
    filter.specialities = new ArrayList<>();
    filter.specialities.addAll(specArray);
    // Case-insensitive order keeps names that share a leading letter next to each other. The
    // section index relies on this, because it only groups consecutive runs.
    Collections.sort(filter.specialities, String.CASE_INSENSITIVE_ORDER);
    // The pre-selected speciality is passed back as the selected item on every redraw.
    filter.query = preSelectedSpec;
    initToolbar("Select Speciality");
    getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    recyclerView = (RecyclerView) findViewById(R.id.recyclerView);

    sectionHelper = new SpecialityAdapter(this);
    sectionHelper.listener = this;

    NoSupportAnimLinearLayoutManager linearLayout =
        new NoSupportAnimLinearLayoutManager();

    recyclerView.setLayoutManager(linearLayout);
    // A null query shows the whole list, and this first call also creates and attaches the
    // adapter.
    filter.filter(null);
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    getMenuInflater().inflate(
        R.menu.menu_search_bar, menu);
    return true;
  }

  /**
   * Runs each time the menu is prepared, so the search box styling and listener are applied again
   * each time.
   */
  @Override
  public boolean onPrepareOptionsMenu(Menu menu) {
    SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
    SearchView searchViewAndroidActionBar =
        (SearchView) menu.findItem(R.id.menu_search).getActionView();
    searchViewAndroidActionBar.setSearchableInfo(
        searchManager.getSearchableInfo(getComponentName()));
    // Custom Settings
    EditText searchPlate = (EditText) searchViewAndroidActionBar
        .findViewById(R.id.search_src_text);
    searchPlate.setTextColor(Color.WHITE);
    searchPlate.setHint("Search speciality");
    searchPlate.setBackgroundResource(R.drawable.bg_rounded_rect_search);
    searchPlate.setHintTextColor(ContextCompat.getColor(this, R.color.warm_dark_grey));
    searchPlate.setCursorVisible(true);
    searchPlate.setFocusable(true);
    searchPlate.setFocusableInTouchMode(true);
    searchViewAndroidActionBar.setOnQueryTextListener(this);
    return super.onPrepareOptionsMenu(menu);
  }

  @Override
  public final void onSelected(String speciality) {
    SpecialityFilter filter = this.filter;
    filter.query = speciality;
    filter.view.onSpecialityChosen(speciality);
  }

  @Override
  public final boolean onQueryTextChange(String newText) {
    filter.filter(newText);
    return false;
  }

  @Override
  public final boolean onQueryTextSubmit(String query) {
    filter.filter(query);
    return false;
  }

  @Override
  public final void showSpecialities(String selected, List<String> list,
      SectionedAdapter.Section[] sections) {
    sectionHelper.selectedItem = selected;
    sectionHelper.items = list;

    if (adapter == null) {
      adapter = new SectionedAdapter(this, sectionHelper);
      recyclerView.setAdapter(adapter);
    }

    SectionedAdapter rvAdapter = adapter;
    // The header map is keyed by adapter position and rebuilt from scratch on each call.
    final SparseArray<SectionedAdapter.Section> mSectionHeaders = rvAdapter.sectionHeaders;
    mSectionHeaders.clear();
    Arrays.sort(sections, new SectionComparator(rvAdapter));
    // Section positions count only list entries, so each header inserted before them pushes later
    // positions down by one. Sections at 0 and 2 become adapter positions 0 and 3.
    int offset = 0; // offset positions for the headers we're adding
    for (SectionedAdapter.Section section : sections) {
      section.offset = section.position + offset;
      mSectionHeaders.append(section.offset, section);
      offset++;
    }

    rvAdapter.notifyDataSetChanged();
    adapter.notifyDataSetChanged();
  }

  @Override
  public final void onSpecialityChosen(String speciality) {
    Intent intent = new Intent();
    intent.putExtra("speciality", speciality);
    setResult(RESULT_OK, intent);
    finish();
  }
}
