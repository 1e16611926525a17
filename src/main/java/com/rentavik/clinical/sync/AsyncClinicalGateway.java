/*
 * Runs each ClinicalService operation off the main thread and hands the outcome back on the
 * application's main Handler. Most methods give the caller's response object to one
 * ApiResponseHandler method on a new Thread, which fills it in place; they then mark it visible
 * and post an EntityCallbackTask that passes that same object to the callback. The talk and
 * compose requests instead deliver the ApiResult the handler returns, through RecordCallbackTask.
 * Two content methods parse the returned JSON, store an entry through the user repository and
 * deliver the parsed model. A null ResultCallback is allowed everywhere: the posted work then does
 * nothing.
 */
package com.rentavik.clinical.sync;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import com.rentavik.clinical.DailyRoundApplication;
import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.ContentEntry;
import com.rentavik.clinical.tree.ContentTreeNode;
import com.rentavik.clinical.profile.Credential;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.pharma.Monograph;
import com.rentavik.clinical.network.ApiRequests;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.ApiResponseHandler;
import com.rentavik.clinical.network.ApiResponseParser;
import com.rentavik.clinical.network.ExtendedApiResponse;
import com.rentavik.clinical.network.request.talk.AnswerRequest;
import com.rentavik.clinical.network.request.talk.FavouriteRequest;
import com.rentavik.clinical.network.request.talk.NotificationRequest;
import com.rentavik.clinical.network.request.talk.TalkListRequest;
import com.rentavik.clinical.network.request.talk.ThankRequest;
import com.rentavik.clinical.network.request.compose.CreateTalkRequest;
import com.rentavik.clinical.network.request.compose.ThumbnailUploadRequest;
import com.rentavik.clinical.network.response.AttachmentResponse;
import com.rentavik.clinical.network.response.BadgeResponse;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.clinical.network.response.EmptyResponse;
import com.rentavik.clinical.network.response.FeedResponse;
import com.rentavik.clinical.network.response.FollowResponse;
import com.rentavik.clinical.network.response.ItemResponse;
import com.rentavik.clinical.network.response.LegacyProfileResponse;
import com.rentavik.clinical.network.response.LocationResponse;
import com.rentavik.clinical.network.response.LocationSyncRequest;
import com.rentavik.clinical.network.response.ProfileUpdateRequest;
import com.rentavik.clinical.network.response.SettingsResponse;
import com.rentavik.clinical.network.response.TagListResponse;
import com.rentavik.clinical.network.response.TalkResponse;
import com.rentavik.clinical.content.callback.ItemCallback;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.content.model2.ContentLabel;
import com.rentavik.clinical.content.model2.ContentNode;
import com.rentavik.clinical.util.AppLogger;

import java.util.ArrayList;
import java.util.Map;

public final class AsyncClinicalGateway implements ClinicalService {
    /**
     * Used only by the two content-parsing submits to reach the main Handler; its
     * getApplicationContext() must return a DailyRoundApplication, or the cast there throws on the
     * worker thread and no callback is posted.
     */
    Context context;
    /**
     * Performs the network and parsing work for nearly every method; resetPassword, submitNamed
     * and the LocationSyncRequest submit also read its context and repository fields directly.
     */
    ApiResponseHandler repository;

    /**
     * Built by GatewayFactory from injected providers; both references are stored as given, with
     * no null check.
     */
    public AsyncClinicalGateway(Context context, ApiResponseHandler apiResponseHandler) {
        this.context = context;
        this.repository = apiResponseHandler;
    }

    /**
     * Every submit/fetch/update/forgotPassword/signUp/login method follows this shape: a blocking
     * call, then visible = true, then a post. Every call starts a new thread, so two calls on the
     * same object can overlap.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        // The response object is both input and output: the handler writes its fields on this
        // worker thread, and the callback later reads them on the main thread.
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // If this call throws, the thread ends before the post, so the callback is never
                // called. Only resetPassword, submitNamed and the LocationSyncRequest submit
                // catch exceptions themselves.
                AsyncClinicalGateway.this.repository.processDownloadResponse(profileUpdateRequest, 0);
                // Setting visible before the post means the callback already sees it true; the
                // handoff through Handler.post orders the worker's writes before the main thread
                // runs the task.
                profileUpdateRequest.visible = true;
                // EntityCallbackTask skips the callback when resultCallback is null, so passing
                // null turns the call into fire-and-forget.
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * Like several methods here it takes a ProfileUpdateRequest, so the method name, not the
     * argument type, picks the handler call; this one uses registerGcmToken.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void fetch(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.registerGcmToken(profileUpdateRequest, 0);
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * submit and fetch both take a FeedResponse but route to processResult and processStatusResult
     * respectively; each delivers the same instance it was given.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final FeedResponse feedResponse, final ResultCallback<FeedResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processResult(feedResponse, 0);
                feedResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, feedResponse));
            }
        }).start();
    }

    /**
     * Status variant for FeedResponse; the callback receives the instance processStatusResult
     * filled.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void fetch(final FeedResponse feedResponse, final ResultCallback<FeedResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processStatusResult(feedResponse, 0);
                feedResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, feedResponse));
            }
        }).start();
    }

    /**
     * BadgeResponse is processed by parseItemsResponse, and the same BadgeResponse goes to the
     * callback.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final BadgeResponse badgeResponse, final ResultCallback<BadgeResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseItemsResponse(badgeResponse, 0);
                badgeResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, badgeResponse));
            }
        }).start();
    }

    /**
     * LegacyProfileResponse goes through loadSyncState before being delivered back to the caller
     * unchanged in identity.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final LegacyProfileResponse legacyProfileResponse, final ResultCallback<LegacyProfileResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.loadSyncState(legacyProfileResponse, 0);
                legacyProfileResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, legacyProfileResponse));
            }
        }).start();
    }

    /**
     * update on a ProfileUpdateRequest routes to processProfileUpdate, separate from the submit
     * and fetch handler calls for the same type.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void update(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processProfileUpdate(profileUpdateRequest, 0);
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * ExtendedApiResponse is handled by processUploadResponse; the callback gets the object it
     * filled.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ExtendedApiResponse extendedApiResponse, final ResultCallback<ExtendedApiResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processUploadResponse(extendedApiResponse, 0);
                extendedApiResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, extendedApiResponse));
            }
        }).start();
    }

    /**
     * forgotPassword, signUp and login call handler methods that take only the request, with no
     * second argument.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void forgotPassword(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processSilentResponse(profileUpdateRequest);
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * Sign-up path through processSilentBodyResponse; success or failure has to be read from the
     * request by the callback.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void signUp(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processSilentBodyResponse(profileUpdateRequest);
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * Login path through processLoggedResponse; the callback receives the same
     * ProfileUpdateRequest.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void login(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processLoggedResponse(profileUpdateRequest);
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * submit, fetch and update all take a TalkResponse and call parseFoldersResponse,
     * parseItemResponse and processTokenResponse respectively.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final TalkResponse talkResponse, final ResultCallback<TalkResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseFoldersResponse(talkResponse, 0);
                talkResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, talkResponse));
            }
        }).start();
    }

    /**
     * Fetch variant for TalkResponse through parseItemResponse.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void fetch(final TalkResponse talkResponse, final ResultCallback<TalkResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseItemResponse(talkResponse, 0);
                talkResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, talkResponse));
            }
        }).start();
    }

    /**
     * LocationResponse is filled by processOfflineResponse; it is a different type from
     * LocationSyncRequest, which has its own submit further down.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final LocationResponse locationResponse, final ResultCallback<LocationResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processOfflineResponse(locationResponse, 0);
                locationResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, locationResponse));
            }
        }).start();
    }

    /**
     * The only shape method without a callback parameter.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final EmptyResponse emptyResponse) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processBooleanResponse(emptyResponse);
                emptyResponse.visible = true;
                // The task gets a null callback, so its run does nothing; no one is notified when
                // this request finishes.
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, null, emptyResponse));
            }
        }).start();
    }

    /**
     * CommentListResponse holds both a flat items list and itemsByGroup, a map of group key to
     * Credential lists.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final CommentListResponse commentListResponse, final ResultCallback<CommentListResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseNotificationsResponse(commentListResponse, 0);
                // The flat list is replaced only when hasMore is true; otherwise items keeps
                // whatever parseNotificationsResponse left in it.
                if (commentListResponse.hasMore) {
                    // Rebuild the flat item list from the grouped items
                    commentListResponse.items.clear();
                    // Groups are concatenated in the map's iteration order: groups A=[x,y] and
                    // B=[z] give items [x,y,z] when the map yields A first, and an empty map
                    // leaves items empty.
                    for (Map.Entry<String, ArrayList<Credential>> entry : commentListResponse.itemsByGroup.entrySet()) {
                        commentListResponse.items.addAll(entry.getValue());
                    }
                }
                commentListResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, commentListResponse));
            }
        }).start();
    }

    /**
     * TalkResponse update path through processTokenResponse.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void update(final TalkResponse talkResponse, final ResultCallback<TalkResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processTokenResponse(talkResponse, 0);
                talkResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, talkResponse));
            }
        }).start();
    }

    /**
     * ItemResponse is handled by syncFoldersSince, and that same object is delivered.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ItemResponse itemResponse, final ResultCallback<ItemResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.syncFoldersSince(itemResponse, 0);
                itemResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, itemResponse));
            }
        }).start();
    }

    /**
     * Here the callback receives a parsed Chapter, not the SettingsResponse: null when the request
     * failed, parsing threw, or parsing returned null.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final SettingsResponse settingsResponse, final ResultCallback<Chapter> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // The main Handler is taken through the stored context, so that context must
                // belong to a DailyRoundApplication.
                Handler handler = ((DailyRoundApplication) AsyncClinicalGateway.this.context.getApplicationContext()).mainHandler;
                AsyncClinicalGateway.this.repository.processCacheResponse(settingsResponse, 0);
                Chapter chapter = null;
                // success is read after processCacheResponse has run; when it is false nothing is
                // parsed or stored and chapter stays null.
                if (settingsResponse.success) {
                    try {
                        // Any parse exception is printed and swallowed, leaving chapter null, so
                        // nothing is stored and the callback gets null.
                        chapter = ApiResponseParser.parseSingleComment(settingsResponse.json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (chapter != null) {
                        // The Chapter is copied field by field into a ContentEntry for local
                        // storage: chapterId becomes id, description becomes introduction, dirty
                        // becomes updated.
                        ContentEntry entry = new ContentEntry();
                        entry.title = chapter.title;
                        entry.subTitle = chapter.subTitle;
                        entry.id = chapter.chapterId;
                        entry.parentId = chapter.parentId;
                        entry.publishedStatus = chapter.publishedStatus;
                        entry.introduction = chapter.description;
                        entry.setDataType(chapter.getDataType());
                        entry.updated = chapter.dirty;
                        entry.lastUpdated = chapter.lastUpdated;
                        entry.thumbWidth = chapter.thumbnailWidth;
                        entry.thumbHeight = chapter.thumbnailHeight;
                        // The insert runs on the worker thread before the post, so the entry is
                        // already stored when the callback receives the chapter.
                        DailyRoundApplication.getInstance().getUserRepository().insertItems(new ContentEntry[]{entry}, false);
                    }
                }
                // A final copy is needed because the anonymous Runnable can capture only
                // effectively final locals, and chapter is reassigned above.
                final Chapter chapter2 = chapter;
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        // Unlike the shape methods, visible is set here on the main thread,
                        // immediately before the callback.
                        settingsResponse.visible = true;
                        if (resultCallback != null) {
                            resultCallback.onResult(chapter2);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * fetch on a SettingsResponse runs processUpdateResponse and delivers the SettingsResponse
     * itself rather than a Chapter.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void fetch(final SettingsResponse settingsResponse, final ResultCallback<SettingsResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processUpdateResponse(settingsResponse, 0);
                settingsResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, settingsResponse));
            }
        }).start();
    }

    /**
     * Overloads are chosen by the argument's compile-time type, so a FeedResponse held in an
     * ApiResponse variable lands here and goes through processSaveResponse instead of
     * processResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final <T extends ApiResponse> void submit(final T apiResponse, final ResultCallback<T> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processSaveResponse(apiResponse);
                apiResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, apiResponse));
            }
        }).start();
    }

    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final TagListResponse tagListResponse, final ResultCallback<TagListResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processDetailResponse(tagListResponse, 0);
                tagListResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, tagListResponse));
            }
        }).start();
    }

    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final FollowResponse followResponse, final ResultCallback<FollowResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processTagsResponse(followResponse, 0);
                followResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, followResponse));
            }
        }).start();
    }

    /**
     * Does not set visible; the callback receives only the boolean from checkResponseFlag, boxed
     * to Boolean.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void checkStatus(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<Boolean> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                // Declared final so the inner Runnable can capture it.
                final boolean checkResponseFlag = AsyncClinicalGateway.this.repository.checkResponseFlag(profileUpdateRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        if (resultCallback != null) {
                            resultCallback.onResult(checkResponseFlag);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * ContentLabel is handled by syncPharmaFolders and returned to the callback as the same
     * object.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ContentLabel contentLabel, final ResultCallback<ContentLabel> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.syncPharmaFolders(contentLabel, 0);
                contentLabel.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, contentLabel));
            }
        }).start();
    }

    /**
     * Monograph counterpart of the SettingsResponse submit: parse, store as a ContentTreeNode,
     * then deliver the Monograph or null. contentFlags.visible is left as it was.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ContentFlags contentFlags, final ResultCallback<Monograph> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                Monograph monograph = null;
                // The Handler is read before the network call, through the same
                // DailyRoundApplication cast as the Chapter path.
                Handler handler = ((DailyRoundApplication) AsyncClinicalGateway.this.context.getApplicationContext()).mainHandler;
                AsyncClinicalGateway.this.repository.processMonographResponse(contentFlags, 0);
                if (contentFlags.success) {
                    try {
                        // A thrown exception is printed and leaves monograph null, so nothing is
                        // stored and the callback gets null.
                        monograph = ApiResponseParser.parseSingleItem(contentFlags.json);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (monograph != null) {
                        ContentTreeNode node = new ContentTreeNode();
                        node.title = monograph.title;
                        node.subTitle = monograph.subTitle;
                        node.id = monograph.monographId;
                        node.parentId = monograph.parentId;
                        node.publishedStatus = monograph.publishedStatus;
                        node.introduction = monograph.description;
                        // Unlike the Chapter path, the data type is a constant rather than read
                        // from the model.
                        node.setDataType(1);
                        node.updated = monograph.dirty;
                        node.lastUpdated = monograph.lastUpdated;
                        node.thumbWidth = monograph.thumbnailWidth;
                        node.thumbHeight = monograph.thumbnailHeight;
                        // Stored before the post, so the node exists locally when the callback
                        // runs.
                        DailyRoundApplication.getInstance().getUserRepository().insertItems(new ContentTreeNode[]{node}, false);
                    }
                }
                final Monograph monograph2 = monograph;
                handler.post(new Runnable() {
                    @Override // java.lang.Runnable
                    public final void run() {
                        if (resultCallback != null) {
                            resultCallback.onResult(monograph2);
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * fetch on ContentFlags goes through processPharmaUpdate and, unlike submit, delivers the
     * ContentFlags object and sets visible.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void fetch(final ContentFlags contentFlags, final ResultCallback<ContentFlags> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.processPharmaUpdate(contentFlags, 0);
                contentFlags.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, contentFlags));
            }
        }).start();
    }

    /**
     * ContentNode is handled by parseDrugsResponse and returned as the same object.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ContentNode contentNode, final ResultCallback<ContentNode> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseDrugsResponse(contentNode, 0);
                contentNode.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, contentNode));
            }
        }).start();
    }

    /**
     * AttachmentResponse is handled by parseRoundOptionsResponse and returned as the same object.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final AttachmentResponse attachmentResponse, final ResultCallback<AttachmentResponse> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                AsyncClinicalGateway.this.repository.parseRoundOptionsResponse(attachmentResponse, 0);
                attachmentResponse.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, attachmentResponse));
            }
        }).start();
    }

    /**
     * The TalkList, Thank, Favourite, CreateTalk, Notification and Answer submits each post the
     * ApiResult their handler returns; none of them sets visible on the request.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final TalkListRequest talkListRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleTalkList(talkListRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * ThankRequest goes through handleThank; the callback sees only its ApiResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final ThankRequest thankRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleThank(thankRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * FavouriteRequest goes through handleFavourite; the callback sees only its ApiResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final FavouriteRequest favouriteRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleFavourite(favouriteRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * CreateTalkRequest goes through handleCreateTalk; the callback sees only its ApiResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final CreateTalkRequest createTalkRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleCreateTalk(createTalkRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * NotificationRequest goes through handleNotifications; the callback sees only its ApiResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final NotificationRequest notificationRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleNotifications(notificationRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * AnswerRequest goes through handleAnswer; the callback sees only its ApiResult.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final AnswerRequest answerRequest, final ResultCallback<ApiResult> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResult result = AsyncClinicalGateway.this.repository.handleAnswer(answerRequest, 0);
                DailyRoundApplication.getInstance().mainHandler.post(new RecordCallbackTask(AsyncClinicalGateway.this, resultCallback, result));
            }
        }).start();
    }

    /**
     * Uploads the thumbnails one after another on an AsyncTask and reports each result as it
     * completes. AsyncTask requires execute to be called on the main thread. itemCallback must not
     * be null, because deliver is called on it directly.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submitBatch(final ThumbnailUploadRequest[] thumbnailUploadRequestArr, final ItemCallback itemCallback) {
        new AsyncTask<ThumbnailUploadRequest, Object, Void>() {
            @Override // android.os.AsyncTask
            protected final void onProgressUpdate(Object... values) {
                // values arrive in the order publishProgress passed them: index, total, result.
                int intValue = ((Integer) values[0]).intValue();
                int intValue2 = (Integer) values[1];
                // onProgressUpdate runs on the main thread, and deliver gets the total and the
                // result; for three requests it is called with (3, r0), (3, r1), (3, r2), in array
                // order.
                itemCallback.deliver(intValue2, (ApiResult) values[2]);
            }

            @Override // android.os.AsyncTask
            protected final Void doInBackground(ThumbnailUploadRequest... thumbnailUploadRequestArr2) {
                ThumbnailUploadRequest[] thumbnailUploadRequestArr3 = thumbnailUploadRequestArr2;
                // Sequential loop: an exception from one upload ends the loop and the task, so
                // later thumbnails are not sent and no further progress is reported.
                for (int i = 0; i < thumbnailUploadRequestArr3.length; i++) {
                    // i and the length are boxed to Integer so they fit the Object progress type
                    // alongside the ApiResult.
                    publishProgress(i, thumbnailUploadRequestArr3.length, AsyncClinicalGateway.this.repository.handleThumbnailUpload(thumbnailUploadRequestArr3[i]));
                }
                return null;
            }
        }.execute(thumbnailUploadRequestArr);
    }

    /**
     * Skips the handler's processing methods: it calls ApiRequests.resetPassword with the
     * handler's context and stores the request through updateTask only on success. Failures are
     * caught here, so the callback still runs after an error.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void resetPassword(final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResponseHandler apiResponseHandler = AsyncClinicalGateway.this.repository;
                ProfileUpdateRequest profileUpdateRequest2 = profileUpdateRequest;
                try {
                    ApiRequests.resetPassword(apiResponseHandler.context, profileUpdateRequest2);
                    // Both success and a non-null json are required before storing; a success with
                    // no body is delivered without being saved.
                    if (profileUpdateRequest2.success && profileUpdateRequest2.json != null) {
                        apiResponseHandler.repository.updateTask(profileUpdateRequest2);
                    }
                } catch (Exception e) {
                    // handleError gets the request and the exception before the post, so whatever
                    // it sets on the request is visible to the callback.
                    ApiResponseHandler.handleError(profileUpdateRequest2, e);
                    e.printStackTrace();
                }
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * Same structure as resetPassword, but the string goes to ApiRequests.exchangeToken together
     * with the request, and the error is also logged under the API tag.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submitNamed(final String str, final ProfileUpdateRequest profileUpdateRequest, final ResultCallback<ProfileUpdateRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResponseHandler apiResponseHandler = AsyncClinicalGateway.this.repository;
                String str2 = str;
                ProfileUpdateRequest profileUpdateRequest2 = profileUpdateRequest;
                try {
                    ApiRequests.exchangeToken(apiResponseHandler.context, str2, profileUpdateRequest2);
                    if (profileUpdateRequest2.success && profileUpdateRequest2.json != null) {
                        apiResponseHandler.repository.updateTask(profileUpdateRequest2);
                    }
                } catch (Exception e) {
                    // getMessage may be null; it is passed to the logger as is.
                    AppLogger.errorTagged("API", e.getMessage());
                    ApiResponseHandler.handleError(profileUpdateRequest2, e);
                    e.printStackTrace();
                }
                profileUpdateRequest.visible = true;
                DailyRoundApplication.getInstance().mainHandler.post(new EntityCallbackTask(AsyncClinicalGateway.this, resultCallback, profileUpdateRequest));
            }
        }).start();
    }

    /**
     * Calls only ApiRequests.fetchLocation: no handler processing, no handleError and no visible
     * flag. The request is posted to the callback whether or not the call threw.
     */
    @Override // com.rentavik.clinical.sync.ClinicalService
    public final void submit(final LocationSyncRequest locationSyncRequest, final ResultCallback<LocationSyncRequest> resultCallback) {
        new Thread(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                ApiResponseHandler apiResponseHandler = AsyncClinicalGateway.this.repository;
                LocationSyncRequest locationSyncRequest2 = locationSyncRequest;
                try {
                    ApiRequests.fetchLocation(apiResponseHandler.context, locationSyncRequest2);
                } catch (Exception e) {
                    AppLogger.errorTagged("API", e.getMessage());
                    e.printStackTrace();
                }
                // ObjectCallbackTask accepts any Object, which fits the request passed here.
                DailyRoundApplication.getInstance().mainHandler.post(new ObjectCallbackTask(AsyncClinicalGateway.this, resultCallback, locationSyncRequest));
            }
        }).start();
    }
}
