/*
 * Binding for a layout with a plain View root, which is exposed through the getRoot method that
 * ViewBinding requires.
 */
package com.android.inputmethod.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

public final class SuggestionsStripBinding implements ViewBinding {
  @NonNull
  private View rootView;

  @Override
  @NonNull
  public View getRoot() {
    return rootView;
  }
}
