/*
 * Declares an AndroidInjector type with a nested raw-typed factory Builder.
 */
package com.rentavik.clinical.kt.viewmodel;

import dagger.android.AndroidInjector;

public interface RepositoryBinding extends AndroidInjector {
	interface Builder extends AndroidInjector.Factory {}

}
