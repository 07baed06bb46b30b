package com.zallevan.officehelper.widget.listview;

import android.content.Context;
import android.util.AttributeSet;

import com.zallevan.officehelper.widget.PullToRefreshListView;

/**
 * Expandable list of the work-moment screen, with pull-to-refresh and load-more (see
 * PullToRefreshListView) but no pinned group title, since each group is a whole post.
 */
public class MainExpandableListView extends PullToRefreshListView {

	public MainExpandableListView(Context context) {
		super(context);
		pinHeader = false;
	}

	public MainExpandableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		pinHeader = false;
	}

	public MainExpandableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		pinHeader = false;
	}
}
