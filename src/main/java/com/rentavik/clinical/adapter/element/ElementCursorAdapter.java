/*
 * Binds the rows of a cursor of talks to rounds view holders and picks a view type for each row
 * from the talk's type field. Talks are kept in an LRU cache keyed by id. The cache is filled
 * either on bind from the cursor or ahead of time by addElements, so a row whose talk is already
 * cached is bound without re-reading the cursor. findSponsoredId scans a range of positions for
 * the first sponsored row.
 */
package com.rentavik.clinical.adapter.element;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;
import android.util.LruCache;

import com.rentavik.clinical.content.model.ExternalLink;
import com.rentavik.clinical.content.model.Talk;
import com.rentavik.clinical.rounds.viewholder.BaseRoundsViewHolder;
import com.rentavik.clinical.ui.activity.IntentHandler;
import com.rentavik.clinical.ui.adapter.CursorRecyclerAdapter;
import com.rentavik.clinical.ui.viewholder.BaseViewHolder;
import com.rentavik.clinical.util.AppLogger;

/**
 * The type Element cursor adapter.
 *
 * @param <VH> the type parameter
 */
public class ElementCursorAdapter<VH extends BaseRoundsViewHolder> extends CursorRecyclerAdapter {
    /**
     * The Cache.
     */
    public LruCache<String, Talk> cache;
    /**
     * The Host.
     */
    public IntentHandler host;
    /**
     * The First id.
     */
    public String firstId;

    public ElementCursorAdapter(Context context) {
        super(context);
        // The cache is created here so it exists before the first bind or addElements call; both
        // methods still recreate it if it has been set to null.
        this.createCache();
    }

    @Override
    public final void onCursorChanged(Cursor cursor) {
    }

    @Override
    public final int getItemViewType(int n) {
        Cursor cursor = this.getItemAt(n);
        // Known type strings map to fixed view-type numbers, and any unknown type falls to the
        // default 5400.
        switch (Talk.readTalkType(cursor)) {
            default: {
                return 5400;
            }
            case "type10": {
                return 5480;
            }
            case "hcard": {
                return 5440;
            }
            case "sponsored": {
                return 5560;
            }
            case "dcard": {
                return 5410;
            }
            case "ext_link": {
                // An external-link row takes its type from its first link only: a YouTube first
                // link gives 5420, any other first link gives 5500, and no links gives 5400.
                ExternalLink[] arrexternalLink = Talk.readExtLinks(cursor);
                if (arrexternalLink != null && arrexternalLink.length > 0) {
                    if (arrexternalLink[0].isYoutube()) {
                        return 5420;
                    }
                    return 5500;
                }
                return 5400;
            }
            case "poll": {
                return 5450;
            }
            case "pearl": {
                return 5470;
            }
            // "qa" has no body of its own, so it falls out of the switch and returns 5460.
            case "qa": 
        }
        return 5460;
    }

    @Override
    public final void onViewHolderInit(BaseViewHolder baseViewHolder) {
    }

    @Override
    public final void bindItem(BaseViewHolder baseViewHolder, Cursor cursor) {
        long l = System.currentTimeMillis();
        BaseRoundsViewHolder baseRoundsViewHolder = (BaseRoundsViewHolder)baseViewHolder;
        String talkId = Talk.readId(cursor);
        if (this.cache == null) {
            this.createCache();
        }
        // A cache hit reuses the stored Talk as it is, so newer cursor data for the same id is not
        // read until the entry is evicted or the cache is replaced.
        Talk talk = this.cache.get(talkId);
        if (talk == null) {
            talk = Talk.fromCursor(cursor);
            this.cache.put(talkId, talk);
        }
        talkId = talk.title;
        // Only the first five characters of the title go into the timing log, e.g. a title "Fever
        // case" is logged as "Fever".
        String string2 = talkId.length() > 5 ? talk.title.substring(0, 5) : talk.title;
        baseRoundsViewHolder.bind(talk);
        baseRoundsViewHolder.setActivity(this.host);
        AppLogger.debug("Elements load time - With Views for " + string2 + " : " + String.valueOf(System.currentTimeMillis() - l));
    }

    /**
     * Add elements.
     *
     * @param array the array
     */
    public final void addElements(Talk[] array) {
        if (this.cache == null) {
            this.createCache();
        }
        int n = array.length;
        int n2 = 0;
        while (n2 < n) {
            Talk talk = array[n2];
            // firstId keeps the first record id ever added, and later calls do not replace it.
            if (this.firstId == null) {
                this.firstId = talk.recordId;
            }
            this.cache.put(talk.recordId, talk);
            ++n2;
        }
    }

    private void createCache() {
        // Holds at most 100 talks; putting in a 101st evicts the least recently used one.
        this.cache = new LruCache<>(100);
    }

    /**
     * Find sponsored id string.
     *
     * @param n  the n
     * @param n2 the n 2
     * @return the string
     */
    public final String findSponsoredId(int n, int n2) {
        try {
            // Both bounds are inclusive: findSponsoredId(2, 4) checks positions 2, 3 and 4 and
            // returns the id of the first sponsored row it finds.
            while (n <= n2) {
                Cursor cursor = this.getItemAt(n);
                boolean bl = TextUtils.equals((CharSequence)Talk.readTalkType(cursor), (CharSequence)"sponsored");
                if (bl) {
                    return Talk.readId(cursor);
                }
                ++n;
            }
            return null;
        }
        catch (Exception exception) {
            // Any exception while reading a position ends the scan with null, the same result as
            // finding no sponsored row.
            return null;
        }
    }
}
