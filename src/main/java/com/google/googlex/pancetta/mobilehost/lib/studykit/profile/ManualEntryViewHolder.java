/*
 * Base class for list rows that show manually entered measurements. The constructor inflates a
 * three-text row with a button, sends clicks on both the row and the button to this holder, and
 * registers the holder with the selection delegate. A click while selection mode is active only
 * ends that mode, and any other click goes to the subclass's doOnClick. Selection start and end
 * fade the whole row to alpha levels read from integer resources, and subclasses fill the views in
 * bindView.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.common.Fragments;
import com.google.googlex.pancetta.mobilehost.core.normal.database.CachedSensorSamplesTable;
import com.google.googlex.pancetta.mobilehost.lib.studykit.manualentry.DateTimeFormatter;

/** Base view holder for manually entered measurement items. */
public abstract class ManualEntryViewHolder extends ViewHolder
  implements View.OnClickListener, SelectableView {

  protected final TextView primaryTextView;

  protected final TextView text2;

  protected final TextView text3;

  protected final Button iconButton;

  protected final DateTimeFormatter dateTimeFormatter;

  protected final CachedSensorSamplesTable cachedSensorSamplesTable;

  protected final SelectionDelegate selectionDelegate;

  protected final Fragments fragments;

  public ManualEntryViewHolder(ViewGroup parent,
                               CachedSensorSamplesTable cachedSensorSamplesTable,
                               SelectionDelegate selectionDelegate,
                               Fragments fragments) {
    super(inflateItemView(parent, R.layout.profile_listitem_3));
    primaryTextView = (TextView) itemView.findViewById(R.id.profile_listitem_primary_text);
    text2 = (TextView) itemView.findViewById(R.id.profile_listitem_text2);
    text3 = (TextView) itemView.findViewById(R.id.profile_listitem_text3);
    iconButton = (Button) itemView.findViewById(R.id.profile_listitem_icon_button);
    this.selectionDelegate = Preconditions.checkNotNull(selectionDelegate);
    this.fragments = Preconditions.checkNotNull(fragments);

    iconButton.setText(R.string.profile_listitem_button_update);

    // The row and the button share one listener, so doOnClick receives either itemView or
    // iconButton and must tell them apart by the view it is passed.
    itemView.setOnClickListener(this);
    iconButton.setOnClickListener(this);

    this.cachedSensorSamplesTable = Preconditions.checkNotNull(cachedSensorSamplesTable);
    this.selectionDelegate.addViewHolder(this);

    dateTimeFormatter = new DateTimeFormatter(itemView.getContext());
  }

  @Override
  public void selectionStart() {
    itemView.animate().alpha(getScaledInt(R.integer.alpha_disabled)).start();
  }

  @Override
  public void selectionEnd() {
    itemView.animate().alpha(getScaledInt(R.integer.alpha_enabled)).start();
  }

  // Converts a 0-255 integer resource into a 0-1 alpha value.
  private float getScaledInt(int intId) {
    int alpha = itemView.getResources().getInteger(intId);
    // The cast makes this float division, so a resource value of 128 gives 128 / 255 ≈ 0.502 and
    // 255 gives 1.0.
    return (float)alpha / 255f;
  }

  @Override
  public void onClick(View view) {
    // While selection mode is active, a tap only exits that mode and doOnClick is not called, so
    // the first tap cancels the selection rather than opening the item.
    if (selectionDelegate.isActive()) {
      selectionDelegate.exitSelectionMode();
    } else {
      doOnClick(view);
    }
  }

  protected abstract void doOnClick(View view);

  /** Update view with latest data. */
  public abstract void bindView();
}
