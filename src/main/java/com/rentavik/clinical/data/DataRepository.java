package com.rentavik.clinical.data;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.sync.ClinicalService;

/**
 * Gives code that is not injected (the background services) the application's rounds API client.
 */
public final class DataRepository {

    private static DataRepository instance;

    public final ClinicalService roundsAPI;

    private DataRepository(ClinicalService roundsAPI) {
        this.roundsAPI = roundsAPI;
    }

    /**
     * Created on first use from the application's data store, so the application must have been
     * created.
     */
    public static synchronized DataRepository getInstance() {
        if (instance == null) {
            instance = new DataRepository(DailyRoundApplication.getInstance().getDataStore());
        }
        return instance;
    }
}
