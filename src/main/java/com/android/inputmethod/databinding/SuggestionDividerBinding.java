/*
 * Binding whose root is a single ImageView, which getRoot returns with the ImageView type kept so
 * no cast is needed.
 */
package com.android.inputmethod.databinding;

import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SuggestionDividerBinding implements ViewBinding {
  @NonNull
  private ImageView rootView;

  @Override
  @NonNull
  public ImageView getRoot() {
    return rootView;
  }
}
