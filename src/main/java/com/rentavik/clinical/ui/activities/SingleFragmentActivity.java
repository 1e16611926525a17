/*
 * Hosts a single fragment chosen by an integer key carried in its launch Intent. The static
 * factories produce either drawer launches, where the key is a DrawerItem ordinal, or keyed
 * launches with a title and an argument Bundle, plus NotificationRoute maps named SingleFrag that
 * carry the same extras. onCreate reads those extras, picks the fragment from one of two switches,
 * sets the toolbar title and up button, attaches the arguments and places the fragment in
 * fragment_container. The stored key later decides whether the library menu is shown, and the up
 * button is first offered to a fragment that handles back presses.
 */
package com.rentavik.clinical.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.ui.activities.base.BaseActivity;
import com.rentavik.clinical.ui.activities.base.BaseFragment;
import com.rentavik.clinical.ui.activities.home.HomeActivity;
import com.rentavik.clinical.ui.activities.home.share.FragmentHolder;
import com.rentavik.clinical.ui.activities.home.share.SavedFragment;
import com.rentavik.clinical.ui.activities.home.share.ShareFragment;
import com.rentavik.clinical.ui.activities.search.SearchActivity;
import com.rentavik.clinical.ui.activities.talk.RoundsFragment;
import com.rentavik.clinical.ui.activities.web.WebFragment;
import com.rentavik.clinical.ui.callback.OnBackPressedHandler;
import com.rentavik.clinical.ui.discussion.ArticleCommentsFragment;
import com.rentavik.clinical.ui.discussion.LibraryListFragment;
import com.rentavik.clinical.ui.discussion.PointOfCareFragment;
import com.rentavik.clinical.ui.discussion.ProfileEditFragment;
import com.rentavik.clinical.ui.fragments.ExpertsFragment;
import com.rentavik.clinical.ui.profile.FollowerListFragment;
import com.rentavik.clinical.ui.profile.ProfileFragment;
import com.rentavik.pedrounds.R;

import java.util.HashMap;
import java.util.Map;

public class SingleFragmentActivity extends BaseActivity {

    /**
     * Launch key read in onCreate, or -1 when the Intent lacks it; onCreateOptionsMenu also uses
     * it to decide whether the library menu appears.
     */
    int fragmentKey;
    private Fragment fragment;
    /**
     * Holds the process-wide FragmentHolder.instance for drawer launches; left null otherwise.
     */
    private FragmentHolder homeDrawerState;

    /**
     * Drawer launch: fragmentKey must be a DrawerItem ordinal, the toolbar takes that item's
     * label, and the argument Bundle is explicitly null.
     */
    public static Intent createIntent(Context context, int fragmentKey) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment_key", fragmentKey);
        intent.putExtra("nav_drawer_fragment", true);
        intent.putExtra("fragment_bundle_args", (Bundle) null);
        return intent;
    }

    /**
     * Route form of the drawer Intent, with the same nav_drawer_fragment and fragment_key entries
     * but no argument Bundle.
     */
    public static NotificationRoute createFragmentParams(int fragmentKey) {
        Map<String, Object> params = new HashMap<>();
        params.put("nav_drawer_fragment", true);
        params.put("fragment_key", fragmentKey);
        return new NotificationRoute("SingleFrag", params);
    }

    /**
     * Profile screen under key 111, with its arguments built by
     * ProfileFragment.newInstance(userId).
     */
    public static Intent createProfileIntent(Context context, String userId) {
        return createIntentWithArgs(context, 111, "Profile", ProfileFragment.newInstance(userId));
    }

    public static NotificationRoute createProfileParams(String userId) {
        Bundle args = ProfileFragment.newInstance(userId);
        Map<String, Object> params = new HashMap<>();
        params.put("fragment_key", 111);
        params.put("app_title", "Profile");
        params.put("fragment_bundle_args", args);
        return new NotificationRoute("SingleFrag", params);
    }

    /**
     * Without nav_drawer_fragment the flag reads false in onCreate, so the key is matched against
     * the numeric switch.
     */
    public static Intent createIntentWithArgs(Context context, int fragmentKey, String title, Bundle fragmentArgs) {
        Intent intent = new Intent(context, SingleFragmentActivity.class);
        intent.putExtra("fragment_key", fragmentKey);
        intent.putExtra("fragment_bundle_args", fragmentArgs);
        return withAppTitle(intent, title);
    }

    /**
     * Same as createIntentWithArgs.
     */
    public static Intent createIntent(Context context, int fragmentKey, String title, Bundle fragmentArgs) {
        return createIntentWithArgs(context, fragmentKey, title, fragmentArgs);
    }

    public static Intent newIntent(Context context, int fragmentKey, String title, Bundle fragmentArgs) {
        return createIntentWithArgs(context, fragmentKey, title, fragmentArgs);
    }

    /**
     * Same as createProfileIntent: the profile screen of the given user.
     */
    public static Intent createIntent(Context context, String userId) {
        return createProfileIntent(context, userId);
    }

    public static Intent newIntent(Context context, String userId) {
        return createProfileIntent(context, userId);
    }

    /**
     * Same as createIntent(Context, int): a drawer screen by DrawerItem ordinal.
     */
    public static Intent newScreenIntent(Context context, int fragmentKey) {
        return createIntent(context, fragmentKey);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView( R.layout.activity_single_fragment_container);
        // Missing extras fall back to -1, null and false, so an Intent carrying none of them takes
        // the non-drawer branch and shows no fragment.
        fragmentKey = getIntent().getIntExtra("fragment_key", -1);
        Bundle fragmentArgs = getIntent().getBundleExtra("fragment_bundle_args");
        boolean fromDrawer = getIntent().getBooleanExtra("nav_drawer_fragment", false);
        String appTitle = getIntent().getStringExtra("app_title");

        if (fromDrawer) {
            // FragmentHolder.instance is created on the first drawer launch and reused by later
            // ones.
            if (FragmentHolder.instance == null) {
                FragmentHolder.instance = new FragmentHolder();
            }
            homeDrawerState = FragmentHolder.instance;
            // The key indexes DrawerItem.values(), so a value outside 0 to values().length - 1,
            // including the -1 default, throws ArrayIndexOutOfBoundsException.
            DrawerItem drawerItem = DrawerItem.values()[fragmentKey];
            BaseFragment fragment = null;
            initToolbar(drawerItem.label);
            // Only SAVED, INVITE_FRIENDS and ABOUT map to a fragment; any other drawer item leaves
            // this.fragment null and the container empty.
            switch (drawerItem) {
                case SAVED:
                    fragment = new SavedFragment();
                    break;
                case INVITE_FRIENDS:
                    fragment = new ShareFragment();
                    break;
                case ABOUT:
                    fragment = WebFragment.newInstance("http://www.appsite.example/about-us.html");
                    break;
            }
            this.fragment = fragment;
        } else {
            BaseFragment fragment = null;
            initToolbar(appTitle);
            // Keys 121 and 114 both show LibraryListFragment; 112 uses the ProfileEditFragment
            // from profile.edit, while 118 uses the one imported from the discussion package.
            // Unlisted keys leave the fragment null.
            switch (fragmentKey) {
                case 111:
                    fragment = new ProfileFragment();
                    break;
                case 112:
                    fragment = new com.rentavik.clinical.ui.profile.edit.ProfileEditFragment();
                    break;
                case 115:
                    fragment = new PointOfCareFragment();
                    break;
                case 116:
                    fragment = new ArticleCommentsFragment();
                    break;
                case 120:
                    fragment = new RoundsFragment();
                    break;
                case 121:
                    fragment = new LibraryListFragment();
                    break;
                case 114:
                    fragment = new LibraryListFragment();
                    break;
                case 118:
                    fragment = new ProfileEditFragment();
                    break;
                case 117:
                    fragment = new FollowerListFragment();
                    break;
                case 119:
                    fragment = new ExpertsFragment();
                    break;
            }
            this.fragment = fragment;
        }
        getDelegate().getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Arguments are attached before the transaction; for drawer launches they are the null
        // Bundle from createIntent. replace swaps out whatever fragment_container already holds.
        if (this.fragment != null) {
            this.fragment.setArguments(fragmentArgs);
            getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, this.fragment).commit();
        }
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Only keys 115 and 114 get the library menu; 121 also shows LibraryListFragment, but no
        // menu is inflated for it.
        if (fragmentKey == 115 ||
                fragmentKey == 114) {
            getMenuInflater().inflate(R.menu.menu_library, menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;
        switch (item.getItemId()) {
            case R.id.menu_home:
                // CLEAR_TOP brings an existing HomeActivity forward and closes the activities
                // above it; the item still goes to super, and its result is returned.
                Intent homeIntent = new Intent(this, HomeActivity.class);
                homeIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(homeIntent);
                handled = super.onOptionsItemSelected(item);
                break;
            case R.id.menu_search:
                startActivity(new Intent(this, SearchActivity.class));
                handled = super.onOptionsItemSelected(item);
                break;
            case android.R.id.home:
                // The fragment gets the first chance at the up press; if it returns false, the
                // activity backs out, yet false is still what this method returns.
                if (fragment instanceof OnBackPressedHandler) {
                    handled = ((OnBackPressedHandler) fragment).handleBackPressed();
                    if (!handled) {
                        onBackPressed();
                    }
                } else {
                    onBackPressed();
                    handled = true;
                }
                break;
            default:
                handled = super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    @Override
    public final boolean useTransition() {
        return true;
    }
}
