package com.handmark.pulltorefresh.library;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the pull-to-refresh library's LoadingLayoutProxy: sets the labels of the loading
 * bars chosen through PullToRefreshBase.getLoadingLayoutProxy.
 */
public class LoadingLayoutProxy {

	private final List<LoadingLayout> mLayouts = new ArrayList<LoadingLayout>();

	void addLayout(LoadingLayout layout) {
		mLayouts.add(layout);
	}

	/** 拉动距离不够时显示的文字 */
	public void setPullLabel(CharSequence label) {
		for (LoadingLayout layout : mLayouts) {
			layout.setPullLabel(label);
		}
	}

	/** 拉动距离足够、松开即刷新时显示的文字 */
	public void setReleaseLabel(CharSequence label) {
		for (LoadingLayout layout : mLayouts) {
			layout.setReleaseLabel(label);
		}
	}
}
