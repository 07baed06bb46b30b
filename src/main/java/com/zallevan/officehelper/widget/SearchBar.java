package com.zallevan.officehelper.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;

/**
 * Makes the search field that heads a search list. The field reports each change of its text
 * to the SearchBarCallBack (blank text as clearResult, other text as search) and the back key as
 * stopSearch. Given the list, a touch on the list hides the keyboard.
 */
public class SearchBar {

	public View create(Context context, SearchBarCallBack callBack) {
		return create(context, null, callBack);
	}

	public View create(final Context context, ListView listView, final SearchBarCallBack callBack) {
		final SearchHeaderView headerView = new SearchHeaderView(context);
		headerView.setSearchCallBack(new SearchHeaderView.SearchCallBack() {
			@Override
			public void search(String keyword) {
				if (callBack != null) {
					callBack.search(keyword);
				}
			}

			@Override
			public void clearResult() {
				if (callBack != null) {
					callBack.clearResult();
				}
			}

			@Override
			public void stopSearch() {
				if (callBack != null) {
					callBack.stopSearch();
				}
			}
		});
		if (listView != null) {
			listView.setOnTouchListener(new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						InputMethodManager imm = (InputMethodManager) context.getSystemService(
								Context.INPUT_METHOD_SERVICE);
						if (imm != null) {
							imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						}
					}
					return false;
				}
			});
		}
		return headerView;
	}

	public interface SearchBarCallBack {
		void stopSearch();

		void search(String key);

		void clearResult();
	}
}
