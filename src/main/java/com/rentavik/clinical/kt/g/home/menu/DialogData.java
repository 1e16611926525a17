/*
 * Immutable value holding the text and offline flag for a dialog. equals, hashCode and toString
 * are all built from the same five fields, so equal instances hash alike.
 */
package com.rentavik.clinical.kt.g.home.menu;

import kotlin.jvm.internal.Intrinsics;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DialogData {
  @NotNull public final String title;
  @NotNull public final String message;
  public final boolean offlineStatus;
  @NotNull public final String positiveButtonText;
  @NotNull public final String negativeButtonText;

  public DialogData(@NotNull String title, @NotNull String message, boolean offlineStatus, @NotNull String positiveButtonText, @NotNull String negativeButtonText) {
    this.title = title;
    this.message = message;
    this.offlineStatus = offlineStatus;
    this.positiveButtonText = positiveButtonText;
    this.negativeButtonText = negativeButtonText;
  }

  @NotNull
  @Override
  public final String toString() {
    // The output starts with "Dialog(" and lists all five fields in declaration order.
    return "Dialog(title=" + this.title + ", message=" + this.message + ", offlineStatus=" + this.offlineStatus + ", positiveButtonText=" + this.positiveButtonText + ", negativeButtonText=" + this.negativeButtonText + ")";
  }

  @Override
  public final int hashCode() {
    String text = this.title;
    // Accumulates as ((((title*31 + message)*31 + offline)*31 + positive)*31 + negative), where
    // offline counts as 1 or 0 and int overflow wraps silently. For example, hashes 1 and 2 for
    // title and message, offline true and 0 for both buttons give 984064. Null fields count as 0.
    int result = (text != null ? text.hashCode() : 0) * 31;
    text = this.message;
    int next = ((text != null ? text.hashCode() : 0) + result) * 31;
    boolean offline = this.offlineStatus;
    int offlineHash;
    if (offline) {
      offlineHash = 1;
    } else {
      offlineHash = 0;
    }

    result = (next + offlineHash) * 31;
    text = this.positiveButtonText;
    next = ((text != null ? text.hashCode() : 0) + result) * 31;
    text = this.negativeButtonText;
    return next + (text != null ? text.hashCode() : 0);
  }

  @Override
  public final boolean equals(@Nullable Object other) {
    // The same instance returns true at once. Otherwise a null or non-DialogData argument gives
    // false, and Intrinsics.areEqual compares the strings null-safely.
    if (this != other) {
      if (other instanceof DialogData) {
        DialogData dialog = (DialogData)other;
        if (Intrinsics.areEqual((Object)this.title, (Object)dialog.title) && Intrinsics.areEqual((Object)this.message, (Object)dialog.message) && this.offlineStatus == dialog.offlineStatus && Intrinsics.areEqual((Object)this.positiveButtonText, (Object)dialog.positiveButtonText) && Intrinsics.areEqual((Object)this.negativeButtonText, (Object)dialog.negativeButtonText)) {
          return true;
        }
      }

      return false;
    } else {
      return true;
    }
  }
}
