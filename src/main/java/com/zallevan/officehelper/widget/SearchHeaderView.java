/*
 * Inflates the search_header layout into this row and wires its search_et field with three
 * listeners. Each listener reads searchCallBack when its event fires, so the callback may be set
 * after construction, and events before that are dropped rather than queued. Text changes and the
 * back key go to the callback. The keyboard's search or done action only hides the keyboard.
 */
package com.zallevan.officehelper.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;

/**
 * Search field meant as a list header. Each change of the text is reported: a blank text as
 * clearResult, any other as search with the trimmed text. The back key in the field reports
 * stopSearch.
 */
public class SearchHeaderView extends LinearLayout {

	private EditText searchEdit;
	private SearchCallBack searchCallBack;

	public SearchHeaderView(Context context) {
		super(context);
		LayoutInflater.from(context).inflate(R.layout.search_header, this, true);
		searchEdit = (EditText) findViewById(R.id.search_et);
		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit, whether typed or set in code.
				if (searchCallBack == null) {
					return;
				}
				// Trimming makes a field of only spaces count as empty: "  " reports clearResult,
				// and " ab " reports search("ab").
				String key = s.toString().trim();
				if (key.length() == 0) {
					searchCallBack.clearResult();
				} else {
					searchCallBack.search(key);
				}
			}
		});
		searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				if (actionId == EditorInfo.IME_ACTION_SEARCH || actionId == EditorInfo.IME_ACTION_DONE) {
					hideKeyboard();
					// Returning true consumes search and done; any other action falls through to
					// the editor's default handling.
					return true;
				}
				return false;
			}
		});
		searchEdit.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the key-up of back is reported, so one press gives one stopSearch.
				// Returning false lets the press go on to its normal handling.
				if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
						&& searchCallBack != null) {
					searchCallBack.stopSearch();
				}
				return false;
			}
		});
	}

	public void setSearchCallBack(SearchCallBack searchCallBack) {
		this.searchCallBack = searchCallBack;
	}

	private void hideKeyboard() {
		InputMethodManager imm = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
		}
	}

	public interface SearchCallBack {
		void search(String keyword);

		void clearResult();

		void stopSearch();
	}
}
