/*
 * Shows one brand in a single recycler list: an ingredients section, a dosage section, a "show
 * more" row, and a paged list of similar brands for a selected country, ending in a loading
 * footer. onCreate builds each section as its own adapter inside one CompositeAdapter. An
 * AsyncTask then loads the brand from the local repository, decrypts its dosage body and looks up
 * its ingredients off the main thread. onPostExecute fills the sections and makes the first
 * similar-brand request. Later requests come from the endless scroll listener or the show-more
 * click, and scrollListener.enabled is switched off while a request is pending.
 */
package com.rentavik.clinical.ui.pharma.activities;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.GsonBuilder;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.adapter.SearchAdapter;
import com.rentavik.clinical.content.model2.ContentNode;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.pharma.Dosage;
import com.rentavik.clinical.pharma.Drug;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.adapter.BrandAdapter;
import com.rentavik.clinical.ui.adapter.CompositeAdapter;
import com.rentavik.clinical.ui.adapter.RoundsViewHolderFactory;
import com.rentavik.clinical.ui.adapter.SingleItemAdapter;
import com.rentavik.clinical.ui.adapter.StatAdapter;
import com.rentavik.clinical.ui.pharma.BrandDetailHeaderFragment;
import com.rentavik.clinical.ui.pharma.PharmaTabActivity;
import com.rentavik.clinical.ui.viewholder.GroupHeaderViewHolder;
import com.rentavik.clinical.ui.viewholder.PharmaBrandViewHolder2;
import com.rentavik.clinical.util.AesPayloadDecryptor;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.ui.watchers.EndlessScrollListener;
import com.rentavik.pedrounds.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BrandDetailActivity extends PharmaTabActivity {
    static final String TAG = BrandDetailActivity.class.getSimpleName();

    /**
     * The id travels under "brand_id", the same key that onCreate reads and onSaveInstanceState
     * writes.
     */
    public static Intent createIntent(Context context, String id) {
        Intent intent = new Intent(context, BrandDetailActivity.class);
        intent.putExtra("brand_id", id);
        return intent;
    }

    String brandId;
    Drug brand;
    private Monograph pharmaFile;
    /**
     * Receives the ingredient items found for the brand once the background task finishes.
     */
    com.rentavik.clinical.ui.adapter.SearchAdapter progressItem;
    /**
     * Receives the decrypted dosages, plus the compact flag that is derived from the brand's
     * pharmaType.
     */
    StatAdapter brandListSection;
    EndlessScrollListener scrollListener;
    SearchAdapter loadingFooter;
    /**
     * Holds the similar brands, the selected country, the show-all state, and whether another
     * batch can be loaded.
     */
    BrandAdapter countryFilter;
    CompositeAdapter adapter;

    private RecyclerView recyclerView;
    private SingleItemAdapter activeIngredientHeader;
    private SingleItemAdapter availabilityHeader;
    private SingleItemAdapter showMoreSection;


    // lifecycle callbacks
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // When the intent has no id, nothing is logged, but the sections and the background load
        // are still set up.
        brandId = getIntent().getStringExtra("brand_id");
        recyclerView = findViewById(R.id.recyclerView);

        if(brandId != null){
            // Records a view of this brand in the user repository, tagged with content type
            // "bpharma".
            ContentViewLog log = new ContentViewLog(brandId);
            log.contentType = "bpharma";
            DailyRoundApplication.getInstance().getUserRepository().save(log);
            com.crashlytics.android.Crashlytics.log("Loading brand detail page : "+ brandId);
        }


        // Both group headers are built with the same arguments apart from the third, and are bound
        // as GroupHeaderViewHolder; only the title string set in bind differs.
        activeIngredientHeader = new SingleItemAdapter(this, true, 1,
                5150);
        activeIngredientHeader.listener = new SingleItemAdapter.EmptyBindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder holder) {
                GroupHeaderViewHolder viewHolder = (GroupHeaderViewHolder) holder;
                viewHolder.groupHeaderTitle.setText(R.string.active_ingredient);
            }
        };

        availabilityHeader = new SingleItemAdapter(this, true, 2,
                5150);
        availabilityHeader.listener = new SingleItemAdapter.EmptyBindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder holder) {
                GroupHeaderViewHolder viewHolder = (GroupHeaderViewHolder) holder;
                viewHolder.groupHeaderTitle.setText(R.string.availability);
            }
        };

        // The show-more row is bound as PharmaBrandViewHolder2. Its button hides the arrow, lets
        // countryFilter show every brand, and turns scroll-driven loading back on.
        showMoreSection = new SingleItemAdapter(this, true, 2,
                5390);
        showMoreSection.listener = new SingleItemAdapter.EmptyBindListener() {
            @Override
            public final void bind(RecyclerView.ViewHolder x) {
                final PharmaBrandViewHolder2 holder2 = (PharmaBrandViewHolder2) x;
                holder2.brandButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public final void onClick(View v) {

                        holder2.arrow.setVisibility(View.GONE);
                        countryFilter.setShowAll(true);

                        scrollListener.enabled = true;
                        // A fetch starts here only when the selected country is 0; it switches
                        // the scroll listener enabled above off while pending. Otherwise further
                        // brands arrive through that listener.
                        if (countryFilter.getSelectedCountry() == 0) {
                            loadSimilarBrands();
                        }

                        // Redraws every section so that the expanded brand list appears.
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        };

        progressItem = new com.rentavik.clinical.ui.adapter.SearchAdapter(this);
        progressItem.highlight = true;
        brandListSection = new StatAdapter(this);
        countryFilter = new BrandAdapter(this);
        // Starts collapsed; only the show-more click sets showAll to true.
        countryFilter.setShowAll(false);

        loadingFooter = new SearchAdapter(this);
        // Sections are added in this order: ingredient header, ingredients, availability header,
        // dosages, show more, similar brands, footer.
        adapter = new CompositeAdapter(new RoundsViewHolderFactory(BrandDetailActivity.this));
        adapter.addAdapter(activeIngredientHeader);
        adapter.addAdapter(progressItem);
        adapter.addAdapter(availabilityHeader);
        adapter.addAdapter(brandListSection);
        adapter.addAdapter(showMoreSection);
        adapter.addAdapter(countryFilter);
        adapter.addAdapter(loadingFooter);


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // Assigned after the show-more handler has captured the field. That handler reads the
        // field only on a click, which comes after onCreate has returned. Each load-more signal
        // requests the next batch.
        scrollListener = new EndlessScrollListener(){
            @Override
            public final void onLoadMore() {
                loadSimilarBrands();
            }
        };
        recyclerView.addOnScrollListener(scrollListener);
        // Paired with stopLoading(TAG) in onPostExecute, after the background load.
        startLoading(TAG);

        new AsyncTask<Void, Void, Object>(){
            // Decrypted here, and handed to the dosage section on the main thread with the rest.
            Dosage[] dosages;

            @Override
            protected Object doInBackground(Void... voids) {
                // The node is keyed by brandId; after parseDrugResponse the brand is read from
                // node.parent and may be null.
                ContentNode node = new ContentNode();
                node.itemId = brandId;
                DailyRoundApplication.getInstance().getLocalRepository().parseDrugResponse(node, 0);
                // Written on the background thread, then read in onPostExecute and by
                // createHeaderFragment.
                brand = node.parent;
                if(brand != null){


                    // Dosages come only from the encrypted body, which is decrypted with the
                    // brand's drugId and parsed leniently as a JSON array of Dosage. Without a
                    // body, dosages stays null.
                    if(brand.encryptedBody  != null ){
                        String decryptedBody = AesPayloadDecryptor.decryptPayload(brand.drugId, brand.encryptedBody);
                        GsonBuilder gsonBuilder = new GsonBuilder();
                        gsonBuilder.setLenient();
                        dosages = gsonBuilder.create().fromJson(decryptedBody, Dosage[].class);
                    }


                    // Falls back to the single ingredient field when the list is null or empty.
                    // For example, an empty ingredientList and an ingredient of "X" give the
                    // lookup ids {"X"}.
                    String[] ingredients = brand.ingredientList;
                    if(ingredients == null || ingredients.length == 0){
                        ingredients = new String[]{
                                brand.ingredient
                        };
                    }
                    // The matching ingredient items become the task result; null is returned when
                    // no brand was found.
                    return DailyRoundApplication.getInstance().getUserRepository().findItemsByIds(ingredients);
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // Holds the list from findItemsByIds, or null when no brand was loaded.
                ArrayList drugs = (ArrayList) result;
                if (brand != null) {
                    brandListSection.stats = dosages;
                    // Brands with pharmaType 1 or 2 get the compact dosage layout; any other type,
                    // such as 0, gets the full one.
                    brandListSection.compact = brand.pharmaType == 1 || brand.pharmaType == 2;
                }
                replaceHeader();
                progressItem.setItems(drugs);
                adapter.notifyDataSetChanged();

                stopLoading(TAG);
                // The first similar-brand request waits until the brand data is in place.
                loadSimilarBrands();
            }
        }.execute();
    }

    // Requests the next batch of similar brands while the brand list can still load more
    private void loadSimilarBrands() {
        // Nothing is requested once countryFilter reports that it cannot load more.
        if (countryFilter.isLoadable()) {
            // The request carries the selected country and this brand's id, with hidden set to
            // true.
            ContentNode node1 = new ContentNode();
            node1.countryId = countryFilter.getSelectedCountry();
            node1.itemId = brandId;
            node1.hidden = true;

            // Kept off until the response arrives, so scrolling does not start a second request;
            // the footer shows loading meanwhile.
            scrollListener.enabled = false;
            loadingFooter.refresh();

            // Resolved now so that the callback can show it without another lookup.
            final String message = getString(R.string.no_similar_brands_found_for_your_country);
            DailyRoundApplication.getInstance().getDataStore().submit(node1, new ResultCallback<ContentNode>() {
                @Override
                public final void onResult(ContentNode result) {
                    ContentNode n = (ContentNode) result;
                    if(n.success){
                        if(n.children != null){
                            // The batch is appended to countryFilter. If the list is still empty
                            // afterwards (for example, a first batch of zero children), the footer
                            // shows the no-similar-brands text and loading stays off. Otherwise
                            // the footer hides and scrolling may load again.
                            List<Drug> newItems = Arrays.asList(n.children);
                            countryFilter.addItems(newItems);
                            if(countryFilter.getItems().size()==0){
                                loadingFooter.setQuery(message);
                            }else{
                                loadingFooter.setItemsShown(false);
                                scrollListener.enabled = true;
                            }
                        }
                        // When the response reports no more items, loading stops even if items
                        // just arrived, which overrides the re-enable above.
                        if(!n.hasMore){
                            loadingFooter.setItemsShown(false);
                            scrollListener.enabled = false;
                        }
                    }else{
                        // On failure the footer shows the node's error text, and the listener
                        // stays disabled until show more is clicked again.
                        loadingFooter.setQuery(n.getErrorMessage(BrandDetailActivity.this));
                    }
                }
            });
        }
    }

    @Override
    public final Fragment createHeaderFragment() {
        // Built from brand, which is null until the background task has set it.
        return BrandDetailHeaderFragment.newInstance(brand);
    }


    @Override
    public void finish() {
        AppLogger.debug("Finish called");
        super.finish();
    }

    @Override
    public final int navigateHome() {
        // Returns this screen's layout resource, activity_brand_detail.
        return R.layout.activity_brand_detail;
    }

    /**
     * Supplies no pages, titles or loader callbacks and reports zero pages; this screen's content
     * lives in the recycler view.
     */
    @Override
    public Fragment createPage(int pageNumber) {
        return null;
    }

    @Override
    public final int getPageCount() {
        return 0;
    }


    @Override
    public final PharmaTabActivity.LoaderCallbacks createLoaderCallbacks() {
        return null;
    }


    @Override
    public final CharSequence getPageTitle(int position) {
        return null;
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Written under the keys that onRestoreInstanceState reads back.
        outState.putString("brand_id", brandId);
        outState.putSerializable("brand", brand);
        outState.putSerializable("pharma_file", pharmaFile);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Keeps the id from the intent when the bundle has no "brand_id".
            brandId = savedInstanceState.getString("brand_id", brandId);
            brand = (Drug) savedInstanceState.getSerializable("brand");
            pharmaFile = (Monograph) savedInstanceState.getSerializable("pharma_file");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }
    // lifecycle callbacks


    // nav callbacks
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_library, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up goes back, home brings HomeActivity forward with the stack above it cleared, and
        // search opens SearchActivity. False is returned in every case.
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                break;
            case R.id.menu_home:
                Intent intent = new Intent(this, HomeActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                break;
        }
        return false;
    }

}
