/*
 * Wraps a ClinicalService, rejecting null at construction and exposing the service as the public
 * roundsApi field.
 */
package com.rentavik.clinical.kt.rounds;

import com.rentavik.clinical.sync.ClinicalService;

import kotlin.jvm.internal.Intrinsics;

public final class RoundsHolder {

    public final ClinicalService roundsApi;

    public RoundsHolder(ClinicalService roundsAPI) {
        Intrinsics.checkParameterIsNotNull(roundsAPI, "roundsAPI");
        roundsApi = roundsAPI;
    }
}
