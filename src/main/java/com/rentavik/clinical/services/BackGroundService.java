/*
 * Runs background sync jobs queued through JobIntentService, choosing the job by the integer
 * "type" extra of each work intent. A job runs only when there is a signed-in user and a network.
 * It then sets the "isbackgroundrunning" preference, runs the matching case, clears the flag and
 * broadcasts "bg_task_complete" locally with the type. Most jobs page through repository calls in
 * loops capped by a counter, stopping when a page fails, reports no more data, or the
 * "isloggingout" preference turns true. Failed requests queued in a retry table are replayed
 * before the talk list and folder syncs.
 */
package com.rentavik.clinical.services;

import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import androidx.core.app.JobIntentService;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.database.ContentUris;
import com.rentavik.clinical.database.OfflineStore;
import com.rentavik.clinical.database.loaders.ContactSyncLoader;
import com.rentavik.clinical.viewlog.ContentViewLog;
import com.rentavik.clinical.viewlog.ViewLogBatch;
import com.rentavik.clinical.network.ApiResponseHandler;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.ItemListResponse;
import com.rentavik.clinical.network.response.ItemResponse;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.network.response.UserResponse;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.content.model2.ContentLabel;
import com.rentavik.clinical.sync.ContentProviderPreferences;
import com.rentavik.clinical.sync.Preferences;
import com.rentavik.clinical.util.AppLogger;
import com.rentavik.clinical.util.AppUtils;
import com.rentavik.clinical.util.NetworkUtils;

public class BackGroundService extends JobIntentService {

  /**
   * Sets stopRequested on any contact load in progress and clears its callback and the field, so
   * the loader no longer holds a route back into this service.
   */
  @Override public void onDestroy() {
    if(contactLoader!=null){
      contactLoader.stopRequested = true;
      contactLoader.callback = null;
      contactLoader = null;
    }
    super.onDestroy();
  }

  /**
   * Repository used by every sync call; it is assigned at the start of each onHandleWork, so the
   * helper methods depend on onHandleWork having run first.
   */
  private ApiResponseHandler syncManager;


  /**
   * Queues work under job id 1 for this service; callers put the job kind in the intent's "type"
   * extra, which onHandleWork reads.
   */
  public static void enqueue(Context context, Intent work) {
    ComponentName component = new ComponentName(context, BackGroundService.class);
    enqueueWork(context, component, 1, work);
  }

  @Override
  public final void onHandleWork( final Intent intent) {
    syncManager = DailyRoundApplication.getInstance().getLocalRepository();
    // Returning here for a missing user or no network leaves isbackgroundrunning untouched and
    // sends no bg_task_complete broadcast.
    if (((DailyRoundApplication) getApplicationContext()).getCurrentSession().userId == null)
      return;
    if (!NetworkUtils.isNetworkAvailable(this))
      return;

    // A missing type extra defaults to 1, the talk list job; a type with no matching case still
    // sets and clears the running flag and broadcasts completion.
    final int type = intent.getIntExtra("type", 1);
    AppLogger.debug("BackGroundService onHandleIntent "+type);

    ContentProviderPreferences.getInstance(this).put("isbackgroundrunning", true);
    switch (type) {
      case 8: {
        final Preferences prefs = ContentProviderPreferences.getInstance(this);
        // The clear flag defaults to true, so the first run wipes stored contacts and resets the
        // refresh timestamp to -1, which forces the full reload below.
        if (prefs.getBoolean("contacts_clear_flag", true)) {
          AppLogger.debug("Clearing contacts..");
          prefs.put("contacts_clear_flag", false);
          prefs.put("contactslastrefreshts", -1);
          getContentResolver().delete(ContentUris.ConUris.notifyOnUri, null,null);
        }
        final long now = System.currentTimeMillis();
        // Reloads when the last refresh is more than 30 days old: 30*24*60*60*1000 = 2,592,000,000
        // ms, which exceeds the int range, hence the long suffixes; with the timestamp at -1 the
        // sum is far below now, so the reload always runs.
        if((ContentProviderPreferences.getInstance(this).
            getLong("contactslastrefreshts", -1)+(30l*24l*60l*60l*1000l))<now){
          // Kept in a field so onDestroy can stop it.
          contactLoader = new ContactSyncLoader(this);
          contactLoader.callback = new ContactSyncLoader.Callback() {
            @Override public void onDone() {
              AppLogger.debug("Cont:Callback received");
              fetchContacts();

              // The timestamp is written only after the loader reports done and contacts are
              // fetched, so a load that never calls back leaves the old timestamp and triggers a
              // reload next time.
              prefs.put("contactslastrefreshts", System.currentTimeMillis());
            }
          };
          contactLoader.finishLoad();
          }
          else{
            // Inside the 30-day window only the server contact pages are fetched.
            fetchContacts();
          }
      }
        break;
      case 6:
        retryFailedRequests();

        break;
      // Replays failures, then refreshes page 0 of three talk lists in order: default, saved and
      // sent, each with a fresh request object.
      case 1: {
        retryFailedRequests();
        TalkListRequest request = new TalkListRequest();
        request.fetchPage(0);
        DailyRoundApplication.getInstance().getLocalRepository().handleTalkList(request, 0);
         request = new TalkListRequest();
        request.fetchSaved(0);
        DailyRoundApplication.getInstance().getLocalRepository().handleTalkList(request, 0);
        request = new TalkListRequest();
        request.fetchSent(0);
        DailyRoundApplication.getInstance().getLocalRepository().handleTalkList(request, 0);

      }
      break;
      // Same as type 1 without the retry and without the default list.
      case 2: {
        TalkListRequest request = new TalkListRequest();
        request.fetchSaved(0);
        DailyRoundApplication.getInstance().getLocalRepository().handleTalkList(request, 0);
         request = new TalkListRequest();
        request.fetchSent(0);
        DailyRoundApplication.getInstance().getLocalRepository().handleTalkList(request, 0);
      }
      break;
      // Folder job: retries, syncs folders, then pharma folders, optional offline files and
      // metrics, and finally uploads stored view logs.
      case 7: {
      retryFailedRequests();
        int limiter = 0;
        long c = 0;
        // Logging out or a failed page skips marking folders as synced and the metric log
        folderSync:
        {
          try {
            ItemResponse item;
            boolean hasMore = true;
            while (hasMore&&limiter<400) {
            if(ContentProviderPreferences.getInstance(this)
                .getBoolean("isloggingout", false)){
              break folderSync;
            }
            item = new ItemResponse();
            // Each call fills item with one page and returns a count that is summed into c; a
            // negative count signals a failed page.
            long tempC = syncManager.syncFoldersSince(item, 0);
            c+=tempC;
            if(tempC<0){
              break folderSync;
            }
            // An unsuccessful page stops paging even if loadMore is set.
            hasMore = item.success?(item.loadMore):false;
            limiter++;
          }
            // Reached only when paging ends normally; clears is_data_from_login on all folder
            // rows.
            ContentValues values = new ContentValues();
            values.put("is_data_from_login", 0);
            getContentResolver().update(ContentUris.FoldersUris.notifyOffUri, values, null, null);
          }
          catch (Throwable e){
            e.printStackTrace();
          }
          AppLogger.debug("FolderMetric:::"+c);
        }

        fetchFolders();
        //If user accepted to keep files offline, perform webcalls
      if (ContentProviderPreferences.getInstance(this).
            getBoolean("keep_files_offline", false)){
          syncFileMetrics();
          syncManager.clearOutdatedRounds();
            downloadFiles();
          syncManager.clearOutdatedPharma();
          PushReceiverService.cancelOngoingNotification(this);
      }
        ContentViewLog[] viewlogs = DailyRoundApplication.getInstance().
            getUserRepository().loadAllEntries();
        // Stored view logs are wrapped in a ViewLogBatch and sent through parseSettingsResponse as
        // the user field of a UserResponse; nothing is sent when none are stored.
        if (viewlogs.length > 0) {
          ViewLogBatch batch = new ViewLogBatch();
          batch.logs = viewlogs;
          UserResponse userResponse = new UserResponse();
          userResponse.user = batch;
          syncManager.parseSettingsResponse(userResponse, 0);
        }
        break;
      }
    }
    // Every case reaches this point once the user and network checks pass, so listeners get
    // bg_task_complete with the job type.
    ContentProviderPreferences.getInstance(this).put("isbackgroundrunning", false);
    Intent intent1 = new Intent("bg_task_complete");
    intent1.putExtra("task_id", type);
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(intent1);
  }
  /**
   * Pages pharma folders up to 400 times, stopping on logout, on a false result from
   * syncPharmaFolders, or when a page has no more data; is_data_from_login is cleared on pharma
   * folder rows only when paging ends without such a return or an exception.
   */
  private void fetchFolders() {
    int limiter = 0;
    try {
      ContentLabel response;
      boolean hasMore = true;
      while (hasMore&&limiter<400) {
        if(ContentProviderPreferences.getInstance(this)
            .getBoolean("isloggingout", false)){
          return;
        }
        response = new ContentLabel();

        if(!syncManager.syncPharmaFolders(response, 0)){
          return;
        }
        hasMore = response.success?(response.loadMore):false;
        limiter++;
      }
      ContentValues values = new ContentValues();
      values.put("is_data_from_login", 0);
      getContentResolver().update(ContentUris.PharmaFoldersUris.notifyOffUri, values, null, null);

    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Pages pharma files, sending a progress broadcast before each page and once at the end. Each
   * page rechecks the opt-in and logout; returning for those or for a failed page skips the final
   * progress broadcast, while an exception still reaches it.
   */
  private void downloadFiles() {
    ContentFlags response;
    final Preferences prefs = ContentProviderPreferences.getInstance(this);
  int limiter = 0;
    try {
      boolean hasMore = true;
      while (hasMore&&limiter<400) {
        sendProgress();
        boolean isLoggingOut =
            prefs.getBoolean("isloggingout", false);
        boolean downloadAgreed =
            prefs.getBoolean("keep_files_offline", false);
        if(!downloadAgreed) {
          AppLogger.debug("Files: User Declined to download files");
          return;
        }
        if(isLoggingOut){
          return;
        }
        response = new ContentFlags();

        boolean result = syncManager.syncPharmaFiles(response,0);
        if(!result){
          return;
        }
        hasMore = response.success?(response.loadMore):false;
        limiter++;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    sendProgress();
  }

  /**
   * Follows the same paging pattern as downloadFiles over bulk download metrics, summing returned
   * counts into c; a negative count ends the sync and skips both the final progress broadcast and
   * the FileMetric log.
   */
  private void syncFileMetrics() {
    SettingsResponse response;
    final Preferences prefs = ContentProviderPreferences.getInstance(this);
    int limiter = 0;
    long c = 0;
    try {
      boolean hasMore = true;
      while (hasMore&&limiter<400) {
        sendProgress();
        boolean isLoggingOut =
            prefs.getBoolean("isloggingout", false);
        boolean downloadAgreed =
            prefs.getBoolean("keep_files_offline", false);
        if(!downloadAgreed) {
          AppLogger.debug("Files: User Declined to download files");
          return;
        }
        if(isLoggingOut){
          return;
        }
        response = new SettingsResponse();
        long tempC = syncManager.syncBulkDownload(response, 0);
        c+=tempC;
        if(tempC<0){
          return;
        }
        hasMore = response.success?(response.loadMore):false;
        limiter++;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
    sendProgress();

    AppLogger.debug("FileMetric:::"+c);
  }

  /**
   * Broadcasts the user repository's ratio locally under the "progress" action; the int cast drops
   * any fractional part.
   */
  private void sendProgress() {
    Intent intent2 = new Intent("progress");
    intent2.putExtra("progress", (int) DailyRoundApplication.getInstance().
        getUserRepository().getRatio());
    LocalBroadcastManager.getInstance(this)
        .sendBroadcast(intent2);
  }


  /**
   * Pages contact data through processPharmaResponse, capped at 20 pages; logout breaks the loop,
   * and a false result or an exception ends it as well.
   */
  final void fetchContacts() {
    int limiter = 0;
    final Preferences prefs = ContentProviderPreferences.getInstance(this);
    try {
      ItemListResponse response;
      boolean hasMore = true;
      while (hasMore&&limiter<20) {
        if(prefs.getBoolean("isloggingout", false)){
          break;
        }
        response = new ItemListResponse();

        boolean result = syncManager.processPharmaResponse(response, 0);
        if(!result){
          return;
        }
        hasMore = response.success?(response.loadMore):false;
        limiter++;
      }
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  /**
   * Replays each row of the network retry table. The type column selects how the request column is
   * decoded and which repository call resends it. For types 1, 2, 6 and 7 a row is deleted when
   * the response succeeded or returned a non-empty error, so rows with neither stay queued for the
   * next run. An exception on one row is logged and the next row is tried.
   */
  private void retryFailedRequests(){
    Cursor cursor = getContentResolver().
        query(ContentUris.NetworkRetryUris.notifyOnUri, new String[] { "rowid", "*" }, null,
            null, null);
    if (cursor != null) {
      if (cursor.moveToFirst()) {
        do {
          try {
            AppLogger.debug("RETRY SERVER count"
                + cursor.getCount());
            int requestType = cursor.getInt(cursor.getColumnIndex("type"));
            if(requestType==1) {
              FeedResponse response = (FeedResponse)
                  AppUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
              syncManager.processResult(response, 10);
              if (response.success||
                  (response.error != null&&response.error.length()!=0)) {
                // Type 1 rows are deleted by rounds_id and type, which removes every queued type 1
                // row for the same rounds_id, not only the current one.
                int delete = getContentResolver().
                    delete(ContentUris.NetworkRetryUris.notifyOnUri,
                        "rounds_id = ? AND type = ? ",
                        new String[] { cursor.getString(cursor.getColumnIndex("rounds_id"))
                            , "" + cursor.getInt(cursor.getColumnIndex("type")) });
                AppLogger.debug("RETRY SERVER delete count "
                    + delete);
              }

            }
            else if(requestType==2) {
              AppLogger.debug("CREATE ROUND RETRY");
              LegacyProfileResponse response = (LegacyProfileResponse)
                  AppUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
              syncManager.processFlagResponse(response, 10);

              if (response.success||
                  (response.error != null&&response.error.length()!=0)) {
                getContentResolver().
                    delete(ContentUris.NetworkRetryUris.notifyOnUri,
                        "rowid = ? ",
                        new String[] { cursor.getString(cursor.getColumnIndex("rowid")) });
              }

            }
            else if(requestType==7) {
              AppLogger.debug("UPLOAD IMAGE RETRY");
              LegacyProfileResponse response = (LegacyProfileResponse)
                  AppUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
              syncManager.processFolderUpdate(response, 10);
              AppLogger.debug("RESPOSNE "+response.success+" : "+ response.error);
              if (response.success||
                  (response.error != null&&response.error.length()!=0)) {
                // For image uploads the response is also stored with writeKey before the row is
                // removed.
                DailyRoundApplication.getInstance().
                    getUserRepository().writeKey(response);
                int delete = getContentResolver().
                    delete(ContentUris.NetworkRetryUris.notifyOnUri,
                        "rowid = ? ",
                        new String[] { cursor.getString(cursor.getColumnIndex("rowid")) });
                AppLogger.debug("RETRY SERVER delete count "
                    + delete);
              }
            }
            else if(requestType ==6) {
              ProfileUpdateRequest response = (ProfileUpdateRequest)
                  AppUtils.deserialize(cursor.getBlob(cursor.getColumnIndex("request")));
              syncManager.processProfileUpdate(response, 10);
              if (response.success||
                  (response.error != null&&response.error.length()!=0)) {
                int delete = getContentResolver().
                    delete(ContentUris.NetworkRetryUris.notifyOnUri,
                        "rowid = ? ",
                        new String[] { cursor.getString(cursor.getColumnIndex("rowid")) });
                AppLogger.debug("RETRY SERVER delete count "
                    + delete);
              }

            }
            else if (requestType == 9) {
              // Type 9 stores JSON text rather than a serialized blob, and its row is not deleted
              // in this method; a successful upload is passed to OfflineStore.onUploaded instead.
              final ThumbnailUploadRequest request = ThumbnailUploadRequest
                  .fromJson(cursor.getString(cursor.getColumnIndex("request")));
              if(DailyRoundApplication.getInstance().getLocalRepository().handleThumbnailUpload(request).isSuccess()){
                OfflineStore.getInstance(this).onUploaded(request);
              }
            }
          }
          catch (Exception e){
            e.printStackTrace();
          }
        }
        while (cursor.moveToNext());
      }
      cursor.close();
    }
  }

  /**
   * Set when a contact reload starts; onDestroy uses it to stop that load.
   */
  private ContactSyncLoader contactLoader;
}
