/*
 * Declares the calls a presenter makes on the home screen: showing load, empty, error and content
 * states, offline and sync progress, dialogs, and navigation to the screens the drawer offers.
 * ScreenRequest is a Parcelable pairing a presenter item type with a string argument and optional
 * extras, so lists of requests can be passed to showFavourites and showSavedItems and stored in a
 * Bundle.
 */
package com.rentavik.clinical.ui.activities.home;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.ui.activities.base.BaseView;

import java.util.ArrayList;
import java.util.List;

public interface HomeView extends BaseView {

    Bundle buildArgument(HomePresenter.ItemType itemType, String argument);

    void clearCache();

    void dismissError();

    void finishScreen2();

    void hideLoading();

    void hideRefresh();

    void navigateHome();

    void onSyncComplete();

    void hideOfflineBanner();

    void openFeedback();

    void openHelp();

    void openLogout();

    void openProfile();

    void openScreen(DrawerItem drawerItem);

    void openSettings();

    void openTerms();

    void openUrl(String url);

    void reloadSaved();

    void setOfflineMode(boolean enabled);

    void setDownloadProgress(int progress);

    void shareContent(String title, String message, String link);

    void showBadge(int count);

    void showContentState();

    void showDialog(String title, String message, String action);

    void showEmptyState();

    void showError();

    void showFavourites(ArrayList<ScreenRequest> requests);

    void showLoadingState();

    void showMessage(String title, String message);

    void showOfflineDialog();

    void showRefresh();

    void showSavedItems(ArrayList<ScreenRequest> requests);

    void showTags(List<String> tags);

    void showTitle(String title);

    void startSync();

    void stopSync();

    /**
     * Identifies a screen to open by its item type and argument, and compares by argument alone.
     */
    final class ScreenRequest implements Parcelable {

        /**
         * Android uses this to rebuild requests from a Parcel and to size arrays of them.
         */
        public static final Parcelable.Creator<ScreenRequest> CREATOR = new Parcelable.Creator<ScreenRequest>() {

            @Override
            public final ScreenRequest[] newArray(int size) {
                return new ScreenRequest[size];
            }

            @Override
            public final ScreenRequest createFromParcel(Parcel source) {
                return new ScreenRequest(source);

            }

        };
        public String argument;
        public Bundle extras;
        /**
         * Travels through a parcel as its enum ordinal, so reordering HomePresenter.ItemType
         * constants changes which screen a parcelled ordinal maps back to.
         */
        public HomePresenter.ItemType screen;

        public ScreenRequest(HomePresenter.ItemType screen, String argument, Bundle bundle) {
            this.screen = screen;
            this.argument = argument;
            this.extras = bundle;
        }

        /**
         * Reads in the same order that writeToParcel writes: the screen ordinal first, then the
         * argument. An ordinal outside the enum's range throws when it is indexed.
         */
        protected ScreenRequest(Parcel parcel) {
            this.screen = HomePresenter.ItemType.values()[parcel.readInt()];
            this.argument = parcel.readString();

        }

        @Override
        public final int describeContents() {
            return 0;
        }

        @Override
        public final void writeToParcel(Parcel parcel, int flag) {
            // Only screen and argument are written; extras are not part of the parcel.
            parcel.writeInt(this.screen.ordinal());
            parcel.writeString(this.argument);
        }

        /**
         * Two requests are equal when their arguments match ignoring case, whatever their screens;
         * for example arguments "Drugs" and "drugs" are equal. A request whose argument is null is
         * never equal to anything, not even itself.
         */
        @Override
        public final boolean equals(Object other) {
            if (other instanceof ScreenRequest) {
                String str = this.argument;
                return str != null && str.equalsIgnoreCase(((ScreenRequest) other).argument);
            }
            return false;
        }
    }


}
