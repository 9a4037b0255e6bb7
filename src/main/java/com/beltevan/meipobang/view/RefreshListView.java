package com.beltevan.meipobang.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 下拉刷新、滑到底部加载更多的 ListView
 */
public class RefreshListView extends ListView implements AbsListView.OnScrollListener {
    /**
     * The header and footer are plain TextViews whose text shows the current state.
     */
    private TextView header;
    private TextView footer;
    private int headerHeight;
    /**
     * -1 means no pull is being tracked.
     */
    private float downY = -1;
    private boolean refreshing;
    private boolean loadingMore;
    private boolean loadEnd;
    private IOnRefreshListener refreshListener;
    private IOnLoadMoreListener loadMoreListener;

    public interface IOnRefreshListener {
        void OnRefresh();
    }

    public interface IOnLoadMoreListener {
        void OnLoadMore();
    }

    public RefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        int pad = (int) (15 * context.getResources().getDisplayMetrics().density);
        header = new TextView(context);
        header.setGravity(Gravity.CENTER);
        header.setText("下拉刷新");
        // A measure spec of 0 is UNSPECIFIED with size 0, which gives the text's natural height
        // before any layout.
        header.measure(0, 0);
        headerHeight = header.getMeasuredHeight() + pad;
        // 头部高度 = 上边距 + 文字高度，上边距为 -headerHeight 时隐藏
        header.setPadding(0, -headerHeight, 0, pad);
        // The header is not selectable and takes list position 0, so adapter rows start at 1.
        addHeaderView(header, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, pad, 0, pad);
        footer.setText("上拉加载更多");
        addFooterView(footer, null, false);
        setOnScrollListener(this);
    }

    public void setOnRefreshListener(IOnRefreshListener listener) {
        refreshListener = listener;
    }

    public void setOnLoadMoreListener(IOnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // With no refresh listener, or while a refresh is running, touches go straight to the
        // list.
        if (refreshListener != null && !refreshing) {
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // A pull counts only if the press starts while the top row is visible.
                    downY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
                    break;
                case MotionEvent.ACTION_MOVE:
                    // If the press began lower down, tracking starts at the first move that finds
                    // the list scrolled to the top.
                    if (downY < 0 && getFirstVisiblePosition() == 0) downY = ev.getY();
                    if (downY >= 0) {
                        // Finger travel is halved. With headerHeight 100 and a 240 px drag, pull
                        // is 120, top padding is 20 and the label says "松开刷新".
                        int pull = (int) ((ev.getY() - downY) / 2);
                        if (pull > 0) {
                            header.setPadding(0, pull - headerHeight, 0, header.getPaddingBottom());
                            header.setText(pull > headerHeight ? "松开刷新" : "下拉刷新");
                        }
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    // This uses the same halved distance as the label, so a release refreshes
                    // exactly when "松开刷新" was showing.
                    if (downY >= 0 && (ev.getY() - downY) / 2 > headerHeight) {
                        refreshing = true;
                        header.setPadding(0, 0, 0, header.getPaddingBottom());
                        header.setText("正在刷新...");
                        // The header stays fully shown, and further pulls are ignored, until
                        // onRefreshComplete is called.
                        refreshListener.OnRefresh();
                    } else {
                        header.setPadding(0, -headerHeight, 0, header.getPaddingBottom());
                    }
                    downY = -1;
                    break;
            }
        }
        // The event always reaches the list, so it keeps scrolling while the header moves.
        return super.onTouchEvent(ev);
    }

    /** 刷新结束，收起头部 */
    public void onRefreshComplete() {
        // This must follow every OnRefresh, or pulling stays disabled.
        refreshing = false;
        header.setText("下拉刷新");
        header.setPadding(0, -headerHeight, 0, header.getPaddingBottom());
    }

    /** 加载结束；end 为 true 表示没有更多了 */
    public void onLoadMoreComplete(boolean end) {
        // This must follow every OnLoadMore. Once end is true, no load starts until it is called
        // again with false.
        loadingMore = false;
        loadEnd = end;
        footer.setText(end ? "没有更多了" : "上拉加载更多");
    }

    public void removeFootView() {
        removeFooterView(footer);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // getCount includes the header and footer, so this fires when scrolling stops with the
        // footer in view.
        if (scrollState == SCROLL_STATE_IDLE && loadMoreListener != null && !loadingMore && !loadEnd
                && getLastVisiblePosition() == getCount() - 1) {
            loadingMore = true;
            footer.setText("正在加载...");
            loadMoreListener.OnLoadMore();
        }
    }

    /**
     * Required by the interface; loading is started only when scrolling stops.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
