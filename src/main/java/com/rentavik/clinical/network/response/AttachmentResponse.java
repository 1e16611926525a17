/*
 * API response that carries arrays of images and thumbnails, both typed as DoctorProfile.
 */
package com.rentavik.clinical.network.response;

import com.rentavik.clinical.model.profile.DoctorProfile;
import com.rentavik.clinical.network.ApiResponse;

public final class AttachmentResponse extends ApiResponse {

    public DoctorProfile[] images;
    public DoctorProfile[] thumbnails;
}
