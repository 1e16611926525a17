/*
 * getComponent returns the application's data store as a ClinicalService; getInstance returns the
 * public static instance field as currently set.
 */
package com.rentavik.clinical.sync;

import com.rentavik.clinical.DailyRoundApplication;

public final class ComponentHolder {

    public static ComponentHolder instance;

    public static ComponentHolder getInstance() {
        return ComponentHolder.instance;
    }

    public static ClinicalService getComponent() {
        return DailyRoundApplication.getInstance().getDataStore();
    }
}
