/*
 * Shows a wrapped adapter's rows between header and footer views, shifting every wrapped position
 * by the header count. Header and footer rows get negative view types from two bases, and
 * onCreateViewHolder maps such a type back to its view. Every other type, and all binding, goes to
 * the wrapped adapter. An observer on the wrapped adapter passes on its range notices, shifted the
 * same way.
 */
package k7;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Wraps a RecyclerView adapter and shows header views above its rows and footer views below
 * them. Changes the wrapped adapter reports refresh the whole list.
 */
public class HeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Both bases are negative and far apart, so header and footer types differ; header types must
     * stay below FOOTER_TYPE_BASE for the two ranges not to meet.
     */
    private static final int HEADER_TYPE_BASE = Integer.MIN_VALUE;
    private static final int FOOTER_TYPE_BASE = Integer.MIN_VALUE / 2;

    private final RecyclerView.Adapter inner;
    private final List<View> headers = new ArrayList<>();
    private final List<View> footers = new ArrayList<>();
    /**
     * Raised by setHeaderView so that a replacing header gets a view type not used before, and
     * RecyclerView builds a new holder instead of reusing one that holds the old view. Example:
     * with headers at MIN_VALUE and MIN_VALUE + 1, setHeaderView makes the offset 2 and the new
     * header's type MIN_VALUE + 2.
     */
    private int headerTypeOffset;

    public HeaderAdapter(RecyclerView.Adapter adapter) {
        this.inner = adapter;
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                // The wrapped adapter counts from its own first row, which sits below all headers;
                // with 2 headers, its change at 0 is row 2 here.
                notifyItemRangeChanged(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                notifyItemRangeInserted(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                notifyItemRangeRemoved(positionStart + headers.size(), itemCount);
            }

            @Override
            public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
                notifyDataSetChanged();
            }
        });
    }

    public void addHeaderView(View view) {
        headers.add(view);
        notifyDataSetChanged();
    }

    /** Replaces all header views with this one. */
    public void setHeaderView(View view) {
        headerTypeOffset += headers.size();
        headers.clear();
        headers.add(view);
        notifyDataSetChanged();
    }

    /** The first header view, or null. */
    public View getHeaderView() {
        return headers.isEmpty() ? null : headers.get(0);
    }

    public void removeHeaderView(View view) {
        if (headers.remove(view)) {
            notifyDataSetChanged();
        }
    }

    public void clearHeaderViews() {
        headers.clear();
        notifyDataSetChanged();
    }

    public void addFooterView(View view) {
        footers.add(view);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount() + footers.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            return HEADER_TYPE_BASE + headerTypeOffset + position;
        }
        int innerPosition = position - headers.size();
        if (innerPosition < inner.getItemCount()) {
            return inner.getItemViewType(innerPosition);
        }
        // Footer types count past the last wrapped row: with 1 header, 5 wrapped rows and position
        // 7, innerPosition is 6 and the type is FOOTER_TYPE_BASE + 1.
        return FOOTER_TYPE_BASE + innerPosition - inner.getItemCount();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType >= HEADER_TYPE_BASE + headerTypeOffset
                && viewType < HEADER_TYPE_BASE + headerTypeOffset + headers.size()) {
            return new FixedViewHolder(headers.get(viewType - HEADER_TYPE_BASE - headerTypeOffset));
        }
        if (viewType >= FOOTER_TYPE_BASE && viewType < FOOTER_TYPE_BASE + footers.size()) {
            return new FixedViewHolder(footers.get(viewType - FOOTER_TYPE_BASE));
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders already carry their view and have nothing to bind; only
        // wrapped rows reach the wrapped adapter, at their position minus the header count.
        if (holder instanceof FixedViewHolder) {
            return;
        }
        inner.onBindViewHolder(holder, position - headers.size());
    }

    private static class FixedViewHolder extends RecyclerView.ViewHolder {
        FixedViewHolder(View view) {
            super(view);
            // A header view shown again after clearHeaderViews must first leave its old row.
            if (view.getParent() instanceof ViewGroup) {
                ((ViewGroup) view.getParent()).removeView(view);
            }
        }
    }
}
