/*
 * Wraps another adapter and places header views above its rows, shifting every inner position by
 * the number of headers. Each header gets its own view type from 100000 upward, so headers never
 * reach the inner adapter. All other types, and the creation and binding of their holders, are
 * passed through. When the adapter is attached to a grid, it installs a span lookup that makes
 * headers fill the whole row.
 */
package com.ellania.gold.adapter;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Puts header views above the rows of another adapter; in a grid each header spans the full width.
 */
public class GoldHeaderAdapter<A extends RecyclerView.Adapter> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Header view types start here. Inner adapters must use types below this value, or their
     * holders are taken for headers.
     */
    private static final int TYPE_HEADER_BASE = 100000;

    private final A inner;
    private final List<View> headers = new ArrayList<>();

    public GoldHeaderAdapter(A inner) {
        this.inner = inner;
    }

    public void addHeaderView(View header) {
        headers.add(header);
        // Rebinds everything, since every inner position shifts by one.
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position < headers.size()) {
            // Header 0 gets 100000 and header 1 gets 100001, so the type also indexes the headers
            // list.
            return TYPE_HEADER_BASE + position;
        }
        // With 2 headers, position 5 is inner row 3.
        return inner.getItemViewType(position - headers.size());
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType >= TYPE_HEADER_BASE) {
            View header = headers.get(viewType - TYPE_HEADER_BASE);
            // Gives a header without layout params full width and its own height.
            if (header.getLayoutParams() == null) {
                header.setLayoutParams(new RecyclerView.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            // ViewHolder is abstract, so the header view is wrapped in an empty anonymous
            // subclass.
            return new RecyclerView.ViewHolder(header) {
            };
        }
        return inner.onCreateViewHolder(parent, viewType);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header views arrive already built and need no binding, so only inner rows are forwarded.
        if (position >= headers.size()) {
            inner.onBindViewHolder(holder, position - headers.size());
        }
    }

    @Override
    public int getItemCount() {
        return headers.size() + inner.getItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager grid = (GridLayoutManager) manager;
            grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Replaces any earlier lookup on this grid: headers take all spans and every
                    // inner row takes one span.
                    return position < headers.size() ? grid.getSpanCount() : 1;
                }
            });
        }
    }
}
