/*
 * Typed result base for cursor-backed loaders: CursorResult holds a cursor field, and clearing the
 * result closes that cursor before the base clear runs.
 */
package com.rentavik.clinical.loader;

import android.content.Context;
import android.database.Cursor;

public abstract class CursorLoader extends AsyncLoader<CursorLoader.CursorResult> {

    public final class CursorResult extends ResultBase {
        public Object cursor;

        @Override protected final void clear() {
            if(cursor!=null && cursor instanceof Cursor){
                ((Cursor)cursor).close();
            }
            super.clear();
        }
    }


    public CursorLoader(Context context) {
        super(context);
    }
}
