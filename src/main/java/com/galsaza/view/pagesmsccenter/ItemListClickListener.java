package com.galsaza.view.pagesmsccenter;

import android.view.View;

import com.galsaza.model.PrefsHelper;

/**
 * Forwards a click on a view, together with its data item, to the item list.
 */
public final class ItemListClickListener implements View.OnClickListener {

	/**
	 * the data item this refers to
	 */
	public PrefsHelper item;

	public ItemListClickListener(PrefsHelper item) {
		this.item = item;
	}

	@Override
	public final void onClick(View view) {
		// The item is passed along with the view, so the shared static handler knows which entry
		// was clicked.
		ItemListDialogFragment.ItemListAdapter.onItemClick(item, view);
	}

}
