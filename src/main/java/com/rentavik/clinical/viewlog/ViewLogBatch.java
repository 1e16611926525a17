/*
 * Wraps ContentViewLog entries under "logs" for serialization, with a log_type field that starts
 * at 0.
 */
package com.rentavik.clinical.viewlog;

public final class ViewLogBatch extends com.rentavik.clinical.model.JsonModel {

    @com.google.gson.annotations.SerializedName("log_type")
    private int logType = 0;

    @com.google.gson.annotations.SerializedName("logs")
    public ContentViewLog[] logs;

}
