/*
 * Base for device rows in the profile list. It holds the bound device record and switches each row
 * between three looks: not selecting (avatar shown), selecting and unchecked, and selecting and
 * checked. bindView must run before any getter that reads the record. It stores the record,
 * registers the holder with the selection delegate and draws the current selection state. onClick
 * turns avatar taps, and any tap during selection mode, into a toggle; it ignores taps on the row
 * itself and passes other views to the subclass's doOnClick. Long clicks always toggle.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.profile;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.model.BleDeviceRecord;

abstract class DeviceViewHolder extends ViewHolder
        implements View.OnClickListener,
        View.OnLongClickListener,
        SelectableView {

    /**
     * Last {@link BleDeviceRecord} that was bound using
     * {@link #bindView(BleDeviceRecord)}.
     */
    private BleDeviceRecord bleDeviceRecord;

    // The avatar is the icon to the left of the primary text view
    protected final ImageView avatar;

    // Checked/selected icon in place of the avatar.
    protected final ImageView checked;

    // Unchecked/deselected icon in place of the avatar.
    protected final ImageView unchecked;

    // This text view displays a profile name or other important name.
    protected final TextView primaryTextView;

    // This text view displays the status or other key information.
    protected final TextView text2;

    protected final SelectionDelegate selectionDelegate;

    protected DeviceViewHolder(ViewGroup parent, int layoutId, SelectionDelegate selectionDelegate) {
        // The row view is inflated from the subclass's layout id before any view lookups below,
        // which all search that view.
        super(inflateItemView(parent, layoutId));

        this.selectionDelegate = Preconditions.checkNotNull(selectionDelegate);

        this.avatar = (ImageView) itemView.findViewById(R.id.profile_listitem_avatar);
        this.checked = (ImageView) itemView.findViewById(R.id.profile_listitem_selected);
        this.unchecked = (ImageView) itemView.findViewById(R.id.profile_listitem_deselected);

        this.primaryTextView =
                (TextView) itemView.findViewById(R.id.profile_listitem_primary_text);
        this.text2 = (TextView) itemView.findViewById(R.id.profile_listitem_text2);

        // The row and the avatar both report clicks and long clicks, so either one can start or
        // toggle selection.
        itemView.setOnClickListener(this);
        itemView.setOnLongClickListener(this);
        avatar.setOnClickListener(this);
        avatar.setOnLongClickListener(this);
    }

    public void bindView(BleDeviceRecord boundBleDeviceRecord) {
        this.bleDeviceRecord = Preconditions.checkNotNull(boundBleDeviceRecord);

        // The delegate is told about this holder on every bind, so a recycled holder is registered
        // again for its new device.
        selectionDelegate.addViewHolder(this);
        updateViewState(selectionDelegate.isDeviceSelected(getDeviceAddress()));
    }

    public abstract void doOnClick(View v);

    @Override
    public final void onClick(View v) {
        // The selection check runs before the view check, so during selection mode a tap on a
        // subclass button also toggles selection instead of acting.
        if (selectionDelegate.isActive() || v == avatar) {
            toggleSelection();
        } else if (v == itemView) {
            // no-op.
        } else {
            doOnClick(v);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        toggleSelection();
        // Returning true consumes the long press.
        return true;
    }

    @Override
    public void selectionStart() {
        deselectItem();
    }

    @Override
    public void selectionEnd() {
        notSelecting();
    }

    protected void toggleSelection() {
        // The delegate flips the address's selection and returns the new state, which decides
        // checked or unchecked.
        updateViewState(selectionDelegate.toggle(getDeviceAddress()));
    }

    private void updateViewState(boolean itemSelected) {
        // Outside selection mode, the selected flag is ignored and the plain avatar look is shown.
        if (selectionDelegate.isActive()) {
            if (itemSelected) {
                selectItem();
            } else {
                deselectItem();
            }
        } else {
            notSelecting();
        }
    }

    protected BleDeviceRecord getBleDeviceRecord() {
        // Throws IllegalStateException if bindView has not stored a record yet.
        Preconditions.checkState(bleDeviceRecord != null, "Did you forget to call bindView()?");
        return bleDeviceRecord;
    }

    protected String getDeviceAddress() {
        return getBleDeviceRecord().getDeviceAddress();
    }

    protected String getDeviceName() {
        return getBleDeviceRecord().getDeviceName();
    }

    private void selectItem() {
        int color =
                itemView.getResources().getColor(R.color.list_item_selected_background);
        itemView.setBackgroundColor(color);

        avatar.setVisibility(View.GONE);
        checked.setVisibility(View.VISIBLE);
        unchecked.setVisibility(View.GONE);
        checked.setAlpha(1f);
    }

    private void deselectItem() {
        // A transparent color clears the selected highlight.
        itemView.setBackgroundColor(Color.TRANSPARENT);

        avatar.setVisibility(View.GONE);
        checked.setVisibility(View.GONE);
        unchecked.setVisibility(View.VISIBLE);
        unchecked.setAlpha(1f);
    }

    private void notSelecting() {
        itemView.setBackgroundColor(Color.TRANSPARENT);

        avatar.setVisibility(View.VISIBLE);
        checked.setVisibility(View.GONE);
        unchecked.setVisibility(View.GONE);
    }
}
