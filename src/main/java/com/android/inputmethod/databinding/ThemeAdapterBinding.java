/*
 * Binding whose root is a ConstraintLayout, which getRoot returns typed as ConstraintLayout so
 * callers can use it without a cast.
 */
package com.android.inputmethod.databinding;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

public final class ThemeAdapterBinding implements ViewBinding {
  @NonNull
  private ConstraintLayout rootView;

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
