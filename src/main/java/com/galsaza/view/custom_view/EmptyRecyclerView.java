/*
 * Shows either itself or the empty view, depending on whether the adapter has items, by swapping
 * VISIBLE and GONE between the two. An observer on the current adapter rechecks after full
 * changes, inserts and removes. setAdapter moves the observer from the old adapter to the new one.
 * Both setters recheck at once, so they can be called in either order.
 */
package com.galsaza.view.custom_view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A RecyclerView that shows a given empty view instead of itself while its adapter has no items.
 */
public class EmptyRecyclerView extends RecyclerView {
	private View emptyView;

	private final AdapterDataObserver observer = new AdapterDataObserver() {
		@Override
		public void onChanged() {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeInserted(int positionStart, int itemCount) {
			checkIfEmpty();
		}

		@Override
		public void onItemRangeRemoved(int positionStart, int itemCount) {
			checkIfEmpty();
		}
	};

	public EmptyRecyclerView(Context context) {
		super(context);
	}

	public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
	}

	public EmptyRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	private void checkIfEmpty() {
		// Until both an empty view and an adapter are set, nothing changes, and visibility stays
		// as the layout gave it.
		if (emptyView == null || getAdapter() == null) {
			return;
		}
		boolean empty = getAdapter().getItemCount() == 0;
		emptyView.setVisibility(empty ? VISIBLE : GONE);
		setVisibility(empty ? GONE : VISIBLE);
	}

	@Override
	public void setAdapter(@Nullable Adapter adapter) {
		// Unregistering from the old adapter keeps it from still driving this view's visibility
		// after it is replaced.
		Adapter old = getAdapter();
		if (old != null) {
			old.unregisterAdapterDataObserver(observer);
		}
		super.setAdapter(adapter);
		if (adapter != null) {
			adapter.registerAdapterDataObserver(observer);
		}
		checkIfEmpty();
	}

	public void setEmptyView(View emptyView) {
		this.emptyView = emptyView;
		checkIfEmpty();
	}
}
