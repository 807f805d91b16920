/*
 * A ListView that asks for more data when the user stops scrolling with the last row in view. init
 * adds a hidden footer and registers the list as its own scroll listener. onScrollStateChanged
 * then sets isLoading, shows the footer and calls the listener. loadComplete clears the flag and
 * hides the footer. Until loadComplete runs, no further request is made.
 */
package com.zalmenia.buytime_android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.zalmenia.buytime_android.R;

/**
 * 上拉加载更多的列表：滑动到底部停下时显示底部"正在加载更多..."并回调 onLoadMoreData，
 * 数据返回后调用 loadComplete() 隐藏底部。（下拉刷新由外层的 PtrFrameLayout 负责）
 */
public class PullRefreshListView extends ListView implements AbsListView.OnScrollListener {

	public interface OnPullToRefreshListener {
		void onLoadMoreData();
	}

	private OnPullToRefreshListener mListener;
	private View mFooterContent;
	/**
	 * Set from a load request until loadComplete; while it is true, further idle stops at the
	 * bottom do nothing.
	 */
	private boolean isLoading;

	public PullRefreshListView(Context context) {
		super(context);
		init(context);
	}

	public PullRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Inflated with this as parent but not attached, so the layout params fit a list row
		// before addFooterView adds it.
		View footer = LayoutInflater.from(context).inflate(R.layout.refresh_footer_layout, this, false);
		mFooterContent = footer.findViewById(R.id.tvLoadingShow);
		mFooterContent.setVisibility(View.GONE);
		// 底部不可点击，getItemAtPosition 不会返回它
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setOnPullToResfeshListener(OnPullToRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 加载完成，隐藏底部加载提示
	 */
	public void loadComplete() {
		isLoading = false;
		mFooterContent.setVisibility(View.GONE);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// Only an idle stop counts, and only when there is at least one row besides headers and
		// footers. The last visible position equals getCount()-1 only when the footer is in view:
		// 10 rows plus the footer gives count 11, so the last position must be 10.
		if (scrollState == SCROLL_STATE_IDLE && !isLoading && mListener != null
				&& getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() == getCount() - 1) {
			isLoading = true;
			mFooterContent.setVisibility(View.VISIBLE);
			mListener.onLoadMoreData();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
