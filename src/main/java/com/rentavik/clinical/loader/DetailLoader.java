/*
 * Loads one drug monograph by the id a subclass supplies. A single resolver query reads the row's
 * JSON data and two flag columns, Gson parses the JSON, and the object is wrapped in a Result.
 * Observers are registered on the same pharma file URI the query reads, descendants included.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;

import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.pharma.Monograph;

public abstract class DetailLoader extends AsyncLoader {

    public static final class Result extends ResultBase {
        public Monograph item;

        @Override protected final void clear() {
        }
    }

    public DetailLoader(Context context) {
        super(context);
    }

    public abstract String getItemId();

    /**
     * Order matters: loadDetail reads these by index, 0 as JSON text, 1 as the favorite flag and 2
     * as the outdated flag.
     */
    private String[] columns = new String[]{"data","is_fav","is_outdated"};

    @Override
    public final Object load() {
        return loadDetail();
    }

    @Override protected final void registerObserver(ContentObserver observer) {
        // Dropping any earlier registration first keeps the observer registered only once.
        unregisterObserver(observer);
        context.getContentResolver().registerContentObserver(ContentUris.PharmaFileUris.notifyOffUri,true, observer);
    }
    @Override protected final void unregisterObserver(ContentObserver observer) {
        context.getContentResolver().unregisterContentObserver(observer);
    }

    //--Private methods

    private Result loadDetail() {
        String id = getItemId();
        Result result = new Result();
        if(id!=null){
            String stmt = "id = ?";
            String[] args = new String[] { id };
            Cursor table = context.getContentResolver().query(ContentUris.PharmaFileUris.notifyOffUri, columns, stmt, args, null);
            Monograph item = null;
            if(table!=null){
                if(table.moveToFirst()){
                    try {
                        String data = table.getString(0);
                        int favoriteValue = table.getInt(1);
                        int dirtyValue = table.getInt(2);

                        com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                        gsonBuilder.setLenient();

                        // If parsing throws, or returns null so the next line throws, the catch
                        // leaves item null and the result carries no item.
                        item = gsonBuilder.create().fromJson(data, Monograph.class);
                        // Only the value 1 counts as set; 0 or any other integer leaves the flag
                        // false.
                        item.saved = favoriteValue==1;
                        item.dirty = dirtyValue==1;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                table.close();
            }
            result.item = item;
        }else{
            result.item = null;
        }

        return result;
    }
}
