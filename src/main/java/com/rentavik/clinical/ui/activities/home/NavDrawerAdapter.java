/*
 * Adapter for the navigation drawer list, with one row per DrawerItem constant in declaration
 * order, so an adapter position is that constant's ordinal. Each constant's type picks a layout
 * and view holder: a profile header, an offline-download row, a settings row, or an ordinary icon
 * row. Binding draws each row from its constant, and the offline row also reflects network state,
 * the offline preference and downloadProgress. Row taps map the holder's position back to a
 * DrawerItem and forward it to listener, the offline switch reports to listener, and the header
 * reports to profileListener. The user profile and offline preference are read once, when the
 * adapter is constructed.
 */
package com.rentavik.clinical.ui.activities.home;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.DrawerItem;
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

    /**
     * Offline download percent read by the offline row: 0 or less shows an indeterminate
     * "initialising" state, 1 to 99 shows the percent, and 100 or more hides the progress views.
     */
    int downloadProgress = 0;
    /**
     * Must be set through setListener before any ordinary, settings or offline row is tapped,
     * since their click handlers call it without a null check.
     */
    protected Listener listener;
    /**
     * Called when the header's profile area is tapped, with no null check.
     */
    ProfileClickListener profileListener;
    /**
     * Snapshot of the signed-in user; when null, the header row is left unbound.
     */
    UserProfile user;
    private String userToken;
    /**
     * Value of the keep_files_offline preference at construction time; binding does not read the
     * preference again.
     */
    boolean offlineEnabled;
    protected Context context;

    /**
     * Takes its user, session token and offline flag from application-wide singletons, so these
     * must be ready before the drawer is built.
     */
    public NavDrawerAdapter(Context context) {
        this.context = context;
        user = AppUtils.getInstance().getUserInfo();
        userToken = DailyRoundApplication.getInstance().getCurrentSession().token;
        offlineEnabled = ContentProviderPreferences.getInstance(context).getBoolean("keep_files_offline", false);
    }

    public final void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(context);
        switch (viewType) {
            case 5:
                View itemView = inflater.inflate(R.layout.row_navigation_drawer_settings, parent, false);
                return new SettingsViewHolder(itemView);
            case 1:
                View itemView2 = inflater.inflate(R.layout.row_navigation_drawer_header, parent, false);
                return new HeaderViewHolder(itemView2);
            case 4:
                View itemView3 = inflater.inflate(R.layout.row_navigation_drawer_offline, parent, false);
                return new OfflineViewHolder(itemView3);
            default:
                //drawer item ROW
                View itemView4 = inflater.inflate(R.layout.row_nav_drawer, parent, false);
                return new DrawerRowViewHolder(itemView4);
        }
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof HeaderViewHolder) {
            if (user != null) {
                // Glide's request manager is cast to the app's own subclass, which
                // loadBlurredImage takes together with a Blurry composer to fill the profile
                // picture and the blurred background.
                RoundsRequestManager requestManager = (RoundsRequestManager) Glide.with(holder.itemView.getContext());
                jp.wasabeef.blurry.Blurry.Composer imageLoader = jp.wasabeef.blurry.Blurry.with(this.context);
                ImageHelper.loadBlurredImage(requestManager, imageLoader, user.username, user.headline, user.organization, ((HeaderViewHolder) holder).profilePic, ((HeaderViewHolder) holder).backgroundImage);
                ((HeaderViewHolder) holder).nameText.setText(TextFormatter.getDisplayName(user));
                ((HeaderViewHolder) holder).followersText.setText(String.valueOf(user.followerCount));
                ((HeaderViewHolder) holder).thanksText.setText(String.valueOf(user.age));
            }
        } else if (holder instanceof DrawerRowViewHolder) {
            // Only SAVED and INVITE_FRIENDS rows show their divider.
            DrawerItem item = DrawerItem.values()[position];
            if (item == DrawerItem.SAVED || item == DrawerItem.INVITE_FRIENDS) {
                ((DrawerRowViewHolder) holder).divider.setVisibility(View.VISIBLE);
            } else {
                ((DrawerRowViewHolder) holder).divider.setVisibility(View.GONE);
            }
            ((DrawerRowViewHolder) holder).titleText.setText(item.label);
            ((DrawerRowViewHolder) holder).icon.setImageDrawable(ContextCompat.getDrawable(this.context, item.iconRes));
        } else if (holder instanceof SettingsViewHolder) {
            // Among settings rows only CONSENT_FORM shows its divider.
            if (position == DrawerItem.CONSENT_FORM.ordinal()) {
                ((SettingsViewHolder) holder).divider.setVisibility(View.VISIBLE);
            } else {
                ((SettingsViewHolder) holder).divider.setVisibility(View.GONE);
            }
            ((SettingsViewHolder) holder).titleText.setText(DrawerItem.values()[position].label);
        } else if (holder instanceof OfflineViewHolder) {
            // Network state is checked on every bind, so calling notifyItemChanged on this row
            // after a connectivity change refreshes both the progress and the switch.
            final boolean hasNetwork = NetworkUtils.isNetworkAvailable(this.context);
            // Progress views are hidden when the download is done, offline mode is off, or there
            // is no network; otherwise 0 or less shows the indeterminate "initialising" state. For
            // example, with offline on, network up and downloadProgress 40, the last branch shows
            // a determinate bar at 40 and the download_status string formatted with 40.
            if (downloadProgress >= 100 || !offlineEnabled || !hasNetwork) {
                ((OfflineViewHolder) holder).progressBar.setVisibility(View.GONE);
                ((OfflineViewHolder) holder).downloadStatusText.setVisibility(View.GONE);
                ((OfflineViewHolder) holder).progressBar.setIndeterminate(false);
            } else if (downloadProgress <= 0) {
                ((OfflineViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((OfflineViewHolder) holder).downloadStatusText.setVisibility(View.VISIBLE);
                ((OfflineViewHolder) holder).downloadStatusText.setText(R.string.initialising);
                ((OfflineViewHolder) holder).progressBar.setIndeterminate(true);
            } else {
                ((OfflineViewHolder) holder).progressBar.setVisibility(View.VISIBLE);
                ((OfflineViewHolder) holder).downloadStatusText.setVisibility(View.VISIBLE);
                ((OfflineViewHolder) holder).progressBar.setIndeterminate(false);
                String status = this.context.getString(R.string.download_status, this.downloadProgress);
                ((OfflineViewHolder) holder).progressBar.setProgress(downloadProgress);
                ((OfflineViewHolder) holder).downloadStatusText.setText(status);
            }
            // The switch shows on only when there is a network and the preference is enabled, so
            // with offline enabled but no connection it shows "Off" in warm gray.
            boolean isOn = hasNetwork && offlineEnabled;
            ((OfflineViewHolder) holder).toggle.setBackColorRes(isOn ? R.color.primary_button_color : R.color.warm_gray);
            ((OfflineViewHolder) holder).offlineStatusText.setText(isOn ? "On" : "Off");
            ((OfflineViewHolder) holder).offlineStatusText.setTextColor(ContextCompat.getColor(this.context, isOn ? R.color.primary_button_color : R.color.warm_gray));
            ((OfflineViewHolder) holder).toggle.setChecked(isOn);
        }
    }

    @Override
    public final int getItemViewType(int position) {
        // Reads the type of the constant at this position, which onCreateViewHolder turns into a
        // layout.
        return DrawerItem.values()[position].type;
    }

    @Override
    public final int getItemCount() {
        // The drawer always has exactly one row per DrawerItem constant; rows cannot be added or
        // removed at runtime.
        return DrawerItem.values().length;
    }

    public interface Listener {

        /**
         * Receives the DrawerItem whose row was tapped.
         */
        void onScreenSelected(DrawerItem drawerItem);

        /**
         * Receives the switch state from before the tap, not the new one.
         */
        void onOfflineToggled(boolean currentState);
    }

    public interface ProfileClickListener {
        void onProfileClicked();
    }

    /**
     * Holds the offline row's switch, status text and download progress views.
     */
    final class OfflineViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private RoundsTextView downloadStatusText;
        private RoundsTextView offlineStatusText;
        private ProgressBar progressBar;
        private SwitchButton toggle;

        public OfflineViewHolder(View view) {
            super(view);
            this.toggle = (SwitchButton) view.findViewById(R.id.swtchOffline);
            this.downloadStatusText = (RoundsTextView) view.findViewById(R.id.tvDownloadStatus);
            this.progressBar = (ProgressBar) view.findViewById(R.id.progressBarDownload);
            this.offlineStatusText = (RoundsTextView) view.findViewById(R.id.tvOfflineStatus);
            this.toggle.setOnClickListener(this);
        }

        /**
         * Flips the switch itself and passes the old value, so a switch that was checked turns
         * unchecked and the listener gets true. The next bind may set it back, since binding takes
         * the state from network and preference.
         */
        public final void onClick(View view) {
            if (view.getId() == R.id.swtchOffline) {
                boolean oldValue = this.toggle.isChecked();
                this.toggle.setChecked(!oldValue);
                listener.onOfflineToggled(oldValue);
            }
        }
    }

    final class SettingsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private View divider;
        private View rowView;
        private RoundsTextView titleText;

        public SettingsViewHolder(View view) {
            super(view);
            this.titleText = (RoundsTextView) view.findViewById(R.id.tvRowTitle);
            this.rowView = view.findViewById(R.id.rowView);
            this.divider = view.findViewById(R.id.divider);
            this.rowView.setOnClickListener(this);
        }

        public final void onClick(View view) {
            if (view.getId() == R.id.rowView) {
                // The current adapter position is used as a DrawerItem ordinal to find which
                // settings entry was tapped.
                listener.onScreenSelected(DrawerItem.values()[getAdapterPosition()]);
            }
        }
    }

    final class DrawerRowViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private View divider;
        private ImageView icon;
        private View rowView;
        private RoundsTextView titleText;

        public DrawerRowViewHolder(View view) {
            super(view);
            this.icon = (ImageView) view.findViewById(R.id.ivRowIcon);
            this.titleText = (RoundsTextView) view.findViewById(R.id.tvRowTitle);
            this.rowView = view.findViewById(R.id.nav_drawer_row);
            this.divider = view.findViewById(R.id.divider);
            this.rowView.setOnClickListener(this);
        }

        public final void onClick(View view) {
            if (view.getId() == R.id.nav_drawer_row) {
                // Same position-to-ordinal lookup as settings rows, so the drawer order and the
                // enum order must stay the same.
                listener.onScreenSelected(DrawerItem.values()[getAdapterPosition()]);
            }
        }
    }

    /**
     * Binds the profile header; only the profile_view area responds to taps.
     */
    public final class HeaderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView backgroundImage;
        private RoundsTextView followersText;
        private RoundsTextView nameText;
        private ImageView profilePic;
        private View profileView;
        private RoundsTextView thanksText;

        public HeaderViewHolder(View view) {
            super(view);
            this.profileView = view.findViewById(R.id.profile_view);
            this.profilePic = (ImageView) view.findViewById(R.id.ivProfilePic);
            this.backgroundImage = (ImageView) view.findViewById(R.id.ivBackground);
            this.nameText = (RoundsTextView) view.findViewById(R.id.tvProfileName);
            this.thanksText = (RoundsTextView) view.findViewById(R.id.tvThanks);
            this.followersText = (RoundsTextView) view.findViewById(R.id.tvFollowers);
            this.profileView.setOnClickListener(this);
        }

        public final void onClick(View view) {
            if (view.getId() == R.id.profile_view) {
                profileListener.onProfileClicked();
            }
        }
    }
}
