/*
 * Empty AppGlideModule subclass that keeps every default Glide setting unchanged.
 */
package com.rentavik.clinical.ui.helper;

import com.bumptech.glide.module.AppGlideModule;

public final class RoundsGlideApp extends AppGlideModule {
}
