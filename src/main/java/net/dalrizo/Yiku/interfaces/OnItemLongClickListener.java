/*
 * Callback for a long press on a RecyclerView item, passing its holder, position and view.
 */
package net.dalrizo.Yiku.interfaces;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

public interface OnItemLongClickListener {
    void onItemLongClick(RecyclerView.ViewHolder holder, final int pos , View v);
}
