/*
 * Loads one article chapter by the id given at construction, looking it up through the
 * application's user repository rather than a resolver query, and wraps it in a Result. Observers
 * are registered on the library file URI, descendants included, after any earlier registration of
 * the same observer is dropped.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.database.ContentUris;

public final class ItemLoader extends AsyncLoader {
    private String itemId;

    public final class Result extends ResultBase {
        public Chapter item;

        @Override protected final void clear() {
        }
    }

    public ItemLoader(Context context, String itemId){
        super(context);
        this.itemId = itemId;
    }

    private String[] columns = new String[]{"data","is_fav","is_outdated"};

    @Override protected final void registerObserver(ContentObserver observer) {
        unregisterObserver(observer);
        context.getContentResolver().registerContentObserver(ContentUris.LibraryFileUris.notifyOffUri,true, observer);
    }
    @Override protected final void unregisterObserver(ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    @Override
    public final Object load() {
        Result result = new Result();
        // The item is whatever findEntry returns for itemId; nothing here checks it for null.
        result.item = DailyRoundApplication.getInstance().getUserRepository().findEntry(itemId);
        return result;
    }
}
