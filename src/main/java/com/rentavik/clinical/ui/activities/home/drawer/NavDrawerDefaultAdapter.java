/*
 * Adds nothing to NavDrawerAdapter and just forwards its constructor arguments, giving a final
 * concrete drawer adapter.
 */
package com.rentavik.clinical.ui.activities.home.drawer;

import android.content.Context;

import com.rentavik.home.menu.RouterPresenter;
import com.rentavik.clinical.kt.g.home.menu.AccountViewModel;

public final class NavDrawerDefaultAdapter extends NavDrawerAdapter {

    public NavDrawerDefaultAdapter(Context context, RouterPresenter listener, AccountViewModel presenter) {
        super(context, listener, presenter);
    }
}
