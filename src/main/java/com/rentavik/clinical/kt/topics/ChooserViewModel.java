/*
 * Holds the state a topic chooser observes: a loading flag, an error message, the current topic
 * array, and subtitle and header text. TopicsLoadCallback writes loading, topics and errorMessage
 * after a load. It reaches the private resolver through the static accessor to turn a failed
 * response into a message.
 */
package com.rentavik.clinical.kt.topics;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.rentavik.clinical.kt.config.StringResolver;

import kotlin.jvm.internal.Intrinsics;

public final class ChooserViewModel extends ViewModel {

    public final MutableLiveData<Boolean> loading;
    public final MutableLiveData<String> errorMessage;
    public final MutableLiveData<ChooserTopic[]> topics;
    public final MutableLiveData<String> subtitle;
    public final MutableLiveData<String> header;
    public final TopicRepository repository;
    /**
     * Set only in the constructor, to true, and final afterwards.
     */
    private final boolean initialLoad;
    /**
     * Final and always -1 once constructed.
     */
    public final int selectedIndex;
    private final StringResolver resourceProvider;

    /**
     * Static accessor that lets TopicsLoadCallback read the private resolver.
     */
    public static final StringResolver access$getResourceProvider$p(ChooserViewModel viewModel) {
        return viewModel.resourceProvider;
    }

    public ChooserViewModel(TopicRepository repository, StringResolver resourceDatProvider) {
        Intrinsics.checkParameterIsNotNull(repository, "repository");
        Intrinsics.checkParameterIsNotNull(resourceDatProvider, "resourceDatProvider");
        this.repository = repository;
        this.resourceProvider = resourceDatProvider;
        this.initialLoad = true;
        this.selectedIndex = -1;
        // Each LiveData starts with no value, so observers receive nothing until a load writes
        // one.
        this.loading = new MutableLiveData();
        this.errorMessage = new MutableLiveData();
        this.topics = new MutableLiveData();
        this.subtitle = new MutableLiveData();
        this.header = new MutableLiveData();
    }


}
