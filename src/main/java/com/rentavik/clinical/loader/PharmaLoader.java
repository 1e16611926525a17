/*
 * Loads pharma folder nodes through the content resolver and returns them as a ListResult of
 * ContentTreeNode built by the user repository's cursorToEntity. The constructor flags choose the
 * query: favorites, a folder listing by id, or folders named by id, taken either from a
 * monograph's ingredient list or from a given array. Observers are registered only when
 * observeChanges is set.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.tree.ContentTreeNode;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * T is the type of value: a String in folder mode, and otherwise a String monograph id or a String
 * array of folder ids; other types fail with a ClassCastException in queryItems.
 */
public final class PharmaLoader<T> extends AsyncLoader {
    public final class ListResult extends ResultBase {
        public ArrayList<ContentTreeNode> items;

        @Override protected final void clear() {
            if(items!=null) items.clear();
        }
    }

    private final boolean folderMode; private final T value; private final boolean favoritesOnly;
    private final boolean observeChanges;

    @Override
    public final Object load() {
        return queryItems();
    }

    /**
     * Folder listing for folderId, with favorites and change observation both off.
     */
    public static PharmaLoader<String> create(Context context, String folderId){
        PharmaLoader<String> loader = new PharmaLoader<String>(context, folderId, true, false, false);
        return loader;
    }

    public PharmaLoader(Context context, T value, boolean folderMode, boolean favoritesOnly, boolean observeChanges){
        super(context);
        this.folderMode = folderMode;
        this.value = value;
        this.favoritesOnly = favoritesOnly;
        this.observeChanges = observeChanges;
    }

    //--- Private methods

    private PharmaLoader<T>.ListResult queryItems() {
        ListResult result = new ListResult();
        Cursor table = null;

        // favoritesOnly wins over folderMode and value; the favorites query has no sort order.
        if(favoritesOnly){
            table = context.getContentResolver().query(ContentUris.PharmaFoldersUris.notifyOnUri, null, "is_fav=1", null, null);
        }else if(folderMode){
            String id = (String) value;
            // Children of the root folder 100 only, sorted by title.
            if("100".equals(id)){
                String stmt = "parentid = ?";
                String[] args = new String[] { "100" };

                table = context.getContentResolver().query(ContentUris.PharmaFoldersUris.notifyOnUri, null, stmt, args, "title ASC");
            }else{
                // With no folder id, every row of type 1 is listed.
                if(id==null){
                    String stmt = "type = ?";
                    String[] args = new String[] { "1" };

                    table = context.getContentResolver().query(ContentUris.PharmaFoldersUris.notifyOnUri, null, stmt, args, "title ASC");
                }else{
                    // Quotes are doubled so the id stays inside the SQL literal
                    String escapedId = id.replace("'", "''");
                    // Lists the folder's children and grandchildren, sorted by title, as a raw
                    // statement sent through appendCustomQuery with no selection args.
                    String query = "SELECT * FROM pharma_folders WHERE parentid='"+escapedId+"'"
                            + " OR parentid IN (SELECT id FROM pharma_folders WHERE parentid='"+escapedId+"')"
                            +" ORDER BY title";
                    Uri uri = ContentUris.appendCustomQuery(ContentUris.LibraryFileUris.notifyOnUri.buildUpon()).build();
                    table = context.getContentResolver().query(uri, null, query, null, null);
                }
            }
        }else{
            if(value instanceof String){
                String id = (String) value;
                // A String value is a monograph id: its ingredient_list column holds a JSON array
                // of folder ids, and those folders are returned.
                String[] columns = new String[] {"ingredient_list"};
                String stmt = "id=?";
                String[] args = new String[] { id };

                Cursor table_1 = context.getContentResolver().query(ContentUris.PharmaFileUris.notifyOnUri, columns, stmt, args, null);
                if(table_1!=null){
                    String subQuery = null;
                    if(table_1.moveToFirst()){
                        int colIndex = table_1.getColumnIndex("ingredient_list");
                        String ingredients = table_1.getString(colIndex);
                        try {
                            JSONArray idArray = new JSONArray(ingredients);
                            for (int i=0;i<idArray.length();i++) {
                                // Builds a quoted, comma-separated list with quotes doubled.
                                // Example: ["a","b'c"] gives 'a', 'b''c'.
                                subQuery = (i!=0 ? subQuery+", " : "")+"'"+idArray.getString(i).replace("'", "''")+"'";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // An empty array also leaves subQuery null, so the result list is empty.
                        if(subQuery!=null){
                            String query = "SELECT * FROM pharma_folders WHERE id IN ("+subQuery+")";

                            Uri uri = ContentUris.appendCustomQuery(ContentUris.LibraryFileUris.notifyOnUri.buildUpon()).build();
                            table = context.getContentResolver().query(uri, null, query, null, null);
                        }
                    }
                    table_1.close();
                }
            }else{
                // Otherwise value is an array of folder ids; a null or empty array runs no query,
                // and a null element becomes the literal 'null'.
                String[] tableList = (String[]) value;
                String subQuery = null;
                String query = null;

                if(tableList!=null){
                    for (int i = 0; i < tableList.length; i++) {
                        subQuery = (i!=0 ? subQuery+", " : "")+"'"+String.valueOf(tableList[i]).replace("'", "''")+"'";
                    }
                }
                if(subQuery!=null){
                    query = "SELECT * FROM pharma_folders WHERE id IN ("+subQuery+")";
                    Uri uri = ContentUris.appendCustomQuery(ContentUris.LibraryFileUris.notifyOnUri.buildUpon()).build();
                    table = context.getContentResolver().query(uri, null, query, null, null);
                }
            }
        }

        ArrayList<ContentTreeNode> items = null;
        // A null cursor, including each case above that ran no query, yields an empty list, so
        // items is never null.
        if(table!=null){
            items = new ArrayList<ContentTreeNode>(table.getCount());
            if(table.moveToFirst()){
                do{
                    // cursorToEntity maps the current row; the loop advances the cursor.
                    items.add(DailyRoundApplication.getInstance().getUserRepository().cursorToEntity(table));
                }while(table.moveToNext());
            }
            table.close();
        }else{
            items = new ArrayList<ContentTreeNode>(0);
        }

        result.items = items;

        return result;
    }

    //--Override methods
    @Override protected final void registerObserver(ContentObserver observer) {
        // When observeChanges is false both methods do nothing, so the loader is never registered.
        if(observeChanges){
            unregisterObserver(observer);
            context.getContentResolver().registerContentObserver(ContentUris.PharmaFoldersUris.notifyOffUri, true, observer);
        }
    }

    @Override protected final void unregisterObserver(ContentObserver observer) {
        if(observeChanges){
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

}
