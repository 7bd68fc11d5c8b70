/*
 * Keeps the root view of one row for its subclasses and gives them a shared way to inflate it.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Holds the view of one row of the profile list; the adapter keeps it as the view's tag.
 */
abstract class ViewHolder {
  protected final View itemView;

  protected ViewHolder(View itemView) {
    this.itemView = itemView;
  }

  /**
   * Inflates a row layout without attaching it to the parent.
   */
  protected static View inflateItemView(ViewGroup parent, int layoutId) {
    // Passing the parent lets the layout's parent-based layout parameters apply, while false
    // leaves the attaching to the list.
    return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
  }

  View getItemView() {
    return itemView;
  }
}
