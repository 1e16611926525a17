/*
 * Dagger factory whose get creates a new ComponentImpl on every call, while Holder keeps one
 * shared factory instance.
 */
package com.rentavik.clinical.sync;

public final class AppComponentFactory implements dagger.internal.Factory {

    @Override
    public final Object get() {
        return new ComponentImpl();
    }

    public static final class Holder {

        private static final AppComponentFactory instance = new AppComponentFactory();

        public static AppComponentFactory getInstance() {
            return instance;
        }
    }
}
