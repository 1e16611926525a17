/*
 * Creates view models from a map of class to Provider when the androidx ViewModelProvider asks for
 * them. create tries the exact class first, then the first entry, in the map's iteration order,
 * whose key is the requested class or a subtype of it. A provider failure is wrapped in
 * RuntimeException, and a class with no match raises IllegalArgumentException.
 */
package com.rentavik.clinical.kt.ui;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import java.util.Iterator;
import java.util.Map;

import javax.inject.Provider;

public final class NotificationViewModelFactory implements ViewModelProvider.Factory {
    private final Map<Class<? extends ViewModel>, Provider<ViewModel>> creators;

    public NotificationViewModelFactory(Map<Class<? extends ViewModel>, Provider<ViewModel>> creators) {
        this.creators = creators;
    }

    @Override
    public final <T extends ViewModel> T create(Class<T> modelClass) {
        Provider<ViewModel> creator = this.creators.get(modelClass);
        // Fall back to the first registered class the requested one is assignable from
        if (creator == null) {
            Iterator it = this.creators.entrySet().iterator();
            Object next;
            do {
                if (!it.hasNext()) {
                    next = null;
                    break;
                }
                next = it.next();
            } while (!modelClass.isAssignableFrom((Class) ((Map.Entry) next).getKey()));
            Map.Entry entry = (Map.Entry) next;
            creator = entry != null ? (Provider<ViewModel>) entry.getValue() : null;
        }
        if (creator != null) {
            try {
                return (T) creator.get();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("unknown model class ");
        stringBuilder.append(modelClass);
        throw new IllegalArgumentException(stringBuilder.toString());
    }
}
