/*
 * A ListView with a pull-down header. dispatchTouchEvent watches touches and drives a four-state
 * machine in setState, which sets the header text, the spinner and the top padding. A negative top
 * padding equal to the header's height hides it, and the padding shrinks as the finger moves down.
 * Releasing past the header height calls the refresh listener and keeps the header shown until
 * onRefreshComplete is called.
 */
package com.obvenex.share.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obvenex.share.R;

/**
 * 下拉刷新ListView
 */
public class PullToRefreshListView extends ListView {
	private static final int DONE = 0, PULL_TO_REFRESH = 1,
			RELEASE_TO_REFRESH = 2, REFRESHING = 3;
	// 手指移动距离与头部显示距离的比例
	private static final int RATIO = 2;

	private View headerView;
	private TextView ptr_id_text;
	private ProgressBar ptr_id_spinner;
	private int headerHeight;
	private int state = DONE;
	private float startY = -1;
	private OnRefreshListener refreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headerView = LayoutInflater.from(context).inflate(R.layout.ptr_header, this, false);
		ptr_id_text = (TextView) headerView.findViewById(R.id.ptr_id_text);
		ptr_id_spinner = (ProgressBar) headerView.findViewById(R.id.ptr_id_spinner);
		// measure(0, 0) is an unspecified measure, which gives the header's natural height before
		// layout.
		headerView.measure(0, 0);
		headerHeight = headerView.getMeasuredHeight();
		setHeaderTop(-headerHeight);
		addHeaderView(headerView, null, false);
	}

	private void setHeaderTop(int top) {
		headerView.setPadding(0, top, 0, 0);
	}

	/**
	 * 在列表顶部下拉时显示头部，松开后刷新；下拉的手势不再传给列表项
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A pull starts only when the first row is visible; -1 marks no pull.
			startY = getFirstVisiblePosition() == 0 ? event.getY() : -1;
			break;
		case MotionEvent.ACTION_MOVE:
			if (startY >= 0 && state != REFRESHING) {
				// The cast applies to the difference before the division. For example, starting at
				// y 100 and moving to 260 gives 80; with a header height of 60 that means
				// release-to-refresh and a top padding of 20.
				int distance = (int) (event.getY() - startY) / RATIO;
				if (distance > 0) {
					setState(distance >= headerHeight ? RELEASE_TO_REFRESH : PULL_TO_REFRESH);
					setHeaderTop(distance - headerHeight);
					// Returning true keeps the list from scrolling while the header is being
					// pulled.
					return true;
				}
				setState(DONE);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			startY = -1;
			if (state == RELEASE_TO_REFRESH) {
				setState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
				// Turning the release into a cancel stops the list from treating the end of a pull
				// as a tap on a row.
				event.setAction(MotionEvent.ACTION_CANCEL);
			} else if (state == PULL_TO_REFRESH) {
				setState(DONE);
				event.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		}
		return super.dispatchTouchEvent(event);
	}

	private void setState(int newState) {
		state = newState;
		switch (state) {
		case PULL_TO_REFRESH:
			ptr_id_spinner.setVisibility(View.GONE);
			ptr_id_text.setText(R.string.pull_to_refresh_pull_label);
			break;
		case RELEASE_TO_REFRESH:
			ptr_id_spinner.setVisibility(View.GONE);
			ptr_id_text.setText(R.string.pull_to_refresh_release_label);
			break;
		case REFRESHING:
			ptr_id_spinner.setVisibility(View.VISIBLE);
			ptr_id_text.setText(R.string.pull_to_refresh_refreshing_label);
			setHeaderTop(0);
			break;
		default:
			setHeaderTop(-headerHeight);
			break;
		}
	}

	public void setOnRefreshListener(OnRefreshListener refreshListener) {
		this.refreshListener = refreshListener;
	}

	public void onRefreshComplete() {
		setState(DONE);
	}

	/**
	 * 点击位置不计头部
	 */
	@Override
	public void setOnItemClickListener(final OnItemClickListener listener) {
		super.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header is subtracted, so position 0 is the first data row.
				listener.onItemClick(parent, view, position - getHeaderViewsCount(), id);
			}
		});
	}

	public interface OnRefreshListener {
		public void onRefresh();
	}
}
