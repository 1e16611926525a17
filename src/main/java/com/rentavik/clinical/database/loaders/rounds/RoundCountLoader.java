package com.rentavik.clinical.database.loaders.rounds;

import com.rentavik.clinical.database.async.RoundsObserverLoader;
import com.rentavik.clinical.database.loaders.EntityCursorLoader;
import com.rentavik.clinical.database.result.CursorHolder;

/**
 * Loader callbacks backed by a {@link RoundsObserverLoader}.
 */
public abstract class RoundCountLoader extends EntityCursorLoader<CursorHolder> {

    @Override
    public final androidx.loader.content.Loader<CursorHolder> onCreateLoader(int id, android.os.Bundle args) {
        // Builds a new RoundsObserverLoader on every call, using the subclass's context. Results
        // arrive as a CursorHolder.
        return new RoundsObserverLoader(getContext());
    }
}
