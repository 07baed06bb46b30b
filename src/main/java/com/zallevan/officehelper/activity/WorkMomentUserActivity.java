/*
 * Shows one user's work-circle posts in a pull-to-load XListView, under a header with their
 * background image, avatar and name. onCreate sets up the list, toolbar and header, then asks the
 * server for the first page. Later pages are requested with the id of the last loaded post as
 * offset, and the shared result callback either replaces the list or appends to it depending on
 * isLoadMore. On the signed-in user's own page the toolbar gets a more button and the adapter puts
 * a camera row first, and both change how clicks are handled.
 */
package com.zallevan.officehelper.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageAllPicActivty;
import com.zallevan.officehelper.adapter.WorkMomentUserAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.protocol.result.WorkMomentResult;
import com.zallevan.officehelper.protocol.send.WorkMomentUserSend;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.util.AsyncImageLoader;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.ImageTool;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;
import com.zallevan.officehelper.widget.listview.XListView;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 个人工作圈
 */
public class WorkMomentUserActivity extends BaseActivityWithPattern implements XListView.IXListViewListener {

	/**
	 * Request code for the picture page opened from the camera row; a RESULT_OK reply reloads the
	 * first page.
	 */
	protected static final int REQUEST_CODE_ADD_NEW = 10;
	private XListView listView;
	private WorkMomentUserAdapter adapter;
	private String userId = "";
	private ImageView bgImage;
	private ImageView photoImage;
	private TextView userNameText;
	private LinearLayout bgLayout;
	/**
	 * Backs the adapter; the adapter gets this same object through setList, so changes here show
	 * after notifyDataSetChanged.
	 */
	private List<News> list = new ArrayList<News>();
	SharedPreferences momentpre;
	String loginUserId = "";
	private ContactDataUpdate mContactDataUpdate;
	AsyncImageLoader imageLoader;
	/**
	 * Tells the result callback whether to append, for a later page, or to replace, for the first
	 * page.
	 */
	boolean isLoadMore = false;
	String bgUrl = "";
	boolean isUpdate = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_work_moment_user);
		userId = getIntent().getStringExtra("userId");
		bgUrl = getIntent().getStringExtra("bgUrl");
		loginUserId = mSharedPreferences.getString("userid", "");
		mContactDataUpdate = ContactDataUpdate.getInstance();
		imageLoader = new AsyncImageLoader();
		// Must come before initListViewData, which adds the header to listView and reads
		// momentpre, both of which are set here.
		initListView();
		initToolBar();
		initListViewData();
		getData("");
		setListener();
	}
	
	private void initToolBar() {
		ToolBar toolBar = new ToolBar(this);
		// Own page: fixed title plus a more button; anyone else's page: their name from the
		// contact cache.
		if(userId.equals(loginUserId)) {
			toolBar.setToolbarCentreText(getString(R.string.work_moment_user_title));
			toolBar.setimage(ToolBar.right_btn, R.drawable.ico_more);
		} else {
			toolBar.setToolbarCentreText(mContactDataUpdate.getNameById(userId));
		}
	}
	
	private View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.toolbar_left_back_btn:
				finish();
				break;
			case R.id.toolbar_right_btn:
				JumpToActivity(WorkMomentMyMsgActivity.class);
				break;
			default:
				break;
			}
		}
	};
	
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		// The more button only gets a listener on the signed-in user's own page, the only case
		// where initToolBar gives it an icon.
		if(userId.equals(loginUserId)) {
			ToolBar.right_btn.setOnClickListener(listener);
		}
		
	}
	
	private void initListView() {
		listView = (XListView)findViewById(R.id.work_moment_user_listview);
		listView.setPullLoadEnable(true);
		adapter = new WorkMomentUserAdapter(WorkMomentUserActivity.this);
		listView.setPullRefreshEnable(false); // 禁用下拉刷新
		listView.setXListViewListener(this);
		listView.setAdapter(adapter);
		momentpre=getSharedPreferences("momentpreferences", Context.MODE_PRIVATE);
	}
	
	private void addHeaderView() {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating against listView without attaching gives the header the list's layout params;
		// it is added next through addHeaderView.
		View searchBarView = inflater.inflate(R.layout.header, listView, false); 
		// 获取view
		bgImage = (ImageView) searchBarView.findViewById(R.id.work_moment_bg_image);
		photoImage = (ImageView) searchBarView.findViewById(R.id.work_moment_photo);
		userNameText = (TextView) searchBarView.findViewById(R.id.work_moment_username);
		bgLayout = (LinearLayout) searchBarView.findViewById(R.id.work_moment_setting_bg);
		// The set-background tip is always hidden on this page.
		searchBarView.findViewById(R.id.set_bg_tip_tv).setVisibility(View.INVISIBLE);
		listView.addHeaderView(searchBarView);

		bgImage.setOnClickListener(listener);
		photoImage.setOnClickListener(listener);
	}
	
	private void initListViewData(){
		addHeaderView();	
		addHeadViewData(bgUrl, false, userId);		
		adapter.setList(list);
		adapter.setIsNeedShowCamer(PrefName.getCurrUserId().equals(userId));
		adapter.notifyDataSetChanged();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// On my own page the adapter's first row is the camera row (setIsNeedShowCamer): it
				// gives -1 and opens the picture page, and the next row gives list.get(0). On another
				// user's page there is no camera row, so the first row after the headers is list.get(0).
				int cameraRows = PrefName.getCurrUserId().equals(userId) ? 1 : 0;
				// Example on the own page with one header view: position 1 gives -1, the camera
				// row, and position 2 gives list.get(0).
				int index = position - listView.getHeaderViewsCount() - cameraRows; // 减去头部已经去掉的
				if(cameraRows == 1 && index == -1) { // 图片
					// 跳转到该人员的所有图片
					Intent intent = new Intent();
					intent.setAction("action.add.more.image.workmiment.user");
					intent.setClass(WorkMomentUserActivity.this, MessageAllPicActivty.class);
					// 返回发送
					startActivityForResult(intent, REQUEST_CODE_ADD_NEW);
					isUpdate = true;
				} else {
					
					// Rejects positions outside the list, such as the load-more footer.
					if(list.size() <= index || index < 0) {
						return;
					}
					isUpdate = true;
					Bundle bundle = new Bundle();
					bundle.putSerializable("news", (Serializable) list.get(index));
					JumpToActivity(WorkMomentDetailActivity.class, bundle);
				}
			}
		});
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUEST_CODE_ADD_NEW:
				// An empty offset reloads from the first page, replacing the current list.
				getData("");
				break;
			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getData(String offsetId){
		WorkMomentUserSend userSend = new WorkMomentUserSend();
		userSend.setUserId(userId);
		userSend.setOffsetId(offsetId);
		// A blank offset means the first page; any other value means a later page.
		isLoadMore = StringUtil.isNotBlank(offsetId);
		userSend.setLang(langString);
		userSend.setToken(mSharedPreferences.getString("currenttoken", "notoken"));
		// The base URL comes from preferences, falling back to a built-in host when none is
		// stored.
		String url = mSharedPreferences.getString("serverURL", "https://server.example") + "/helper/workhome/getnews";
		sendRequest(url, userSend,
				"POST", ProtocolType.WORKMOMENTUSER, result);
	}
	
	RequestResult result= new RequestResult() {
		
		@Override
		public ProtocolType getType() {
			return ProtocolType.WORKMOMENTUSER;
		}
		
		@Override
		public void onSuccess(Object object) {
			super.onSuccess(object);
			WorkMomentResult momentResult = (WorkMomentResult)object;
			// Replies without data leave the list as it is; the footer is still stopped below.
			if(momentResult != null && momentResult.getData() != null
					&& momentResult.getData().getResObj() != null) { 
				bgUrl = momentResult.getData().getResObj().getBgImage();
				
				List<News> datas = momentResult.getData().getResObj().getNews();
				// 加载更多需要				
				if(isLoadMore) {
					// A later page that comes back empty shows a toast and leaves isLoadMore set.
					if(datas != null){
						list.addAll(datas);
						isLoadMore = false;
					} else {
						Util.sendToast(getString(R.string.work_moment_data_alert));
					}
				} else {
					list.clear();
					if(datas != null) {
						list.addAll(datas);
					}
				}
				adapter.notifyDataSetChanged();
			}
			// Runs on every outcome, so the list's loading indicators never stay running.
			onLoad();
		}
		
		@Override
		public void onFailure(CharSequence failureString) {
			super.onFailure(failureString);
			onLoad();
		}
		
		@Override
		public void OnErrorResult(CharSequence msg) {
			super.OnErrorResult(msg);
			onLoad();
		}
		
	};
	@Override
	public void onRefresh() {
		// 下拉刷新已禁用，不做处理
	}

	@Override
	public void onLoadMore() {
		// Set before getData, which sets it again from the offset it receives.
		isLoadMore = true;
		// With no posts there is no last id to page from, so no request is sent.
		if(list != null && list.size() > 0) {
			getData(String.valueOf(list.get(list.size() - 1).getId())); // 最后一个Id为加载更多使用
		}
		// Stops the footer at once rather than waiting for the reply; onSuccess runs onLoad again
		// when the page arrives.
		onLoad();
	}
	
	
	private void onLoad() {
		// Fewer than 8 posts is taken as the end of the data; for example 5 posts turn load-more
		// off, and no code here turns it on again.
		if (list == null || list.size() < 8) {
			listView.setPullLoadEnable(false);
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime("刚刚");
	}
	
	public void addHeadViewData(String bg, boolean isAdd, String userIds) {
		// 头部布局
		String userName;
		String userPhoto;
		// The signed-in user's name and avatar come from preferences; anyone else's come from the
		// contact cache.
		if(userIds.equals(loginUserId)) {
			userName = mSharedPreferences.getString("username", "");
			userPhoto = mSharedPreferences.getString("userphotoweb","");
		} else {
			userName = mContactDataUpdate.getNameById(userIds);
			userPhoto = mContactDataUpdate.getUserImageUrl(userIds);
		}
		//----------------设置背景图片----------------
		userNameText.setText(userName);
		
		// A non-blank background hides the settings layout and shows the image; a blank one shows
		// the settings layout.
		if(StringUtil.isNotBlank(bg)) {
			if (bgLayout == null) {
				return;
			}
			bgLayout.setVisibility(View.GONE);
			Bitmap bm = null;
			String imagePath = momentpre.getString("image", "");
			// When the stored "image" preference matches this background, the copy at the
			// saveBgImage path is decoded instead of downloading it.
			if(imagePath.equals(bg)) {
				Util.print("saveBgImage().getPath():  " + saveBgImage().getPath());
				bm = ImageTool.compressImage(saveBgImage().getPath());
			} else {
				// The loader may hand back a bitmap right away; otherwise the callback sets the
				// image once it has downloaded.
				bm = imageLoader.loadDrawable(serverUrl + bg, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						bgImage.setImageBitmap(imageDrawable);
					}
				});
			}
			if(bm != null) {
				bgImage.setImageBitmap(bm);
			}
		} else {
			bgLayout.setVisibility(View.VISIBLE);
		}
		//-------------设置用户头像--------
		if(userPhoto != null) {
			Bitmap bm = null;
			// The default avatar is shown first, so the view is never empty while the download
			// runs.
			Bitmap defaultBm = ImageTool.drawableToBitmapByBD(getResources().getDrawable(R.drawable.nophoto)); // 默认大头像
			photoImage.setImageBitmap(defaultBm);
			if (StringUtil.isNotBlank(userPhoto)) {
				bm = imageLoader.loadDrawable(serverUrl + userPhoto, new AsyncImageLoader.ImageCallback() {
					
					@Override
					public void imageLoaded(Bitmap imageDrawable, String imageUrl) {
						photoImage.setImageBitmap(ImageTool
								.getRoundedBitmap(imageDrawable));
					}
				});
			}
			// A bitmap returned straight away is shown rounded now; otherwise the rounded default
			// stays until the callback replaces it.
			if (bm != null) {
				photoImage.setImageBitmap(ImageTool.getRoundedBitmap(bm));
			} else {
				photoImage.setImageBitmap(ImageTool.getRoundedBitmap(defaultBm));
			}
		}
		userNameText.setText(userName);
		// 头像点击不做处理
		photoImage.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		});
		//-----------头部完成--------------
	}
	
	/**
	 * Gives the location of bg.jpg in the cache's bgimage folder, creating the folder if it is
	 * missing; no image is written here.
	 */
	public File saveBgImage() {
		File fpath = new File(FileUtil.getCacheFilePath()+"/bgimage/");
		if(!fpath.exists()){
			fpath.mkdirs();
		}
		return new File(fpath + "/bg.jpg");
	}
}
