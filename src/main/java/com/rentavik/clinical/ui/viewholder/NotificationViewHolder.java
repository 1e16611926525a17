/*
 * Inflates the notification list row and holds its title, date and image views for an adapter to
 * fill; setRead recolours the whole row to show a notification as read or unread.
 */
package com.rentavik.clinical.ui.viewholder;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rentavik.clinical.ui.customviews.RoundsTextView;
import com.rentavik.pedrounds.R;

public final class NotificationViewHolder extends BaseViewHolder {
    public final TextView titleView = (RoundsTextView) this.itemView.findViewById(R.id.text);
    public final TextView dateView = (RoundsTextView) this.itemView.findViewById(R.id.date);
    public final ImageView imageView = this.itemView.findViewById(R.id.image);

    public NotificationViewHolder(LayoutInflater inflater, ViewGroup parent) {
        super(inflater.inflate(R.layout.listitem_notification, parent, false));
    }

    /**
     * True paints the row with the white colour resource and false with the fafafa one, so a
     * recycled row must be set on each bind.
     */
    public final void setRead(final boolean flag) {
        if(flag) {
            this.itemView.setBackgroundColor(this.itemView.getResources().getColor(R.color.white));
        } else {
            this.itemView.setBackgroundColor(this.itemView.getResources().getColor(R.color.fafafa));
        }
    }
}
