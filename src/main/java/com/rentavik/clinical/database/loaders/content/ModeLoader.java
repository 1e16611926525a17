package com.rentavik.clinical.database.loaders.content;

import android.text.TextUtils;

import androidx.loader.content.Loader;

import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.database.loaders.ObjectLoader;
import com.rentavik.clinical.loader.PharmaLoader;
import com.rentavik.clinical.loader.ResultBase;

/**
 * Creates a {@link PharmaLoader} for the requested mode and, except in mode 6,
 * builds the content tree from its result before handing it to {@link ObjectLoader}.
 */
public abstract class ModeLoader extends ObjectLoader {

    private String[] selectionArgs;
    public int mode;

    protected ModeLoader(int mode, String[] selectionArgs) {
        this.selectionArgs = selectionArgs;
        this.mode = mode;
    }

    @Override
    public final Loader<PharmaLoader.ListResult> onCreateLoader(int id, android.os.Bundle args) {
        Loader<PharmaLoader.ListResult> loader;
        // Modes 2 and 4 read selectionArgs[0], so they need at least one argument. Mode 5 passes
        // the whole array. Any unlisted mode loads tag "100".
        switch (mode) {
            case 2:
                String searchType = selectionArgs[0];
                loader = new PharmaLoader<>(getContext(), searchType, false, false, false);
                break;
            case 3:
                loader = new PharmaLoader<>(getContext(), null, false, true, false);
                break;
            case 4:
                String tag = selectionArgs[0];
                loader = PharmaLoader.create(getContext(), tag);
                break;
            case 5:
                loader = new PharmaLoader<>(getContext(), selectionArgs, false, false, false);
                break;
            case 6:
                // Mode 6 results are handed on flat, with no tree built; see formatResult.
                loader = new PharmaLoader<>(getContext(), null, true, false, true);
                break;
            default:
                loader = PharmaLoader.create(getContext(), "100");
                break;
        }
        return loader;
    }

    @Override
    public final void onLoadFinished(Loader loader, ResultBase data) {
        formatResult(loader, (PharmaLoader.ListResult) data);
    }

    /**
     * Both overloads route to formatResult, so the tree is built whichever signature is called.
     */
    @Override
    public final void onLoadFinished(Loader loader, Object data) {
        formatResult(loader, (PharmaLoader.ListResult) data);
    }

    private void formatResult(Loader<PharmaLoader.ListResult> loader, PharmaLoader.ListResult data) {
        if (mode != 6) {
            String parentId = null;
            // The tree root is the first selection argument. With no arguments, or an empty first
            // one, it is "100", the same tag the default mode loads. For example, mode 3 with null
            // arguments gets root "100".
            if (selectionArgs != null && selectionArgs.length > 0) {
                parentId = selectionArgs[0];
            }
            String rootId = TextUtils.isEmpty(parentId) ? "100" : parentId;
            // Replaces items in place, so data must not be null here.
            data.items = ContentTreeNode.buildTree(rootId, data.items);

        }
        super.onLoadFinished(loader, data);
    }
}
