/*
 * Calls onLoadMore when scrolling settles with the list's last item fully visible and the last
 * scroll step moved toward the end. onScrolled records the direction, and onScrollStateChanged
 * checks it.
 */
package com.fenrolin.manyou.listener;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean isSlidingUpward = false;

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx,int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // 判断是否上拉,dy>0表示上拉,dy<0表示下拉
        isSlidingUpward = dy > 0;
    }

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView,int newState) {
        super.onScrollStateChanged(recyclerView, newState);
        // The cast requires a LinearLayoutManager or a subclass; any other manager throws
        // ClassCastException here.
        LinearLayoutManager manager = (LinearLayoutManager) recyclerView.getLayoutManager();
        int lastItemPosition = manager.findLastCompletelyVisibleItemPosition();
        int itemCount = manager.getItemCount(); // 得到列表总条数
        // Example: with 20 items, position 19 fully visible, idle state and dy > 0 last,
        // onLoadMore fires.
        if (newState == RecyclerView.SCROLL_STATE_IDLE && lastItemPosition == (itemCount - 1)
                && isSlidingUpward) {
            onLoadMore();
        }
    }

    /**
     * 在加载数据时回调
     */
    public abstract void onLoadMore();

}
