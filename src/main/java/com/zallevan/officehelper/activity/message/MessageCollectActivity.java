/*
 * Lists the user's saved collection items under a tappable search header, loading them from the
 * server through CollectDataUpdate when the screen opens. A tap acts on the item's content type.
 * With the "sendMsg" extra set, type 0 text and type 1 images are sent into the chat through
 * SendMessage and the screen closes. Otherwise they are forwarded through MessageForwardActivity.
 * Type 2 opens PublicWebActivity in both modes. A long press offers deletion, and the item leaves
 * the list only after the server confirms.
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
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.PublicWebActivity;
import com.zallevan.officehelper.adapter.MessageCollectAdapter;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.constants.ClientConfig;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.message.CollectDataUpdate;
import com.zallevan.officehelper.protocol.result.CollectsResult;
import com.zallevan.officehelper.protocol.send.Collect;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.DownlaodFile;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.SendMessage;
import com.zallevan.officehelper.widget.ToolBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 消息收藏
 */
public class MessageCollectActivity extends BaseActivityWithPattern {
	private LinearLayout textly, imgly, articlely;
	/**
	 * Read from the "sendMsg" extra; in clickCollects it chooses between sending into the chat and
	 * forwarding.
	 */
	private boolean sendMsg = false;
	/**
	 * The single list the adapter is refilled from; its indexes are list positions minus the
	 * header rows.
	 */
	private List<Collect> collects = new ArrayList<Collect>();
	private MessageCollectAdapter adapter;
	/**
	 * Server base URL from the "serverURL" preference, or empty if absent. It is prefixed to the
	 * relative content paths used for downloads and web links.
	 */
	private String url = "";
	private ListView listView;
	private CollectDataUpdate collectDataUpdate;
	ToolBar toolBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message_collect);
		try {
			sendMsg = getIntent().getBooleanExtra("sendMsg", false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		init();
	}

	/**
	 * @category 初始化标题
	 */
	private void initToolBar() {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.setToolbarCentreText(getString(R.string.message_send_opt_collect));
	}

	private void init() {
		initToolBar();
		// Created before updateData uses it at the end of init; listView is found before
		// addSearchBar adds a header to it.
		collectDataUpdate = new CollectDataUpdate(this);
		url = mSharedPreferences.getString("serverURL", "");
		textly = (LinearLayout) findViewById(R.id.message_collect_text_ly);
		imgly = (LinearLayout) findViewById(R.id.message_collect_img_ly);
		articlely = (LinearLayout) findViewById(R.id.message_collect_article_ly);
		listView = (ListView) findViewById(R.id.message_collect_list);
		adapter = new MessageCollectAdapter(this, url);
		listView.setAdapter(adapter);

		MesaageCollectSearchFragment searchFragment = new MesaageCollectSearchFragment();
		addSearchBar(searchFragment);

		setListener();

		updateData();
	}


	private View getSearchView() {
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		return layoutInflater.inflate(
				R.layout.search_header_bt, null);
	}

	/**
	 * Each tap resets the same fragment instance and adds it to search_container. The "search"
	 * back-stack entry lets Back remove it.
	 */
	protected void addSearchBar(final Fragment searchFragment) {
		View view = getSearchView();
		view.setOnClickListener(new View.OnClickListener() {
			@SuppressLint("NewApi")
			public void onClick(View v) {
				// tap on search bar
				FragmentManager fm = getFragmentManager();
				FragmentTransaction ft = fm.beginTransaction();
				((MesaageCollectSearchFragment) searchFragment).reset();
				ft.add(R.id.search_container, searchFragment);
				ft.addToBackStack("search");
				ft.commit();
			}
		});
		listView.addHeaderView(view);

	}

	/**
	 * 点击事件监听
	 */
	private void setListener() {
		ToolBar.left_btn.setOnClickListener(listener);
		textly.setOnClickListener(listener);
		imgly.setOnClickListener(listener);
		articlely.setOnClickListener(listener);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int i, long l) {
				// Positions include the header. Example: with one header, position 1 maps to
				// collects.get(0).
				clickCollects(collects.get(i - listView.getHeaderViewsCount()));
			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> adapterView,
					View view, int i, long l) {
				deleteDialog(collects.get(i - listView.getHeaderViewsCount()));
				// Returning true consumes the long press, so no normal click follows.
				return true;
			}
		});
	}

	View.OnClickListener listener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			Intent intent = new Intent();
			switch (v.getId()) {

			case R.id.toolbar_left_back_btn:
				finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * A null item is ignored, and types other than 0, 1 and 2 do nothing.
	 */
	public void clickCollects(Collect collects) {
		if (collects != null) {
			int type = collects.getContentType();
			if (sendMsg) {
				switch (type) {
				case 0:
					// Text is sent with an empty second argument, the slot that carries an image
					// path in sendImageMsg.
					SendMessage.sendCollect(collects.getContent(), "");
					finish();
					break;
				case 1:
					saveMessagePic(collects.getContent());
					break;
				case 2:
					Intent intent = new Intent();
					// Example: base "B", content "/p.html" and token "T" give "B/p.html?token=T".
					intent.putExtra("url", (url + collects.getContent() + "?token=" + token));
					intent.putExtra("msgId", "");
					intent.putExtra("flag", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, PublicWebActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			} else {
				// forward
				Intent intent = new Intent();
				switch (type) {
				case 0:
					MessageForwardActivity.forwardText(this, collects.getContent());
					break;
				case 1:
					// The image is first saved to a temporary file, and a file Uri is forwarded
					// only when that file is non-null.
					FileUtil.saveTempPic(url + collects.getContent(), new FileUtil.OnSaveFinish() {
						@Override
						public void OnSaveFinish(File file) {
							if (file != null) {
								Uri picUri = Uri.fromFile(file);
								MessageForwardActivity.forwardImage(MessageCollectActivity.this, picUri);
							}
						}
					});
					break;
				case 2:
					intent.putExtra("url", (url + collects.getContent() + "?token=" + token));
					intent.putExtra("msgId", "");
					intent.putExtra("flag", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
					intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.setClass(this, PublicWebActivity.class);
					startActivity(intent);
					break;
				default:
					break;
				}
			}
		}
	}

	/**
	 * Hands the same list to the adapter and redraws; every change to collects must be followed by
	 * this.
	 */
	private void refreshList(){
		adapter.setCollects(collects);
		adapter.notifyDataSetChanged();
	}

	/**
	 * The dialog has a single entry, so which == 0 means delete. The item is removed locally only
	 * in onSuccess, so after a failure it stays listed.
	 */
	private void deleteDialog(final Collect collect) {
		String[] items = { getString(R.string.message_session_del_text) };
		DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case 0:
					// delete
					collectDataUpdate.delCollect(collect.getId(),
							new RequestResult() {

								@Override
								public ProtocolType getType() {
									return ProtocolType.MSGBASE;
								}
								@Override
								public void onSuccess(Object obj) {
									super.onSuccess(obj);
									Util.sendToast(R.string.delete_collect_success);
									collects.remove(collect);
									refreshList();
								}

								@Override
								public void onFailure(CharSequence error) {
									super.onFailure(error);
									Util.sendToast(error);
								}

								@Override
								public void OnErrorResult(CharSequence error) {
									super.OnErrorResult(error);
									Util.sendToast(R.string.delete_collect_failed);
								}
							});
					break;
				default:
					break;
				}

			}
		};
		new AlertDialog.Builder(this).setItems(items, listener).show();
	}

	/**
	 * 将收藏的图片保存到本地后作为消息发送
	 */
	protected void saveMessagePic(String urlString) {
		File file = FileUtil.getPicSaveDir();
		if (file == null)
			return;
		// File is the save folder's path joined with the part of urlString from its last '/'; for
		// example "img/a.jpg" becomes folder + "/a.jpg". An existing copy is sent without
		// downloading again.
		final File imageFile = new File(file
				+ urlString.substring(urlString.lastIndexOf("/")));
		if (!imageFile.exists()) {
			// The download starts first, and then a listener is registered for the same full URL.
			// Only downloadFinish does anything.
			DownlaodFile.downloadFile(url + urlString);
			DownlaodFile.requestUpdateProgress(url + urlString,
					new DownlaodFile.OnDownlaodUpdate() {

						@Override
						public void progressUpdate(int downloadSize,
								int totalSize, String url) {

						}

						@Override
						public void downloadFinish(File file, String requestURL) {
							try {
								FileUtil.copyFile(file, imageFile);
								FileUtil.refreshImageFile(
										MessageCollectActivity.this,
										imageFile);
								// Sending and finishing happen only after the copy succeeds. On an
								// exception nothing is sent, a toast says so and the screen stays open.
								sendImageMsg(imageFile.getPath());
							} catch (Exception e) {
								e.printStackTrace();
								Util.sendToast(R.string.send_msg_failed);
							}
						}
					});
		} else {
			sendImageMsg(imageFile.getPath());
		}
	}

	/**
	 * Sends with empty text and the local path, then closes.
	 */
	private void sendImageMsg(String path) {
		SendMessage.sendCollect("", path);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Sent only when the result is RESULT_OK. textMsg goes in the first argument and
			// textUrl in the second.
			case ClientConfig.MESSAGE_COLLECT_SELECT:
				String textUrl = data.getStringExtra("textUrl");
				String textMsg = data.getStringExtra("textMsg");
				SendMessage.sendCollect(textMsg, textUrl);
				finish();
				break;
			default:
				break;
			}
		}
	}

	/****************************************** 刷新数据 ***************************************/

	/**
	 * 刷新消息数据
	 */
	private void updateData() {
		showProgBar(getString(R.string.loading));
		collectDataUpdate.updateCollects(new RequestResult() {

			@Override
			public ProtocolType getType() {
				return ProtocolType.COLLECTALL;
			}
			@Override
			public void onSuccess(Object obj) {
				super.onSuccess(obj);
				CollectsResult collectResult = (CollectsResult) obj;
				collects.clear();
				if (collectResult != null && collectResult.getData()!=null && collectResult.getData().getResObjs()!=null) {
					collects.addAll(collectResult.getData().getResObjs());
				}
				refreshList();
				hideProgBar();
			};

			@Override
			public void onFailure(CharSequence error) {
				super.onFailure(error);
				Util.sendToast(error);
				hideProgBar();
			};

			@Override
			public void OnErrorResult(CharSequence error) {
				super.OnErrorResult(error);
				Util.sendToast(R.string.connect_server_error);
				hideProgBar();
			};
		});
	}


	/**
	 * Returns the live field, so changes made by a caller show in the adapter after the next
	 * refreshList.
	 */
	public List<Collect> getAllCollects() {
		return collects;
	}
}
