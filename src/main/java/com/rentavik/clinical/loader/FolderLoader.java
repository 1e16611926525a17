/*
 * Loads folder entries through the content resolver in one of four modes: the top three children
 * of folder 100, the children of a parent, its children and grandchildren, or all favorites.
 * readRow maps each row to a ContentEntry, and the list is wrapped in a Result, passed to the
 * optional callback and returned. Only the three folder modes register an observer, on the folders
 * URI.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.util.AppLogger;

import java.util.ArrayList;

public final class FolderLoader extends AsyncLoader {
    private String parentId;
    private ResultCallback<Result> callback;
    /**
     * Selects the query in load; modes 1 to 4 are handled and any other value makes load throw. It
     * is public and can change after create.
     */
    public int mode;

    public final class Result extends ResultBase {
        public ArrayList<ContentEntry> items; public ArrayList<ContentEntry> secondaryItems;

        @Override protected final void clear() {
            if(items!=null) items.clear();
            if(secondaryItems!=null) secondaryItems.clear();
        }
    }

    /**
     * Use this rather than the bare constructor, which leaves mode at 0 and parentId and callback
     * null, and load rejects mode 0.
     */
    public static FolderLoader create(Context context,int type, String parentId, ResultCallback<Result> callback){
        FolderLoader loader = new FolderLoader(context);
        loader.mode = type;
        loader.parentId = parentId;
        loader.callback = callback;

        return loader;
    }

    public FolderLoader(Context context){
        super(context);
    }

    //-- Private methods
    private boolean isFolderQuery(){
        // Mode 4 returns false, so a favorites loader neither registers nor unregisters an
        // observer.
        return mode==1 || mode==2 || mode==3;
    }

    @Override protected final void registerObserver(ContentObserver observer) {
        if(isFolderQuery()){
            unregisterObserver(observer);
            context.getContentResolver().registerContentObserver(ContentUris.FoldersUris.notifyOffUri,true, observer);
        }
    }
    @Override protected final void unregisterObserver(ContentObserver observer) {
        if(isFolderQuery()){
            context.getContentResolver().unregisterContentObserver(observer);
        }
    }

    /**
     * Looks up every column by name, so the cursor must carry all of them; getColumnIndex returns
     * -1 for a missing one. Reads only the current row and does not move the cursor.
     */
    public static ContentEntry readRow(Cursor c){
        ContentEntry item = new ContentEntry();

        item.id = c.getString(c.getColumnIndex("id"));
        item.title = c.getString(c.getColumnIndex("title"));
        item.parentId = c.getString(c.getColumnIndex("parentid"));
        item.subTitle = c.getString(c.getColumnIndex("sub_title"));
        item.setDataType(c.getInt(c.getColumnIndex("type")));
        item.listView = c.getInt(c.getColumnIndex("list_type"));
        item.thumbnail = c.getString(c.getColumnIndex("thumbnail"));
        item.setThumbWidth(c.getInt(c.getColumnIndex("img_width")));
        item.setThumbHeight(c.getInt(c.getColumnIndex("img_height")));
        item.publishedStatus = c.getString(c.getColumnIndex("published_status"));
        item.saved = c.getInt(c.getColumnIndex("is_fav"))==1;
        item.lastUpdated = c.getLong(c.getColumnIndex("last_updated"));
        item.order = c.getInt(c.getColumnIndex("_order"));
        item.linkTo = c.getString(c.getColumnIndex("link_to"));
        item.viewCount = c.getInt(c.getColumnIndex("view_count"));
        item.childCount = c.getInt(c.getColumnIndex("child_count"));
        item.introduction = c.getString(c.getColumnIndex("intro_title"));

        return item;
    }

    @Override
    public final Object load() {
        Cursor table = null;
        Result result = new Result();

        switch (mode){
            case 1:
                // The sort order carries the LIMIT clause, so this yields at most three children
                // of folder 100, highest _order first.
                table = context.getContentResolver().query(ContentUris.FoldersUris.notifyOnUri, null, "parentid = ?", new String[] {"100"}, "_order DESC LIMIT 3");
                break;
            case 2:
            case 3:
                boolean uniFoldersOnly = mode == 3;
                // Quotes are doubled so the id stays inside the SQL literal
                String escapedParentId = String.valueOf(parentId).replace("'", "''");
                // Mode 3 adds rows whose parent is itself a child of parentId, so grandchildren
                // are listed with children.
                String query = "SELECT * FROM folders WHERE parentid='"+escapedParentId+"'"
                        + (uniFoldersOnly ? " OR parentid IN (SELECT id FROM folders WHERE parentid='"+escapedParentId+"')" : "")
                        +" ORDER BY _order DESC";
                AppLogger.debug("Query:"+query);
                // The whole SQL statement goes in the selection argument, with no selection args,
                // on a URI from appendCustomQuery.
                Uri uri = ContentUris.appendCustomQuery(ContentUris.FoldersUris.notifyOnUri.buildUpon()).build();
                table = context.getContentResolver().query(uri, null, query, null, null);
                break;
            case 4:
                table = context.getContentResolver().query(ContentUris.FoldersUris.notifyOnUri, null, "is_fav=1", null, null);
                break;
            default:
                throw new IllegalArgumentException("Unexpected type:"+mode);
        }

        ArrayList<ContentEntry> items = null;
        if(table!=null){
            items = new ArrayList<ContentEntry>(table.getCount());
            if(table.moveToFirst()){
                do{
                    items.add(readRow(table));
                }while(table.moveToNext());
            }
            table.close();
        }else{
            // A null cursor yields an empty list, so result.items is never null; secondaryItems is
            // not set here and stays null.
            items = new ArrayList<ContentEntry>(0);
        }

        result.items = items;

        // The callback gets the same Result that load returns, before it returns.
        if(callback!=null) callback.onResult(result);

        return result;
    }
}
