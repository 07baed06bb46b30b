/*
 * Shows the comments for one app passed in as a fragment argument. It starts with any comments the
 * app object already carries, then reloads the first page from the server. Pull-to-refresh and a
 * returned add-comment result both go through refreshList, which resets paging, while reaching the
 * end of the list goes through loadMoreList, which continues from offset. Both requests end in
 * callbacks that rewrite the shared mComments list in place and then notify CommentAdapter, which
 * reads that same list. A header row opens the comment editor, and a no-data view is attached as
 * an extra header while the list is empty.
 */
package com.zallevan.officehelper.activity.appstore.appdetail;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.App;
import com.zallevan.officehelper.model.AppComment;
import com.zallevan.officehelper.protocol.result.AppCommentsResult;
import com.zallevan.officehelper.protocol.send.GetAppComments;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoDataView;
import com.zallevan.officehelper.widget.RefreshLoadListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 展示应用评论
 * 
 */
public class AppCommentFragment extends Fragment {
	public static final String EXT_APP = "extApp";
	/**
	 * Number of comments asked for per request, and also the step added to offset after every
	 * successful response.
	 */
	private static final int LIST_LENGHT = 20;
	public static final int REQUEST_CODE_ADD_COMMENT = 10;
	
	private View rootView;
	private App mApp;
	private RefreshLoadListView listView;
	private NoDataView noDataView;
	private List<AppComment> mComments;
	private CommentAdapter adapter;
	/**
	 * Offset id sent with the next request. refreshList resets it to 0 and each successful
	 * response raises it by LIST_LENGHT, so successive pages ask for 0, 20, 40 and so on.
	 */
	private int offset = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_app_comment, container, false);
		noDataView = new NoDataView(getActivity());
		// getArguments is used without a null check, so the fragment must be created with a bundle
		// holding EXT_APP, as AppDetailActivity does.
		mApp = (App) getArguments().getSerializable(EXT_APP);

		// With no app, the inflated view is returned as it is and no list or request is set up.
		if (mApp != null) {
			mComments = mApp.getComments();

			// mComments is kept non-null because the adapter and both result callbacks use it
			// directly.
			if (mComments == null) {
				mComments = new ArrayList<AppComment>();
			}

			initList();
			refreshList();
		}
		return rootView;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK from the comment editor triggers a reload; any other result leaves the
		// list untouched.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_COMMENT:
				refreshList();
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Wires the refresh and load-more gestures and adds the clickable header that opens the
	 * comment editor. The adapter is bound to mComments itself, so later in-place changes appear
	 * after notifyDataSetChanged.
	 */
	private void initList() {
		listView = (RefreshLoadListView) rootView.findViewById(R.id.comment_lv);
		listView.setOnRefreshListener(onRefreshListener);
		listView.setOnLoadingListener(onLoadingListener);
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View headView = inflater.inflate(R.layout.app_comment_list_head, listView, false);
		headView.setOnClickListener(onCreateComment);
		listView.addHeaderView(headView);
		adapter = new CommentAdapter(mComments);
		listView.setAdapter(adapter);

		// The no-data view is added as a second header when the app arrived with no comments.
		if (mComments.size() == 0) {
			listView.addHeaderView(noDataView);
		}
	}

	/**
	 * Reloads from the first page; the success callback clears mComments before adding, so
	 * afterwards the list holds only the newest page.
	 */
	private void refreshList() {
		listView.setRefreshing();
		offset = 0;
		GetAppComments getAppComments = new GetAppComments();
		getAppComments.setAppId(mApp.getUid());
		getAppComments.setLength(LIST_LENGHT);
		getAppComments.setOffsetId(offset);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/getAppComments", getAppComments, "GET", ProtocolType.APPCOMENT, refreshResult);
	}

	/**
	 * Asks for the next page at the current offset, which the previous success left at the number
	 * of items requested so far. The results are appended.
	 */
	private void loadMoreList() {
		listView.setRefreshing();
		GetAppComments getAppComments = new GetAppComments();
		getAppComments.setAppId(mApp.getUid());
		getAppComments.setLength(LIST_LENGHT);
		getAppComments.setOffsetId(offset);
		HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/appMgr/getAppComments", getAppComments, "GET", ProtocolType.APPCOMENT, loadMoreResult);
	}

	private class CommentAdapter extends BaseAdapter {
		private List<AppComment> comments;
		private ContactDataUpdate mContactDataUpdate;

		/**
		 * Keeps the list that was passed in rather than a copy, so the adapter always shows
		 * whatever mComments holds.
		 */
		public CommentAdapter(List<AppComment> list) {
			this.comments = list;
			mContactDataUpdate = ContactDataUpdate.getInstance();
		}

		@Override
		public int getCount() {
			// A null list counts as empty.
			int count = 0;

			if (comments != null) {
				count = comments.size();
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				LayoutInflater inflater = getActivity().getLayoutInflater();
				convertView = inflater.inflate(R.layout.app_comment_list_row, parent, false);
				viewHolder = new ViewHolder();
				viewHolder.contentView = (TextView) convertView.findViewById(R.id.content);
				viewHolder.infoView = (TextView) convertView.findViewById(R.id.info);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			viewHolder.contentView.setText(comments.get(position).getContents());
			// Only the part of the user name before the first "@" is used for the contact lookup:
			// "id@domain" looks up "id", and a name with no "@" is used whole.
			String userId = comments.get(position).getUserName().split("@")[0];
			// The info line joins the author prefix string, the contact's display name in quotes
			// and the comment date formatted by TimeUtil.
			String info = getString(R.string.app_comment_author_pre) + "\"" + mContactDataUpdate.getNameById(userId) + "\" "
					+ TimeUtil.getTimeZh(comments.get(position).getCommentDate());
			viewHolder.infoView.setText(info);
			return convertView;
		}

		private class ViewHolder {
			public TextView contentView;
			public TextView infoView;
		};
	};
	
	/* 活动监听 ***********************************************************************************************************************/
	private RefreshLoadListView.OnRefreshListener onRefreshListener = new RefreshLoadListView.OnRefreshListener() {

		@Override
		public void onRefresh() {
			refreshList();
		}
	};

	private RefreshLoadListView.OnLoadingListener onLoadingListener = new RefreshLoadListView.OnLoadingListener() {

		@Override
		public void onLoading() {
			loadMoreList();
		}
	};
	
	private View.OnClickListener onCreateComment = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Starting the editor from the fragment, rather than from its activity, sends the
			// result back to this fragment's onActivityResult.
			Intent it = new Intent(getActivity(), CreateCommentActivity.class);
			it.putExtra("appInfo", mApp);
			startActivityForResult(it, REQUEST_CODE_ADD_COMMENT);
		}
	};
	/* 回调 ***********************************************************************************************************************/

	private RequestResult refreshResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			// The offset advances by the full page size even when fewer comments come back, so
			// after a refresh the next load asks from 20.
			offset += LIST_LENGHT;
			listView.onRefreshComplete();
			AppCommentsResult result = (AppCommentsResult) response;
			List<AppComment> comments = result.getData().getResObjs();
			// The list is cleared and refilled rather than replaced, because the adapter holds
			// this same list object.
			mComments.clear();
			mComments.addAll(comments);

			if (mComments.size() == 0) {
				listView.addHeaderView(noDataView);
				listView.removeHeaderView(noDataView);
			} else {
				// The no-data header is removed once there is at least one comment.
				listView.removeHeaderView(noDataView);
			}
			adapter.notifyDataSetChanged();
		}

		// Shows the message supplied with the failure, while OnErrorResult below shows a fixed
		// error string; both first end the refresh indicator.
		@Override
		public void onFailure(CharSequence failure) {
			listView.onRefreshComplete();
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			listView.onRefreshComplete();
			Util.sendToast(R.string.get_comments_error);
		}
	};

	private RequestResult loadMoreResult = new RequestResult() {

		@Override
		public void onSuccess(Object response) {
			// Uses the same step as a refresh but continues from the current value, so 20 becomes
			// 40.
			offset += LIST_LENGHT;
			listView.onLoadComplete();
			AppCommentsResult result = (AppCommentsResult) response;
			List<AppComment> comments = result.getData().getResObjs();
			// Appends rather than clears, so earlier pages stay in the list.
			mComments.addAll(comments);

			if (mComments.size() == 0) {
				listView.addHeaderView(noDataView);
				listView.removeHeaderView(noDataView);
			} else {
				listView.removeHeaderView(noDataView);
			}
			adapter.notifyDataSetChanged();
		}

		@Override
		public void onFailure(CharSequence failure) {
			// Ends the load-more indicator rather than the refresh one.
			listView.onLoadComplete();
			Util.sendToast(failure);
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			listView.onLoadComplete();
			Util.sendToast(R.string.get_comments_error);
		}
	};
}
