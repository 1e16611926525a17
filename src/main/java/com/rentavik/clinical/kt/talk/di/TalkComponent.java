/*
 * Dagger Android injector for the talk screen, with Builder as its factory type.
 */
package com.rentavik.clinical.kt.talk.di;

import dagger.android.AndroidInjector;

public interface TalkComponent extends AndroidInjector {
   interface Builder extends AndroidInjector.Factory {
   }
}
