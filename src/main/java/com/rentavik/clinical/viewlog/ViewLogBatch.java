package com.rentavik.clinical.viewlog;

public final class ViewLogBatch extends com.rentavik.clinical.model.JsonModel {

    /**
     * Private with no setter, so only deserialisation changes it.
     */
    @com.google.c.a.c_2(a = "log_type")
    private int logType = 0;

    @com.google.c.a.c_2(a = "logs")
    public ContentViewLog[] logs;

}
