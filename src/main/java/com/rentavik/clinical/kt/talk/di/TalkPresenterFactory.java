/*
 * Dagger factory that gathers the five presenter dependencies from their providers and hands them
 * to TalkModule.provideTalkPresenter. The constructor only stores the providers; nothing is
 * requested until get() runs.
 */
package com.rentavik.clinical.kt.talk.di;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.ui.activities.talk.TalkPresenter;
import com.rentavik.clinical.ui.activities.talk.TalkView;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

import javax.inject.Provider;

public final class TalkPresenterFactory implements Factory {
    private final Provider<TalkView> talkViewProvider;
    private final Provider<ClinicalService> roundsAPIProvider;
    private final Provider<RoundsTable> roundsTableProvider;
    private final Provider<Analytics> analyticsProvider;
    private final Provider<Preferences> preferenceProvider;

    public TalkPresenterFactory(Provider<TalkView> talkViewProvider, Provider<ClinicalService> roundsAPIProvider, Provider<RoundsTable> roundsTableProvider, Provider<Analytics> analyticsProvider, Provider<Preferences> preferenceProvider) {
        this.talkViewProvider = talkViewProvider;
        this.roundsAPIProvider = roundsAPIProvider;
        this.roundsTableProvider = roundsTableProvider;
        this.analyticsProvider = analyticsProvider;
        this.preferenceProvider = preferenceProvider;
    }

    @Override
    public TalkPresenter get() {
        // Java evaluates arguments left to right, so the view is fetched first and the preferences
        // last; if one provider throws, the later ones are not called. Each get() yields a new
        // presenter, and a null one throws NullPointerException with the message.
        return Preconditions.checkNotNull(TalkModule.provideTalkPresenter(talkViewProvider.get(), roundsAPIProvider.get(), roundsTableProvider.get(), analyticsProvider.get(), preferenceProvider.get()),
                "Cannot return null from a non-@Nullable @Provides method");
    }

}
