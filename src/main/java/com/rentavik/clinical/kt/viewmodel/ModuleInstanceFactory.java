/*
 * Supplies the string from ViewModelModule.provideAppString, with no dependencies, through one
 * shared holder instance.
 */
package com.rentavik.clinical.kt.viewmodel;

import dagger.internal.Factory;

public final class ModuleInstanceFactory implements Factory<String> {
   @Override
   public String get() {
      // Unlike the other factories here, no null check is applied to the result.
      return ViewModelModule.provideAppString();
   }

   public static final class InstanceHolder {
      private static final ModuleInstanceFactory INSTANCE = new ModuleInstanceFactory();

      public static ModuleInstanceFactory getInstance() {
         return INSTANCE;
      }
   }
}
