package com.rentavik.clinical.content.model2;

import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.pharma.Drug;

/**
 * Response model linking a title to a parent Drug and its child Drug entries.
 */
public final class ContentNode extends ApiResponse {

    public String title2;
    public Drug parent;
    public Drug[] children;

    /**
     * View state flags; both start false.
     */
    public boolean hidden = false;
    public boolean expanded = false;

    /**
     * Country whose brands are asked for; 0 for every country.
     */
    public int countryId;

    /**
     * Set from the answer: true while the server has another page of brands.
     */
    public boolean hasMore;


}
