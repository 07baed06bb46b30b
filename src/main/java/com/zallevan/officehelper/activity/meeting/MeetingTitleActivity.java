/*
 * Lets the user type a meeting title or tap a preset, and returns the title to the caller as the
 * result Intent's action. The confirm button trims the text and rejects a blank title with a
 * toast. A preset tap returns at once, and the back button finishes without setting a result.
 */
package com.zallevan.officehelper.activity.meeting;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

/**
 * 选择/输入会议主题：输入主题或点选常用主题，结果以 Intent 的 action 返回（MeetingSubmitActivity 读取 data.getAction()）。
 */
public class MeetingTitleActivity extends BaseActivityWithPattern {
	/**
	 * Backs both the list adapter and the click handler, which indexes it by position, so both
	 * must use this same array.
	 */
	private static final String[] COMMON_TITLES = {"周例会", "部门会议", "项目讨论会", "评审会", "培训会"};

	private EditText titleEditText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_meeting_title);

		ToolBar toolBar = new ToolBar(this);
		toolBar.setToolbarCentreText("会议主题");
		toolBar.setToolbarRightText("确定");
		toolBar.showRightTextButton();
		ToolBar.left_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// No setResult here, so the caller receives RESULT_CANCELED and no data.
				finish();
			}
		});
		ToolBar.right_text_btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Trimming makes whitespace-only input count as blank, and the trimmed text is
				// what gets returned.
				String title = titleEditText.getText().toString().trim();
				if (StringUtil.isBlank(title)) {
					Util.sendToast(R.string.book_meeting_error_title_null);
					return;
				}
				returnTitle(title);
			}
		});

		titleEditText = (EditText) findViewById(R.id.meeting_title_et);
		ListView listView = (ListView) findViewById(R.id.meeting_title_listview);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, COMMON_TITLES));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				returnTitle(COMMON_TITLES[position]);
			}
		});
	}

	private void returnTitle(String title) {
		Intent data = new Intent();
		// The title rides in the action rather than in an extra, so the caller must read
		// getAction().
		data.setAction(title);
		setResult(RESULT_OK, data);
		finish();
	}
}
