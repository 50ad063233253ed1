/*
 * Binding whose root is a LinearLayout, which getRoot exposes with its concrete type so callers
 * can use it without casting.
 */
package com.android.inputmethod.databinding;

import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class UserDictionaryItemBinding implements ViewBinding {
  @NonNull
  private LinearLayout rootView;

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }
}
