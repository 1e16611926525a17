/*
 * Builds NotificationRoute values that name a destination by string tag, optionally with an extras
 * map that is read by whatever opens the route. Some routes come from SubmissionActivity,
 * SingleFragmentActivity or AppUtils helpers, and the rest are assembled here. Fragment routes
 * carry is_frag set to true and a frag_type, so one tag such as lib_list_frag can lead to
 * different screens. All builders are static and keep no state, and each call makes a fresh map,
 * so changing one route's extras never affects another.
 */
package com.rentavik.clinical.kt.navigation;

import com.rentavik.DrawerItem;
import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.kt.ui.NotificationRoute;
import com.rentavik.clinical.ui.activities.SingleFragmentActivity;
import com.rentavik.clinical.ui.activities.home.HomePresenter;
import com.rentavik.clinical.ui.activities.submit.SubmissionActivity;
import com.rentavik.clinical.util.AppUtils;

import java.util.HashMap;
import java.util.Map;

public final class ScreenRouter {
   public static final Companion COMPANION = new Companion((byte)0);
    public final StringResolver resources;

   public ScreenRouter(StringResolver resourceDatProvider) {
      this.resources = resourceDatProvider;
   }

   public static final NotificationRoute blogScreen() {
      return SubmissionActivity.analyticsEvent("blog");
   }

   public static final NotificationRoute qaScreen() {
      return SubmissionActivity.analyticsEvent("qa");
   }

   public static final NotificationRoute userProfileScreen(String userId) {
      return SingleFragmentActivity.createProfileParams(userId);
   }

   public static final NotificationRoute savedScreen() {
      // ordinal() follows the declaration order in DrawerItem: if SAVED is the third constant the
      // value is 2, so reordering DrawerItem changes which screen this selects.
      return SingleFragmentActivity.createFragmentParams(DrawerItem.SAVED.ordinal());
   }

   public static final NotificationRoute inviteFriendsScreen() {
      return SingleFragmentActivity.createFragmentParams(DrawerItem.INVITE_FRIENDS.ordinal());
   }

   public static final NotificationRoute reportErrorScreen() {
      return new NotificationRoute("ReportErrAct");
   }

   public static final NotificationRoute utilsScreen() {
      AppUtils appUtils = AppUtils.getInstance();
      return appUtils.buildMarketLink();
   }

   public static final NotificationRoute backgroundServiceScreen() {
      // Values are mixed Boolean and Integer in a raw map, so a reader must cast each one
      // according to its key.
      Map extras = new HashMap();
      extras.put("is_service_intent", Boolean.TRUE);
      extras.put("type", 7);
      return new NotificationRoute("BGService", extras);
   }

   public static NotificationRoute shortLinkFileScreen(String fileId) {
      Map extras = new HashMap();
      extras.put("is_frag", Boolean.TRUE);
      extras.put("frag_type", HomePresenter.ItemType.SHORT_LINK_FILE);
      extras.put("file_id", fileId);
      return new NotificationRoute("poc_frag", extras);
   }

   /**
    * The id is stored under extra_Library_Id, as in libraryNewScreen, whereas the file routes use
    * file_id; the receiving screen must read the key that matches its tag.
    */
   public static final NotificationRoute shortLinkIndexScreen(String fileId) {
      Map extras = new HashMap();
      extras.put("is_frag", Boolean.TRUE);
      extras.put("frag_type", HomePresenter.ItemType.SHORT_LINK_INDEX);
      extras.put("extra_Library_Id", fileId);
      return new NotificationRoute("lib_list_frag", extras);
   }

    /**
     * Differs from shortLinkIndexScreen only in frag_type: both use the lib_list_frag tag and the
     * extra_Library_Id key.
     */
    public static final NotificationRoute libraryNewScreen(String id) {
        Map extras = new HashMap();
        extras.put("is_frag", Boolean.TRUE);
        extras.put("frag_type", HomePresenter.ItemType.LIB_LIST_NEW_SCREEN);
        extras.put("extra_Library_Id", id);
        return new NotificationRoute("lib_list_frag", extras);
    }

    /**
     * Same shape as shortLinkFileScreen, with the poc_frag tag and the file_id key; only frag_type
     * tells them apart.
     */
    public static final NotificationRoute libraryFileScreen(String id) {
    Map extras = new HashMap();
    extras.put("is_frag", Boolean.TRUE);
    extras.put("frag_type", HomePresenter.ItemType.LIB_LIST_FILE);
    extras.put("file_id", id);

    return new NotificationRoute("poc_frag", extras);
  }

   public static NotificationRoute searchScreen() {
      return new NotificationRoute("search_act");
   }

   /**
    * Carries no id, unlike libraryNewScreen; frag_type is the only thing that distinguishes it
    * from drugsScreen.
    */
   public static NotificationRoute roundsScreen() {
      Map extras = new HashMap();
      extras.put("is_frag", Boolean.TRUE);
      extras.put("frag_type", HomePresenter.ItemType.ROUNDS);
      return new NotificationRoute("lib_list_frag", extras);
   }

   public static final NotificationRoute drugsScreen() {
      Map extras = new HashMap();
      extras.put("is_frag", Boolean.TRUE);
      extras.put("frag_type", HomePresenter.ItemType.DRUGS);
      return new NotificationRoute("lib_list_frag", extras);
   }

   /**
    * After sign-out: the splash screen, which finds no session and leads to onboarding.
    */
   public static final NotificationRoute logoutScreen() {
      return new NotificationRoute("splash_act");
   }

   /**
    * Uses a different tag from logoutScreen's splash_act, so the two routes name separate splash
    * destinations.
    */
   public static final NotificationRoute splashScreen() {
      return new NotificationRoute("new_splash_tag");
   }


  public static NotificationRoute notificationScreen() {
      return new NotificationRoute("Notificaition_act");
  }

  public static final class Companion {
      private Companion() {
      }


      public Companion(byte marker) {
         this();
      }

  }
}
