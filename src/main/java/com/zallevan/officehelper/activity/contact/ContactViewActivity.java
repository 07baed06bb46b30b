/*
 * Shows the contact tree with a search bar and two header rows, one opening the common-groups
 * screen and one opening the personal contacts screen.
 */
package com.zallevan.officehelper.activity.contact;

import android.os.Bundle;
import android.view.View;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.adapter.TreeAdapter;

public class ContactViewActivity extends ContactBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initToolBar();
		initList();
	}

	private void initToolBar() {
		toolBar.setToolbarCentreText(getString(R.string.contact_title_string));
	}

	private TreeAdapter treeAdapter;

 	/**
 	 * Adds the search bar and headers first, then builds a TreeAdapter and loads the tree through
 	 * it with initContactList.
 	 */
 	private void initList(){
		addSearchBar(new ContactSearchFragment());
 		addGeneralHeader(generalClick);
		addPersonalHeader(personalClick);
		// adapter初始化
		TreeAdapter treeAdapter = new TreeAdapter(this);
		// 加载结构树
		initContactList(treeAdapter);
	}

	private View.OnClickListener onlineClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			JumpToActivity(ContactOnlineActivity.class);
		}
	};
	private View.OnClickListener generalClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			JumpToActivity(ContactCommenActivity.class);
		}
	};
	private View.OnClickListener personalClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			Bundle bundle = new Bundle();
			// The "flag" extra set to true matches what the personal tab of the selection picker
			// passes to ContactImportActivity.
			bundle.putBoolean("flag", true);
			JumpToActivity(ContactImportActivity.class,bundle);
		}
	};


}
