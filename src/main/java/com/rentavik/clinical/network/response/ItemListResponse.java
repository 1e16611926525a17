/*
 * API response that carries a list of ContactInfo items.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.profile.ContactInfo;
import com.rentavik.clinical.network.ApiResponse;

import java.util.ArrayList;

public final class ItemListResponse extends ApiResponse {

    public ArrayList<ContactInfo> items;
}
