/*
 * Declares the network operations the app sends to its backend, each taking a request or response
 * model and delivering the outcome through a callback. Every method returns void, so results and
 * errors reach the caller only through the ResultCallback or ItemCallback it passes. Most
 * operations are overloads of submit, and Java picks among them by the argument's compile-time
 * type, so changing a variable's declared type can route a call to a different overload.
 * ComponentHolder.getComponent hands out the application's implementation of this interface.
 */
package com.rentavik.clinical.sync;

import com.rentavik.clinical.callbacks.ResultCallback;
import com.rentavik.clinical.content.callback.ItemCallback;
import com.rentavik.clinical.content.model2.ContentFlags;
import com.rentavik.clinical.content.model2.ContentLabel;
import com.rentavik.clinical.content.model2.ContentNode;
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
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.ExtendedApiResponse;
import com.rentavik.clinical.model.ApiResult;
import com.rentavik.clinical.article.Chapter;
import com.rentavik.clinical.pharma.Monograph;

public interface ClinicalService {

    /**
     * The callback type need not match the request type: flags go in and a Monograph comes back,
     * while fetch with the same ContentFlags argument reports ContentFlags.
     */
    void submit(final ContentFlags request, final ResultCallback<Monograph> callback);

    void submit(final ContentLabel request, final ResultCallback<ContentLabel> callback);

    void submit(final TalkResponse request, final ResultCallback<TalkResponse> callback);

    void submit(final AttachmentResponse request, final ResultCallback<AttachmentResponse> callback);

    void submit(final FeedResponse request, final ResultCallback<FeedResponse> callback);

    void submit(final FollowResponse request, final ResultCallback<FollowResponse> callback);

    void submit(final TagListResponse request, final ResultCallback<TagListResponse> callback);

    /**
     * Takes no callback, so the caller receives neither the outcome nor any failure of this
     * request.
     */
    void submit(final EmptyResponse request);

    /**
     * A SettingsResponse submitted here reports a Chapter, unlike fetch(SettingsResponse), which
     * reports a SettingsResponse.
     */
    void submit(final SettingsResponse request, final ResultCallback<Chapter> callback);

    void submit(final ItemResponse request, final ResultCallback<ItemResponse> callback);

    void submit(final LocationSyncRequest request, final ResultCallback<LocationSyncRequest> callback);

    void submit(final LegacyProfileResponse request, final ResultCallback<LegacyProfileResponse> callback);

    void submit(final BadgeResponse request, final ResultCallback<BadgeResponse> callback);

    void submit(final ProfileUpdateRequest request, final ResultCallback<ProfileUpdateRequest> callback);

    void submit(final CommentListResponse request, final ResultCallback<CommentListResponse> callback);

    void submit(final LocationResponse request, final ResultCallback<LocationResponse> callback);

    <T extends ApiResponse> void submit(final T request, final ResultCallback<T> callback);

    void submit(final ExtendedApiResponse request, final ResultCallback<ExtendedApiResponse> callback);

    void submitNamed(String name, ProfileUpdateRequest request,
                     ResultCallback<ProfileUpdateRequest> callback);

    /**
     * Each single talk and compose request (answer, list, create, notification, favourite, thank)
     * reports a shared ApiResult instead of echoing its own request type.
     */
    void submit(AnswerRequest request, ResultCallback<ApiResult> callback);

    void submit(TalkListRequest request, ResultCallback<ApiResult> callback);

    /**
     * Takes a whole array of thumbnail uploads and reports through an ItemCallback rather than a
     * ResultCallback.
     */
    void submitBatch(ThumbnailUploadRequest[] list, ItemCallback callback);

    void submit(CreateTalkRequest request, ResultCallback<ApiResult> callback);

    void fetch(ContentFlags flags, ResultCallback<ContentFlags> resultCallback);

    void submit(NotificationRequest request, ResultCallback<ApiResult> callback);

    void fetch(TalkResponse request, ResultCallback<TalkResponse> resultCallback);

    void submit(FavouriteRequest request, ResultCallback<ApiResult> callback);

    /**
     * Takes a ContentNode tree rather than a request model and reports a ContentNode back.
     */
    void submit(ContentNode tree, ResultCallback<ContentNode> callback);

    void fetch(FeedResponse request, ResultCallback<FeedResponse> resultCallback);

    void fetch(SettingsResponse request, ResultCallback<SettingsResponse> resultCallback);

    void fetch(ProfileUpdateRequest request, ResultCallback<ProfileUpdateRequest> resultCallback);

    void submit(ThankRequest request, ResultCallback<ApiResult> callback);

    void update(TalkResponse request, ResultCallback<TalkResponse> resultCallback);

    /**
     * From here, update, forgotPassword, signUp, login and resetPassword each take a
     * ProfileUpdateRequest and report one back, while checkStatus reduces its outcome to a
     * Boolean.
     */
    void update(ProfileUpdateRequest request, ResultCallback<ProfileUpdateRequest> resultCallback);

    void forgotPassword(ProfileUpdateRequest request, ResultCallback<ProfileUpdateRequest> resultCallback);

    void signUp(ProfileUpdateRequest request, ResultCallback<ProfileUpdateRequest> resultCallback);

    void login(ProfileUpdateRequest profile, ResultCallback<ProfileUpdateRequest> submitResultCallback);

    void checkStatus(ProfileUpdateRequest request, ResultCallback<Boolean> resultCallback);

    void resetPassword(ProfileUpdateRequest request, ResultCallback<ProfileUpdateRequest> resultCallback);
}
