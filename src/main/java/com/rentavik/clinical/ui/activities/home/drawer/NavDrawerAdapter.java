/*
 * Backs the home navigation drawer list with one row per DrawerItem constant. The adapter position
 * equals the constant's ordinal, and each constant's type field picks one of four row layouts:
 * profile header, offline toggle, settings row or plain navigation row. Profile data and the saved
 * offline preference are read once in the constructor. Download progress and the offline flag are
 * then pushed in through the two setters, which rebind only the offline row. Row clicks go to the
 * RouterPresenter, while the offline switch and the profile header post LiveData events that the
 * screen turns into a dialog or a navigation.
 */
package com.rentavik.clinical.ui.activities.home.drawer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.DrawerItem;
import com.rentavik.home.menu.RouterPresenter;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.kt.g.home.menu.AccountViewModel;
import com.rentavik.clinical.kt.g.home.menu.DialogData;
import com.rentavik.clinical.kt.g.home.menu.MenuViewModel;
import com.rentavik.clinical.kt.navigation.ScreenRouter;
import com.rentavik.clinical.profile.UserProfile;
import com.rentavik.clinical.services.ImageHelper;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.clinical.ui.customviews.SwitchButton;
import com.rentavik.clinical.ui.helper.RoundsRequestManager;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.NetworkUtils;
import com.rentavik.clinical.util.TextFormatter;
import com.rentavik.pedrounds.R;

public class NavDrawerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    protected Context context;
    protected RouterPresenter listener;
    /**
     * Snapshot of the signed-in user taken at construction. A later change to the stored user
     * shows up only in a new adapter.
     */
    UserProfile profile;
    AccountViewModel presenter;
    /**
     * Percent value for the offline download. It starts at 0, which binds as the indeterminate
     * "initialising" state while offline mode is on and the device is connected.
     */
    private int downloadProgress;
    /**
     * Mirrors the saved preference at first and afterwards follows setOfflineEnabled. The
     * preference itself is not written here.
     */
    private boolean offlineEnabled;

    public NavDrawerAdapter(Context context, RouterPresenter listener, AccountViewModel presenter) {
        this.context = context;
        profile = AppUtils.getInstance().getUserInfo();
        this.listener = listener;
        this.presenter = presenter;
        // A missing "keep_files_offline" key counts as off, so a fresh install binds the offline
        // row with its switch unchecked.
        offlineEnabled = ContentProviderPreferences.getInstance(this.context)
                .getBoolean("keep_files_offline", false);
    }

    /**
     * The viewType comes from getItemViewType, that is, from DrawerItem.type. Values 1, 4 and 5
     * get dedicated layouts, and every other value falls through to the plain navigation row.
     */
    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view;
        switch (viewType) {

            case 1:
                view = inflater.inflate(R.layout.row_navigation_drawer_header, parent, false);
                return new ProfileHeaderViewHolder(view);

            case 4:
                view = inflater.inflate(R.layout.row_navigation_drawer_offline, parent, false);
                return new OfflineViewHolder(view);

            case 5:
                view = inflater.inflate(R.layout.row_navigation_drawer_settings, parent, false);
                return new SettingsViewHolder(view);

            default:
                view = inflater.inflate(R.layout.row_nav_drawer, parent, false);
                return new NavRowViewHolder(view);

        }
    }

    /**
     * Dispatches on the holder class rather than on the position, so the binding always matches
     * the layout chosen in onCreateViewHolder.
     */
    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ProfileHeaderViewHolder) {
            // With no stored profile the header keeps the text and images it was inflated with.
            if (this.profile != null) {
                RoundsRequestManager requestManager = (RoundsRequestManager) Glide.with(holder.itemView.getContext());
                jp.wasabeef.blurry.Blurry.Composer blurBuilder = jp.wasabeef.blurry.Blurry.with(context);
                ImageHelper.loadBlurredImage(requestManager,
                        blurBuilder,
                        profile.username,
                        profile.headline,
                        profile.organization,
                        ((ProfileHeaderViewHolder) holder).profilePic,
                        ((ProfileHeaderViewHolder) holder).backgroundImage);

                ((ProfileHeaderViewHolder) holder).profileName.setText(TextFormatter.getDisplayName(profile));
                ((ProfileHeaderViewHolder) holder).followersCount.setText(String.valueOf(profile.followerCount));
                ((ProfileHeaderViewHolder) holder).thanksCount.setText(String.valueOf(profile.age));
            }
        } else if (holder instanceof NavRowViewHolder) {
            // Position and ordinal are the same, so for example position 0 binds
            // DrawerItem.values()[0].
            DrawerItem item = DrawerItem.values()[position];
            ((NavRowViewHolder) holder).navDivider.setVisibility(
                    (item == DrawerItem.SAVED || item == DrawerItem.INVITE_FRIENDS) ? View.VISIBLE : View.GONE);
            ((NavRowViewHolder) holder).navRowTitle.setText(item.label);
            ((NavRowViewHolder) holder).rowIcon.setImageDrawable(ContextCompat.getDrawable(context, item.iconRes));
        } else if (holder instanceof SettingsViewHolder) {
            ((SettingsViewHolder) holder).settingsDivider.setVisibility(
                    position == DrawerItem.CONSENT_FORM.ordinal() ? View.VISIBLE : View.GONE);
            ((SettingsViewHolder) holder).rowTitle.setText(DrawerItem.values()[position].label);
        } else if (holder instanceof OfflineViewHolder) {
            // Connectivity is read on every bind and is not cached. The row reflects the network
            // only when it is rebound, for example through one of the setters.
            boolean isConnected = NetworkUtils.isNetworkAvailable(context);

            // Progress shows only while the download is unfinished, offline mode is on and the
            // device is online. With downloadProgress 0 the bar spins with "initialising". With 45
            // the bar sits at 45 and the formatted status carries 45. At 100 or more, or when
            // offline mode is off or the device is offline, both views are hidden.
            if ((downloadProgress < 100) && offlineEnabled && isConnected) {
                if (downloadProgress <= 0) {
                    ((OfflineViewHolder) holder).downloadProgressBar.setVisibility(View.VISIBLE);
                    ((OfflineViewHolder) holder).downloadStatus.setVisibility(View.VISIBLE);
                    ((OfflineViewHolder) holder).downloadStatus.setText(R.string.initialising);
                    ((OfflineViewHolder) holder).downloadProgressBar.setIndeterminate(true);
                } else {
                    ((OfflineViewHolder) holder).downloadProgressBar.setVisibility(View.VISIBLE);
                    ((OfflineViewHolder) holder).downloadStatus.setVisibility(View.VISIBLE);
                    ((OfflineViewHolder) holder).downloadProgressBar.setIndeterminate(false);
                    // The download_status resource is formatted with the integer percent as its
                    // single argument.
                    String downloadStatusText = context.getString(R.string.download_status, downloadProgress);
                    ((OfflineViewHolder) holder).downloadProgressBar.setProgress(downloadProgress);
                    ((OfflineViewHolder) holder).downloadStatus.setText(downloadStatusText);
                }

            } else {
                ((OfflineViewHolder) holder).downloadProgressBar.setVisibility(View.GONE);
                ((OfflineViewHolder) holder).downloadStatus.setVisibility(View.GONE);
                ((OfflineViewHolder) holder).downloadProgressBar.setIndeterminate(false);
            }

            ((OfflineViewHolder) holder).offlineSwitch.setBackColorRes(isConnected && offlineEnabled ? R.color.primary_button_color : R.color.warm_gray);
            ((OfflineViewHolder) holder).offlineStatus.setText((isConnected && offlineEnabled) ? "On" : "Off");
            ((OfflineViewHolder) holder).offlineStatus.setTextColor(ContextCompat.getColor(context,
                    (!isConnected || !offlineEnabled) ? R.color.warm_gray : R.color.primary_button_color)
            );
            ((OfflineViewHolder) holder).offlineSwitch.setChecked(isConnected && offlineEnabled);
        }
    }

    /**
     * Each row's layout is fixed by its enum constant, so reordering DrawerItem changes both the
     * order of the rows and their kinds.
     */
    @Override public int getItemViewType(int position) {
        int pos = DrawerItem.values()[position].type;
        return pos;
    }

    /**
     * The row count is the number of DrawerItem constants, and it includes the header, offline and
     * settings rows.
     */
    @Override public int getItemCount() {
        return DrawerItem.values().length;
    }

    /**
     * Plain menu row. The click area is the inner nav_drawer_row view rather than the whole
     * itemView.
     */
    final class NavRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private RoundsTextView navRowTitle;
        private ImageView rowIcon;
        private View navRow;
        private View navDivider;

        public NavRowViewHolder(View itemView) {
            super(itemView);
            rowIcon = itemView.findViewById(R.id.ivRowIcon);
            navRowTitle = itemView.findViewById(R.id.tvRowTitle);
            navRow = itemView.findViewById(R.id.nav_drawer_row);
            navDivider = itemView.findViewById(R.id.divider);
            navRow.setOnClickListener(this);
        }

        /**
         * Maps the clicked position back to its DrawerItem and hands it to the router. Nothing
         * happens when no listener was given.
         */
        @Override public void onClick(View v) {
            switch (v.getId()) {
                case R.id.nav_drawer_row:
                    if (listener != null)
                        listener.onRowClicked(DrawerItem.values()[getAdapterPosition()]);
                    break;
            }

        }
    }

    /**
     * Text-only row. Its clicks go through the same position-to-DrawerItem lookup as
     * NavRowViewHolder.
     */
    final class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View settingsRow;
        private RoundsTextView rowTitle;
        private View settingsDivider;

        public SettingsViewHolder(View itemView) {
            super(itemView);
            rowTitle = itemView.findViewById(R.id.tvRowTitle);
            settingsRow = itemView.findViewById(R.id.rowView);
            settingsDivider = itemView.findViewById(R.id.divider);
            settingsRow.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.rowView:
                    if (listener != null)
                        listener.onRowClicked(DrawerItem.values()[getAdapterPosition()]);
                    break;
            }
        }
    }

    /**
     * Holds the offline switch, its On/Off label and the download progress views that
     * onBindViewHolder drives.
     */
    final class OfflineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private SwitchButton offlineSwitch;
        private ProgressBar downloadProgressBar;
        private RoundsTextView downloadStatus;
        private RoundsTextView offlineStatus;

        public OfflineViewHolder(View itemView) {
            super(itemView);
            offlineSwitch = itemView.findViewById(R.id.swtchOffline);
            downloadStatus = itemView.findViewById(R.id.tvDownloadStatus);
            downloadProgressBar = itemView.findViewById(R.id.progressBarDownload);
            offlineStatus = itemView.findViewById(R.id.tvOfflineStatus);
            offlineSwitch.setOnClickListener(this);
        }

        /**
         * The switch never keeps a tap's result here. The visible state changes only when
         * offlineEnabled is updated and the row is rebound.
         */
        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.swtchOffline:
                    boolean isChecked = offlineSwitch.isChecked();
                    // Revert the toggle and ask the user for confirmation instead.
                    offlineSwitch.setChecked(!isChecked);
                    if (presenter != null) {
                        AccountViewModel viewModel = presenter;
                        // isChecked is the state right after the tap. A tap that turned the switch
                        // on asks to go offline (flag true), and one that turned it off asks to go
                        // online (flag false). Both dialogs carry a cancel label.
                        if (isChecked) {
                            viewModel.dialogEvent.setValue(new DialogData(viewModel.resourceProvider.getString(R.string.go_offline_title),
                                    viewModel.resourceProvider.getString(R.string.go_offline_msg), true,
                                    viewModel.resourceProvider.getString(R.string.yes_go_offline),
                                    viewModel.resourceProvider.getString(R.string.sfc_cancel)));
                            return;
                        }
                        viewModel.dialogEvent.setValue(new DialogData(viewModel.resourceProvider.getString(R.string.go_online_title),
                                viewModel.resourceProvider.getString(R.string.go_online_msg), false,
                                viewModel.resourceProvider.getString(R.string.yes_go_online),
                                viewModel.resourceProvider.getString(R.string.sfc_cancel)));
                    }
                    break;
            }
        }
    }

    /**
     * Header row. Tapping the profile area opens the current user's profile screen.
     */
    public final class ProfileHeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView backgroundImage;
        private RoundsTextView profileName;
        private RoundsTextView followersCount;
        private RoundsTextView thanksCount;
        private ImageView profilePic;
        private View profileView;

        public ProfileHeaderViewHolder(View itemView) {
            super(itemView);
            profileView = itemView.findViewById(R.id.profile_view);
            profilePic = itemView.findViewById(R.id.ivProfilePic);
            backgroundImage = itemView.findViewById(R.id.ivBackground);
            profileName = itemView.findViewById(R.id.tvProfileName);
            thanksCount = itemView.findViewById(R.id.tvThanks);
            followersCount = itemView.findViewById(R.id.tvFollowers);
            profileView.setOnClickListener(this);
        }

        @Override public void onClick(View view) {
            switch (view.getId()) {
                case R.id.profile_view:
                    if (listener != null) {
                        // The cast requires the RouterPresenter passed to the constructor to be a
                        // MenuViewModel whenever a listener is set.
                        MenuViewModel viewModel = (MenuViewModel) listener;
                        MutableLiveData<NotificationRoute> navigationEvents = viewModel.navigationEvent;
                        String userId = viewModel.homeDataRepository.userId;
                        // A null user id is passed on as an empty string, so the route is always
                        // built with a non-null id.
                        navigationEvents.setValue(ScreenRouter.userProfileScreen(userId == null ? "" : userId));
                    }
                    break;
            }
        }
    }

    /**
     * Rebinds only the offline row, which re-reads connectivity and updates the switch, the label
     * colour and the progress views.
     */
    public void setOfflineEnabled(boolean offlineEnabled) {
        this.offlineEnabled = offlineEnabled;
        notifyItemChanged(DrawerItem.OFFLINE_AVAIL.ordinal());
    }

    /**
     * Values of 100 or more hide the progress views on the next bind. Values of 0 or less show the
     * indeterminate initialising state.
     */
    public void setDownloadProgress(int downloadProgress) {
        this.downloadProgress = downloadProgress;
        notifyItemChanged(DrawerItem.OFFLINE_AVAIL.ordinal());
    }

}
