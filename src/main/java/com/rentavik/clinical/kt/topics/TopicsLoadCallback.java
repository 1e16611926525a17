/*
 * Handles the result of a topic load for ChooserViewModel. It always clears loading first. On
 * success it flattens the items of every group in itemsByGroup into one list and maps each
 * Credential to a ChooserTopic, marking it selected when its name appears in response.groups. The
 * resulting array replaces topics. On failure, the view model's resolver turns the response into
 * text for errorMessage. It returns Unit to satisfy Function1.
 */
package com.rentavik.clinical.kt.topics;

import androidx.lifecycle.MutableLiveData;

import com.rentavik.clinical.kt.config.StringResolver;
import com.rentavik.clinical.network.ApiResponse;
import com.rentavik.clinical.network.response.CommentListResponse;
import com.rentavik.clinical.profile.Credential;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class TopicsLoadCallback extends Lambda implements Function1 {

    final ChooserViewModel viewModel;

    @Override
    public final Object invoke(Object result) {
        CommentListResponse response = (CommentListResponse)result;
        // A null result throws here, before any LiveData is touched.
        Intrinsics.checkParameterIsNotNull(response, "it");

        MutableLiveData loading = viewModel.loading;
        Boolean loadingValue = false;
        // Loading is cleared on both success and failure.
        loading.setValue(loadingValue);
        if (response.success) {
            ArrayList topicList = new ArrayList();
            HashMap groupedItems = response.itemsByGroup;
            Collection collection;
            Iterator itemIterator;
            // A null itemsByGroup gives an empty topic array, not an error.
            if (groupedItems != null) {
                Set entries = groupedItems.entrySet();
                if (entries != null) {
                    Iterable entryIterable = (Iterable)entries;
                    collection = (Collection)(new ArrayList());
                    Iterator entryIterator = entryIterable.iterator();

                    while(entryIterator.hasNext()) {
                        Map.Entry entry = (Map.Entry) entryIterator.next();
                        // Group keys are ignored, and values are appended in HashMap iteration
                        // order, which is not fixed, so topic order may differ between loads; an
                        // item listed in two groups appears twice.
                        CollectionsKt.addAll(collection, (Iterable) entry.getValue());
                    }

                    itemIterator = ((List)collection).iterator();

                    while(itemIterator.hasNext()) {
                        Credential item = (Credential) itemIterator.next();
                        ArrayList groups = response.groups;
                        boolean isSelected;
                        if (groups != null) {
                            // Selection matches item.name against the groups list; for example,
                            // groups [a] marks only items named a. With no groups list, nothing is
                            // selected.
                            isSelected = groups.contains(item.name);
                        } else {
                            isSelected = false;
                        }

                        // name becomes topicId, issuer becomes the title and licenseNumber becomes
                        // the description.
                        topicList.add(new ChooserTopic(item.name, item.issuer, item.licenseNumber, isSelected));
                    }
                }
            }

            MutableLiveData topics = viewModel.topics;
            collection = (Collection)topicList;
            ChooserTopic[] topicArray = new ChooserTopic[collection.size()];
            // setValue needs the main thread, so invoke must be called there.
            topics.setValue(topicList.toArray(topicArray));
        } else {
            StringResolver resolver = ChooserViewModel.access$getResourceProvider$p(viewModel);
            MutableLiveData errorMessage = viewModel.errorMessage;
            ApiResponse apiResponse = (ApiResponse)response;
            String message = resolver.resolve(apiResponse);
            errorMessage.setValue(message);
        }

        return Unit.INSTANCE;
    }

    public TopicsLoadCallback(ChooserViewModel viewModel) {
        // Arity 1, matching the single response argument of Function1.
        super(1);

        this.viewModel = viewModel;
    }
}
