/*
 * Holds the ClinicalService for topic work and a mutable topic id list that starts empty. It has
 * no methods, so callers work with both public fields directly.
 */
package com.rentavik.clinical.kt.topics;

import com.rentavik.clinical.sync.ClinicalService;

import kotlin.jvm.internal.Intrinsics;

import java.util.ArrayList;
import java.util.List;

public final class TopicRepository {
    public final ClinicalService roundsApi;
    public final List<String> topicIds;

    public TopicRepository(ClinicalService roundsAPI) {
        Intrinsics.checkParameterIsNotNull(roundsAPI, "roundsAPI");
        this.roundsApi = roundsAPI;
        this.topicIds = (List)(new ArrayList());
    }
}
