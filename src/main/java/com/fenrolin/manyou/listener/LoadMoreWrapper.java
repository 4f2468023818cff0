/*
 * Adapter that wraps another adapter and adds one footer row after all of its rows. Positions
 * below the inner count go to the inner adapter unchanged. The last position gets a footer whose
 * text depends on loadState, and in a grid that footer spans the full width.
 */
package com.fenrolin.manyou.listener;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.fenrolin.manyou.R;

/**
 * Wraps an adapter and adds a load-more footer as the last item.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class LoadMoreWrapper extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Integer.MAX_VALUE keeps the footer type apart from the inner adapter's view types, as long
    // as none of them uses that value.
    private static final int TYPE_FOOTER = Integer.MAX_VALUE;
    public static final int LOADING_COMPLETE = 2;
    public static final int LOADING_END = 3;

    private RecyclerView.Adapter adapter;
    private int loadState = LOADING_COMPLETE;

    public LoadMoreWrapper(RecyclerView.Adapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public int getItemViewType(int position) {
        // With 5 inner rows the count is 6: positions 0 to 4 go to the inner adapter and position
        // 5 is the footer. With no inner rows the footer sits alone at position 0.
        if (position == adapter.getItemCount()) {
            return TYPE_FOOTER;
        }
        return adapter.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_load_more, parent, false);
            return new FootViewHolder(view);
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof FootViewHolder) {
            FootViewHolder footHolder = (FootViewHolder) holder;
            // Only LOADING_END shows the end text; LOADING_COMPLETE and any other value show the
            // pull-to-load text.
            footHolder.tv.setText(loadState == LOADING_END ? "已经到底了" : "上拉加载更多");
        } else {
            adapter.onBindViewHolder(holder, position);
        }
    }

    @Override
    public int getItemCount() {
        return adapter.getItemCount() + 1;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // The layout manager is read when the wrapper is attached, so it must be set on the
        // RecyclerView before this adapter for the full-width footer to apply.
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridManager = (GridLayoutManager) manager;
            gridManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    return getItemViewType(position) == TYPE_FOOTER ? gridManager.getSpanCount() : 1;
                }
            });
        }
    }

    /**
     * page is accepted from callers but the footer looks the same on every page.
     */
    public void setLoadState(int state, int page) {
        this.loadState = state;
        notifyDataSetChanged();
    }

    private static class FootViewHolder extends RecyclerView.ViewHolder {
        TextView tv;

        FootViewHolder(View itemView) {
            super(itemView);
            tv = itemView.findViewById(R.id.load_more_tv);
        }
    }
}
