/*
 * Shows the stored collection items of one kind, chosen by the "type" extra: types 0 and 1 use a
 * list backed by MessageCollectAdapter, type 3 a grid backed by MessageCollectGridAdapter, and any
 * other value shows neither. onCreate reads the extras and then builds the toolbar, views, data
 * and listeners in that order. initData casts the adapter that initViews created, and setListener
 * uses the view that initViews picked. A tap either hands the item back to the caller as a result,
 * when "sendMsg" is true, or opens or forwards it. Items are read from and deleted through
 * CollectDataUpdate, and web and image paths are prefixed with the server address held in shared
 * preferences.
 */
package com.zallevan.officehelper.activity.message;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicWebActivity;
import com.zallevan.officehelper.adapter.MessageCollectAdapter;
import com.zallevan.officehelper.adapter.MessageCollectGridAdapter;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.message.MsgAESUtil;
import com.zallevan.officehelper.message.MsgContentType;
import com.zallevan.officehelper.protocol.result.CollectPro;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 收藏列表：type 0 为全部（网页），1 为文本，3 为图片。
 */
public class MessageCollectGridActivity extends MessageCollectActivity {

	ToolBar toolBar;

	private BaseAdapter adapter;
	private GridView gridView;
	private ListView listView;
	/**
	 * When true, a tap on a text or image item returns it to the caller through setResult instead
	 * of forwarding it.
	 */
	private boolean sendMsg = false;
	/**
	 * Rows in display order, replaced whole by initData and deleteData; the click listeners index
	 * into it by tapped position.
	 */
	private List<CollectPro> collects = new ArrayList<CollectPro>();
	/**
	 * Picks the view and adapter (0 or 1 list, 3 grid) and the tap behaviour; read once from the
	 * intent.
	 */
	private int type = 0;

	/*	图片服务器地址*/
	private String url = "";

	/**
	 * Created in initViews and used by initData and deleteData, so initViews must run first.
	 */
	private CollectDataUpdate collectDataUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_collect_grid);

		// If reading the extras throws, the remaining fields keep their defaults, sendMsg false
		// and type 0.
		try {
			sendMsg = getIntent().getBooleanExtra("sendMsg",false);
			type = getIntent().getIntExtra("type", 0);
		} catch (Exception e) {
			e.printStackTrace();
		}

		initToolBar();
		initViews();
		initData();
		setListener();
	}

	/**
	 * @Title: initToolBar
	 * @Description: 初始化返回上一级和标题栏
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.setToolbarCentreText(getString(R.string.message_send_opt_collect));
	}

	private void initViews() {
		// An empty stored address leaves item paths unprefixed in every URL built below.
		url = mSharedPreferences.getString("serverURL", "");
		collectDataUpdate= new CollectDataUpdate(this);
		listView = (ListView)findViewById(R.id.message_collect_grid_list);
		if(type == 1 || type == 0)
		{
			// Copies the send mode into a static field on the search fragment class, so it is
			// shared by every instance of that class.
			MesaageCollectSearchFragment.isUpdate = sendMsg;
			listView.setVisibility(View.VISIBLE);
			// Only the text type gets a search header, and that header shifts list positions by
			// one, which the click listener subtracts.
			if(type == 1){
				addSearchBar(new MesaageCollectSearchFragment());
			}
			adapter = new MessageCollectAdapter(this,url);		 
			listView.setAdapter(adapter);
		}else if(type == 3 ){
			gridView = (GridView) findViewById(R.id.message_collect_gridview);
			gridView.setVisibility(View.VISIBLE);
			adapter = new MessageCollectGridAdapter(this,url);
			gridView.setAdapter(adapter); 
		}
	}

	/**
	 * @Title: setListener
	 * @Description: 设置监听器
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		if(type == 1 || type == 0)
		{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Header views are counted in the position, so with the search header on type
					// 1, position 1 maps to collects index 0.
					int p=position-listView.getHeaderViewsCount();
					String result = "";
					if (collects.get(p) != null) {
						if (sendMsg) {
							// In send mode a text item is turned into plain text and returned: AES
							// content is decrypted with the key from ServerConfigCache, a blank
							// key only logs and leaves the screen open, and any other content type
							// returns an empty string.
							if(type==1){
							MsgContentType contentType=collects.get(p).getContentType();
							if(MsgContentType.TEXT_CYBER_AES.equals(contentType)){
								String key=ServerConfigCache.getMsgAesKey();
								if(StringUtil.isNotBlank(key)){
									result=MsgAESUtil.Decrypt(collects.get(p).getContent(), key);
								}else {
									Util.print("无法获取消息加密的key");
									return ;
								}
							}else if(MsgContentType.TEXT_PLAIN.equals(contentType)){
								result=collects.get(p).getContent();
							}
							Intent intent = new Intent();
							intent.putExtra("textUrl", "");
							intent.putExtra("textMsg", result);
							intent.putExtra("type",
									collects.get(p).getType());
							setResult(RESULT_OK, intent);
							finish();
							}else if (type==0) {
								// Web items open in PublicWebActivity even in send mode; the URL
								// joins server address, item content and the session token, e.g.
								// base "S" and content "p/a.html" give "Sp/a.html?token=T".
								Intent i = new Intent();
								i.putExtra("url", (MessageCollectGridActivity.this.url +collects.get(p)
										.getContent()) + "?token=" + BaseActivity.token);
								i.putExtra("msgId", "");
								i.putExtra("flag", true);
								i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.setClass(MessageCollectGridActivity.this,
										PublicWebActivity.class);
								MessageCollectGridActivity.this.startActivity(i);
							}
						} else {
							Intent i = new Intent();
							// Outside send mode web items open exactly as above, while text items
							// are decrypted the same way and passed to MessageForwardActivity for
							// forwarding.
							if(type==0){
								i.putExtra("url", (MessageCollectGridActivity.this.url +collects.get(p)
										.getContent()) + "?token=" + BaseActivity.token);
								i.putExtra("msgId", "");
								i.putExtra("flag", true);
								i.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
								i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
								i.setClass(MessageCollectGridActivity.this,
										PublicWebActivity.class);
								MessageCollectGridActivity.this.startActivity(i);
							}else if(type==1){
								MsgContentType  contentType=collects.get(p).getContentType();
								if(MsgContentType.TEXT_CYBER_AES.equals(contentType)){
									String key=ServerConfigCache.getMsgAesKey();
									if(StringUtil.isNotBlank(key))
										result=MsgAESUtil.Decrypt(collects.get(p).getContent(), key);
									else {
										Util.print("无法获取消息加密的key");
										return ;
									}				
								}else if(MsgContentType.TEXT_PLAIN.equals(contentType)){
									result=collects.get(p).getContent();
								}
								MessageForwardActivity.forwardText(MessageCollectGridActivity.this, result);
							}
						}
					}

				}

			});
		}else if(type==3){
			gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// A grid has no header views, so position indexes collects directly.
					if (sendMsg) { //判断是否用来发送消息
						saveMessagePic(collects.get(position)
								.getContent());
					} else { //图片转发
						// The full image URL is saved to a temporary file, and forwarding only
						// happens when the save yields a file.
						FileUtil.saveTempPic(MessageCollectGridActivity.this.url + collects.get(position)
								.getContent(), new FileUtil.OnSaveFinish(){

									@Override
									public void OnSaveFinish(File file) {
										if(file != null){
											Uri imageUri = Uri.fromFile(file);
											MessageForwardActivity.forwardImage(MessageCollectGridActivity.this, imageUri);
										}
									}});
					}
				}
			});
		}
	}

	private void initData() {
		// The adapter cast below must match the one initViews built for the same type, or it
		// throws ClassCastException.
		collects = collectDataUpdate.queryDataByType(type);
		if (type == 1
				|| type == 0)
		{
			((MessageCollectAdapter)adapter).setCollects(collects);
			adapter.notifyDataSetChanged();
		}else if (type == 3) {
			((MessageCollectGridAdapter)adapter).setCollects(collects);
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Removes the item from storage; only for type 0 is the in-memory list rebuilt and the adapter
	 * refreshed.
	 */
	private void deleteData(int collectId) {
		collectDataUpdate.deleteById(collectId);
		if(type == 0) {
			// Filtering into a new list avoids removing during iteration, and drops every entry
			// whose id matches.
			List<CollectPro> list = new ArrayList<CollectPro>();
			for (CollectPro col : collects) {
				if(col.getId() != collectId)
					list.add(col);
			}
			collects = list;
			((MessageCollectAdapter)adapter).setCollects(collects);
			adapter.notifyDataSetChanged(); 
		}
	}

	/**
	 * @Title: deleteDialog
	 * @Description: 删除对话框
	 */
	private void deleteDialog( final int collectId) {
		final String[] items = { getString(R.string.message_session_del_text) };
		new AlertDialog.Builder(this)
		.setItems(items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(
							DialogInterface dialog,
							int which) {
						// There is a single action, so index 0 is the only case that acts:
						// delCollect is called first, then deleteData.
						switch (which) {
						case 0:
							delCollect(collectId);
							deleteData(collectId);
							break;
						default:
							break;

						}
					}
				}).show();
	}

	/**
	 * @Title: saveMessagePic
	 * @param strUrl
	 */
	@Override
	protected void saveMessagePic(String strUrl) {
		// Without a save directory nothing happens. The local file takes the last path segment of
		// strUrl, slash included, e.g. "img/2/a.jpg" gives dir + "/a.jpg".
		File dir = FileUtil.getPicSaveDir();
		if (dir != null) {
			final File imageFile = new File(dir + strUrl.substring(strUrl.lastIndexOf("/")));
			// An existing local copy is returned at once; otherwise the file is downloaded from
			// the server address plus strUrl.
			if (imageFile.exists()) {
				sendImageMsg(imageFile.getPath());
			} else {
				// 网络图片，需要下载
				DownlaodFile.downloadFile(url + strUrl);
				// The finish callback is registered for the same URL right after the download
				// starts; it copies the download into imageFile, refreshes it, then returns it.
				DownlaodFile.requestUpdateProgress(url + strUrl,
						new DownlaodFile.OnDownlaodUpdate() {
							// Progress is ignored; only the finished file matters.
							@Override
							public void progressUpdate(int fileSize,
									int downloadedSize, String url) {
							}

							@Override
							public void downloadFinish(File Filedst,
									String url) {
								// If the copy or the refresh fails, nothing is sent and a toast
								// says so.
								try {
									FileUtil.copyFile(Filedst, imageFile);
									FileUtil.refreshImageFile(
											MessageCollectGridActivity.this,
											imageFile);
									sendImageMsg(imageFile.getPath());
								} catch (Exception e) {
									e.printStackTrace();
									Util.sendToast(R.string.send_msg_failed);
								}
							}
						});

			}
		}
	}

	/**
	 * 将选择的图片返回
	 *
	 * @Title: sendImageMsg
	 * @param path
	 */
	private void sendImageMsg(String path) {
		// The path goes in "textUrl" with empty "textMsg", the reverse of the text result built in
		// the list listener.
		Intent intent = new Intent();
		intent.putExtra("textUrl", path);
		intent.putExtra("textMsg", "");
		intent.putExtra("type", 1);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Attached only to the toolbar back button, which closes the screen.
	 */
	View.OnClickListener listener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回上一级
			case R.id.toolbar_left_back_btn:
				finish();
				break;

			default:
				break;
			}

		}
	};

	  /**
	   * Inflated with no parent, so the header takes no layout params from a container.
	   */
	  private View getSearchView() {
	        LayoutInflater mInflater = (LayoutInflater) this
	                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        View view = mInflater.inflate(R.layout.search_header_bt, null);
	       
	        return view;
	    }
	    
	    
	@SuppressLint("NewApi") 
	protected void addSearchBar(final Fragment searchFragment) {

		 // Each tap resets the same fragment instance and adds it over collect_grid_ly on the back
		 // stack, so Back removes it. initViews calls this before setAdapter, the order older
		 // Android list views require for header views.
		 View view = getSearchView();

	        view.setOnClickListener(new View.OnClickListener() {
	            @SuppressLint("NewApi") 
	            @Override
	            public void onClick(View v) { 
	              FragmentManager fm = getFragmentManager();
	              FragmentTransaction ft = fm.beginTransaction();
	              ((MesaageCollectSearchFragment)searchFragment).reset();
	              ft.add(R.id.collect_grid_ly,searchFragment);
	              ft.addToBackStack("search");
	              ft.commit();
	            }
	        });
	listView.addHeaderView(view);
  
	}

	    
}
