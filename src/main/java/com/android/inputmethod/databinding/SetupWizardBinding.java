/*
 * Binding whose root is a FrameLayout, which getRoot returns with its narrower FrameLayout type
 * rather than as a View.
 */
package com.android.inputmethod.databinding;

import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SetupWizardBinding implements ViewBinding {
  @NonNull
  private FrameLayout rootView;

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }
}
