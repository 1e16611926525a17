/*
 * Provides a TalkPresenter built from the talk view together with the service, table, analytics
 * and preferences objects.
 */
package com.rentavik.clinical.kt.talk.di;

import com.rentavik.clinical.analytics.Analytics;
import com.rentavik.clinical.database.table.RoundsTable;
import com.rentavik.clinical.sync.ClinicalService;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.ui.activities.talk.TalkPresenter;
import com.rentavik.clinical.ui.activities.talk.TalkView;

public abstract class TalkModule {
   public static final Companion COMPANION = new Companion((byte)0);

   /**
    * Arguments are passed straight through in constructor order, and a new presenter is created on
    * every call, so each view gets its own.
    */
   public static TalkPresenter provideTalkPresenter(TalkView view, ClinicalService roundsAPI,
       RoundsTable roundsTable, Analytics analytics, Preferences preferenceGeneral) {
      return new TalkPresenter(view, roundsAPI, roundsTable, analytics, preferenceGeneral);
   }

   public static final class Companion {
      private Companion() {
      }

      public Companion(byte marker) {
         this();
      }
   }
}
