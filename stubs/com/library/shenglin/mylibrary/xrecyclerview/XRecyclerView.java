// Stand-in for shenglin mylibrary XRecyclerView: a RecyclerView with pull-down refresh and load-more at the end.
package com.library.shenglin.mylibrary.xrecyclerview;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class XRecyclerView extends RecyclerView {
    private static final int PULL_DISTANCE = 150;

    private LoadingListener mLoadingListener;
    private boolean pullRefreshEnabled = true;
    private boolean loadingMoreEnabled = true;
    private boolean isRefreshing;
    private boolean isLoadingData;
    private boolean isNoMore;
    private float downY = -1;

    public interface LoadingListener {
        void onRefresh();

        void onLoadMore();
    }

    public XRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLoadingListener(LoadingListener listener) {
        mLoadingListener = listener;
    }

    public void setPullRefreshEnabled(boolean enabled) {
        pullRefreshEnabled = enabled;
    }

    public void setLoadingMoreEnabled(boolean enabled) {
        loadingMoreEnabled = enabled;
    }

    // 这里没有刷新头和加载动画,样式与提示文字不起作用
    public void setRefreshProgressStyle(int style) {
    }

    public void setLaodingMoreProgressStyle(int style) {
    }

    public void setRefreshShowText(String refreshing, String pullToRefresh, String done) {
    }

    public void refreshComplete() {
        isRefreshing = false;
    }

    public void loadMoreComplete() {
        isLoadingData = false;
    }

    // 数据已全部加载: 滑到底部不再加载更多
    public void noMoreLoading() {
        isLoadingData = false;
        isNoMore = true;
    }

    // 重置加载更多的状态,下次滑到底部可再次加载
    public void resetMoreStatus() {
        isLoadingData = false;
        isNoMore = false;
    }

    // 在顶部向下拉过一段距离后松手: 刷新
    @Override
    public boolean onTouchEvent(MotionEvent e) {
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = e.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                if (pullRefreshEnabled && !isRefreshing && mLoadingListener != null && downY >= 0
                        && e.getRawY() - downY > PULL_DISTANCE && !canScrollVertically(-1)) {
                    isRefreshing = true;
                    mLoadingListener.onRefresh();
                }
                downY = -1;
                break;
        }
        return super.onTouchEvent(e);
    }

    // 停止滚动时最后一项可见: 加载更多
    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state == SCROLL_STATE_IDLE && loadingMoreEnabled && !isLoadingData && !isNoMore && !isRefreshing
                && mLoadingListener != null && getLayoutManager() instanceof LinearLayoutManager
                && getAdapter() != null && getAdapter().getItemCount() > 0
                && ((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == getAdapter().getItemCount() - 1) {
            isLoadingData = true;
            mLoadingListener.onLoadMore();
        }
    }
}
