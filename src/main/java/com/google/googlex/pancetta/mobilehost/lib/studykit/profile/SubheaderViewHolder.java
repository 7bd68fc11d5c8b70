/*
 * ViewHolder for a list section title, which inflates the subheader layout and shows a string
 * resource set by bindView.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Displays a section subheader inside a {@link android.support.v7.widget.RecyclerView}.
 */
class SubheaderViewHolder extends ViewHolder {
  private final TextView textView;

  SubheaderViewHolder(ViewGroup parent) {
    super(inflateItemView(parent, R.layout.profile_subheader));
    // The cast relies on the root view of the profile_subheader layout being a TextView.
    textView = (TextView) itemView;
  }

  public void bindView(int stringId) {
    textView.setText(stringId);
  }
}
