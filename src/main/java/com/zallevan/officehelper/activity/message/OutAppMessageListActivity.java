/*
 * Lists the messages stored for one external client and opens whatever each message points to when
 * it is tapped. The client id and the title come from the launching Intent and are read before the
 * base class is created. A tap updates the message's state in memory and redraws the list, then
 * parses the message's JSON ext. A non-blank web URL opens in the in-app browser. With no URL, an
 * empty activity name opens the built-in message view. Otherwise an intent goes to the client's
 * package, and if no activity handles it, the app store detail page for the app opens.
 */
package com.zallevan.officehelper.activity.message;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.zallevan.officehelper.activity.appstore.NewAppStoreActivity;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.message.MessageDataUpdate;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.webapp.WebAppActivity;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class OutAppMessageListActivity extends MessageSystemActivity {

	private String clientId;
	private String name;

	public static void start(Activity activity, String clientId, String name, int requestCode) {
		activity.startActivityForResult(new Intent(activity, OutAppMessageListActivity.class)
				.putExtra("clientId", clientId).putExtra("name", name), requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Both extras are read before super.onCreate, so they are already set if the base class
		// calls initToolBar or getDatas while it is being created.
		clientId = getIntent().getStringExtra("clientId");
		name = getIntent().getStringExtra("name");
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void initToolBar() {
		toolBar = new ToolBar(this);
		ToolBar.hideRightButton();
		toolBar.setToolbarCentreText(name);
	}

	@Override
	protected List<Message> getDatas() {
		return MessageDataUpdate.getInstance().getOutAppMsgs(clientId);
	}

	@Override
	protected void switchMsgClickAction(Message message) {
		// The list item is changed in place and the adapter is notified before navigating away, so
		// the row shows the new state when the user returns.
		message.setState("2");
		systemAdapter.notifyDataSetChanged();
		startApp(message);
	}

	protected void startApp(Message r) {
		try {
			JSONObject obj = new JSONObject(r.getExt());
			// With org.json, getString throws JSONException when the key is absent, so a missing
			// key falls to the outer catch and nothing is opened.
			String url = obj.getString("webreiURL");
			if (StringUtil.isNotBlank(url)) {// url不为空即为web应用
				// The separator depends on whether a query already exists: "page" becomes
				// "page?backkey=K" and "page?a=1" becomes "page?a=1&backkey=K".
				if (url.contains("?")) {
					url = url + "&backkey=";
				} else {
					url = url + "?backkey=";
				}
				url = url + obj.getString("backkey");
				WebAppActivity.start(this, url, r.getSenderName());
			} else {
				if (StringUtil.isBlank(obj.getString("activityName"))) {
					Bundle bun = new Bundle();
					bun.putString("msgId", r.getId());
					JumpToActivity(ViewMessageActivity.class, bun);
				} else {
					try {
						// 设置调用的Action
						Intent intent = new Intent("com.zallevan.officehelper.Author",

						Uri.parse(obj.getString("activityName") + "?backkey=" + obj.getString("backkey") + "&token="
								+ PrefName.getToken()));
						// Restricting the intent to the package named by clientId means an
						// activity in that app must handle it, or ActivityNotFoundException is
						// thrown.
						intent.setPackage(clientId);
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);

					} catch (ActivityNotFoundException e) {
						// The fallback needs "appId" in the ext; if that key is missing, the inner
						// JSONException catch just logs it.
						Util.print("应用：" + obj.getString("activityName") + "未安装，尝试打开应用详情界面");
						// 跳转到应用详情界面
						Intent intent = new Intent(this, NewAppStoreActivity.class);
						intent.setAction("action_show_app_detail");
						intent.putExtra("ext_app_id_to_show", obj.getString("appId"));
						startActivity(intent);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

}
