/*
 * Loads one approval record by the id passed in the launching Intent, fills the screen with its
 * travel details (start and end address and time, a list of locations) and its approver list, and
 * lets the current user act on it. onCreate reads the Intent extras, then initViews creates the
 * shared lists and adapters, and only then does initData send the detail request whose callback
 * fills them. Approve and reject post status 1 or 2 through sendResquest(int). Handing off goes
 * through ContactOneActivity, a confirmation dialog and sendResquest(Contacts) with status 3. Both
 * submission paths share getTaskListResult1, which returns RESULT_OK and closes the screen on
 * success.
 */
package com.zallevan.officehelper.activity.examineapprove;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.examineapprove.adapter.AllLocationAdapter;
import com.zallevan.officehelper.activity.examineapprove.adapter.DetailExamineAdapter;
import com.zallevan.officehelper.activity.examineapprove.medol.ApproverListObject;
import com.zallevan.officehelper.activity.examineapprove.medol.ChuChaiItemsObj;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailDataObj;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResquest;
import com.zallevan.officehelper.activity.examineapprove.medol.DetailResultExamine;
import com.zallevan.officehelper.activity.examineapprove.medol.DoResultObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyDoObject;
import com.zallevan.officehelper.activity.examineapprove.medol.MyResutlBase;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.TimeUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.widget.NoScrollListView;
import com.zallevan.officehelper.widget.ToolBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 出差
 *
 */
public class DetailChuChaiActivity extends BaseActivityExamine implements View.OnClickListener {
	
	/**
	 * Summary record from the Intent: its id keys both the detail query and every submission, its
	 * creator is checked on handoff, and its status drives the result icons when type is 1.
	 */
	private MyDoObject obj;
	
	private TextView biaoti_tv;
	private TextView create_time_tv;
	private TextView content_tv;
	private TextView chu_start_address_tv;
	private TextView chu_start_time_tv;
	private TextView back_time_value_tv;
	private TextView location_back_value_tv;
	private ScrollView view_scroll;
	private TextView no_data;
	/**
	 * Read with a default of 0; only 1 and 2 have effects here. Type 1 hides the action panel and
	 * shows status icons, while type 2 can show the panel.
	 */
	private int type;
	private ImageView yes_iv;
	private ImageView no_iv;
	private TextView result_et;
	private NoScrollListView all_examine;
	private DetailExamineAdapter adapter;
	/**
	 * Approver entries shared with DetailExamineAdapter; refilled in place so the adapter sees the
	 * new rows, and also scanned by initButton and by the handoff duplicate check.
	 */
	private ArrayList<ApproverListObject> list;
	
	private NoScrollListView all_location;
	private AllLocationAdapter adapterAllLocation;
	/**
	 * Location items shared with AllLocationAdapter and refilled in place in the same way.
	 */
	private List<ChuChaiItemsObj> listAll;
	private LinearLayout show_do_layout;
	private Button agree_bt;
	private Button back_bt;
	private Button to_others_bt;
	private ProgressDialog progressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail_chu_chai);
		obj = (MyDoObject)getIntent().getSerializableExtra("obj");
		type = getIntent().getIntExtra("type", 0);
		
		initToolBar();
		initViews();
		// Must come after initViews, because the detail callback clears and fills list and listAll
		// and notifies the adapters created there.
		initData();
	}
	
	private void initViews(){
		list = new ArrayList<ApproverListObject>();
		listAll = new ArrayList<ChuChaiItemsObj>();
		yes_iv = (ImageView)findViewById(R.id.yes_iv);
		no_iv = (ImageView)findViewById(R.id.no_iv);
		view_scroll = (ScrollView)findViewById(R.id.view_scroll);
		no_data = (TextView)findViewById(R.id.no_data);
		biaoti_tv = (TextView)findViewById(R.id.biaoti_tv);
		create_time_tv = (TextView)findViewById(R.id.create_time_tv);
		content_tv = (TextView)findViewById(R.id.content_tv);
		
		adapterAllLocation = new AllLocationAdapter(this, listAll);
		all_location = (NoScrollListView)findViewById(R.id.all_location);
		all_location.setAdapter(adapterAllLocation);
		chu_start_time_tv = (TextView)findViewById(R.id.chu_start_time_tv);
		chu_start_address_tv = (TextView)findViewById(R.id.chu_start_address_tv);
		back_time_value_tv = (TextView)findViewById(R.id.back_time_value_tv);
		location_back_value_tv = (TextView)findViewById(R.id.location_back_value_tv);
		all_examine = (NoScrollListView)findViewById(R.id.all_examine);
		adapter = new DetailExamineAdapter(DetailChuChaiActivity.this, list);
		all_examine.setAdapter(adapter);
		result_et = (TextView)findViewById(R.id.result_et);
		show_do_layout = (LinearLayout)findViewById(R.id.show_do_layout);
		agree_bt = (Button)findViewById(R.id.agree_bt);
		agree_bt.setOnClickListener(this);
		back_bt = (Button)findViewById(R.id.back_bt);
		back_bt.setOnClickListener(this);
		to_others_bt = (Button)findViewById(R.id.to_others_bt);
		to_others_bt.setOnClickListener(this);
	}
	
	private void initToolBar() {
		ToolBar toolbar = new ToolBar(DetailChuChaiActivity.this);
		toolbar.setToolbarCentreText("审批");
		// Clicks land in onClick, whose toolbar back-button case finishes the activity.
		ToolBar.left_btn.setOnClickListener(this);
	}
	
	private void initData(){
		showProgressDialog("正在加载...", false);
		
		DetailResquest quest=new DetailResquest();
		quest.setId(obj.getId());
		quest.setToken(PrefName.getToken());
		// Posts the record id and token; getTaskListResult reports the matching
		// DETAILRESULTEXAMINE type and receives the parsed response.
		HttpProtocolService.sendProtocol(ServerConfigCache.getFollowServerUrl()+"/saa/smart/approval/findApproval", quest, "POST", ProtocolType.DETAILRESULTEXAMINE, getTaskListResult);
	
	}
	
	private RequestResult getTaskListResult = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.DETAILRESULTEXAMINE;
		}

		@Override
		public void onSuccess(Object result) {
			no_data.setVisibility(View.GONE);
			view_scroll.setVisibility(View.VISIBLE);
			// The location list comes from the evection items and the approver list from
			// getApproverList; both replace any earlier contents.
			DetailResultExamine res = (DetailResultExamine)result;
			DetailDataObj obj = res.getData();
			listAll.clear();
			listAll.addAll(obj.getEvection().getItems());
			adapterAllLocation.notifyDataSetChanged();
			
			list.clear();
			list.addAll(obj.getApproverList());
			// Runs after list is refilled, since it scans the fresh approvers for the current
			// user.
			initButton();
			adapter.notifyDataSetChanged();
			
			// Text comes from the fetched data, but the status icons read the Intent's obj.
			updateView(obj);
			hideProgressDialog();
		}

		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			// Failure and error both swap the content for the no_data view and differ only in the
			// toast shown.
			no_data.setVisibility(View.VISIBLE);
			view_scroll.setVisibility(View.GONE);
			Util.sendToast("操作失败！");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			no_data.setVisibility(View.VISIBLE);
			view_scroll.setVisibility(View.GONE);
			Util.sendToast("网络异常！");
		}
	};
	
	
	/**
	 * For each approver whose account equals the current user id: type 1 hides the panel, and type
	 * 2 shows it only for status 0 and hides it for 1 to 3. Any other status, no matching entry or
	 * another type leaves the layout's visibility unchanged. With several matching entries the
	 * last one decides. Example: type 2 with the user's entry at status 0 leads to a visible
	 * panel.
	 */
	protected void initButton(){
		if(list.size()!=0){
		for (int i = 0; i < list.size(); i++) {
			if(PrefName.getCurrUserId().equals(list.get(i).getAccount())){
				int sts = list.get(i).getStatus();
				
				if(type == 1){
					show_do_layout.setVisibility(View.GONE);
				}else if(type == 2){
					if(sts == 0){
						show_do_layout.setVisibility(View.VISIBLE);
					}else if(sts == 1){
						show_do_layout.setVisibility(View.GONE);
					}else if(sts == 2){
						show_do_layout.setVisibility(View.GONE);
					}else if(sts == 3){
						show_do_layout.setVisibility(View.GONE);
					}
				}
				
			}
		}}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toolbar_left_back_btn:
			finish();
			break;
		// Approve submits status 1 and reject submits status 2, both with the text typed in
		// result_et.
		case R.id.agree_bt:
			sendResquest(1);
			break;
		case R.id.back_bt:
			sendResquest(2);
			break;
		case R.id.to_others_bt:
			Intent intent=new Intent(DetailChuChaiActivity.this, ContactOneActivity.class);
			// Request code 20 is what onActivityResult matches to open the handoff confirmation.
			startActivityForResult(intent, 20);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Builds the submission from the record id, current user id, token, typed comment and status
	 * c, then posts it to ratifyApproval with getTaskListResult1 as callback.
	 */
	private void sendResquest(int c){
		String result = result_et.getText().toString();
		DoResultObject res = new DoResultObject();
		res.setId(obj.getId());
		res.setAccount(PrefName.getCurrUserId());
		res.setToken(PrefName.getToken());
		res.setResult(result);
		res.setStatus(c);
		
		showProgressDialog("正在提交...", false);
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";
		HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE, getTaskListResult1);
	}
	
	/**
	 * Shared by both sendResquest overloads. On success it sets RESULT_OK and closes the screen so
	 * the caller can react, while failure keeps the screen open for another attempt.
	 */
	private RequestResult getTaskListResult1 = new RequestResult() {

		@Override
		public ProtocolType getType() {
			return ProtocolType.MYRESULTBASE;
		}

		@Override
		public void onSuccess(Object result) {
			MyResutlBase res = (MyResutlBase)result;
			hideProgressDialog();
			setResult(RESULT_OK);
			finish();
		}

		@Override
		public void onFailure(CharSequence failure) {
			hideProgressDialog();
			Util.sendToast("操作失败！");
		}

		@Override
		public void OnErrorResult(CharSequence error) {
			hideProgressDialog();
			Util.sendToast("网络异常！");
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Acts only when data is present, the result is OK and the request code is 20, so a
		// cancelled picker with no data does nothing.
		if(data!=null){
			Contacts contacts=(Contacts)data.getSerializableExtra("selectContact");
			if(resultCode==RESULT_OK){
				switch (requestCode) {
				case 20:
					DialogDelOrNot(contacts);
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Asks for confirmation using the contact's name. On confirm it refuses a contact whose id
	 * equals the record's creator or matches any approver account already listed, and otherwise
	 * submits the handoff.
	 */
	protected void DialogDelOrNot(final Contacts contacts){
		AlertDialog.Builder builder = new AlertDialog.Builder(DetailChuChaiActivity.this);
		builder.setMessage("确定要授权给["+contacts.getName()+"]吗？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(obj.getCreator().equals(contacts.getId())){
					Util.sendToast("授权人不能是创建者");
					return;
				}
				if(list.size() != 0){
					for (int i = 0; i < list.size(); i++) {
						if(list.get(i).getAccount().equals(contacts.getId())){
							Util.sendToast("授权人在审批列表已存在");
							return;
						}
					}
				}
				sendResquest(contacts);
			}
		});
		builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		
		AlertDialog ad = builder.create();
		ad.show();
	}
	
	/**
	 * Same payload as sendResquest(int), but with status 3 and the chosen contact's id as the
	 * target account.
	 */
	private void sendResquest(Contacts contacts){
		String result = result_et.getText().toString();
		DoResultObject res = new DoResultObject();
		res.setId(obj.getId());
		res.setAccount(PrefName.getCurrUserId());
		res.setToken(PrefName.getToken());
		res.setResult(result);
		res.setStatus(3);
		res.setToAccount(contacts.getId());
		
		showProgressDialog("正在提交...", false);
		String url = ServerConfigCache.getFollowServerUrl() + "/saa/smart/approval/ratifyApproval";
		HttpProtocolService.sendProtocol(url, res, "POST", ProtocolType.MYRESULTBASE, getTaskListResult1);
	}

	/**
	 * Fills the text fields from the fetched record. Icons change only for type 1: status 1 shows
	 * yes_iv, status 2 shows no_iv, and any other status hides both. For other types the icons
	 * keep their layout visibility.
	 */
	protected void updateView(DetailDataObj res) {
		biaoti_tv.setText(res.getName());
		create_time_tv.setText(TimeUtil.getSimpleExamineStrCreate(res.getCreateTime()));
		content_tv.setText(res.getRemark());
		chu_start_address_tv.setText(res.getEvection().getStartAddress());
		chu_start_time_tv.setText(res.getEvection().getShowStartTime());
		back_time_value_tv.setText(res.getEvection().getShowEndTime());
		location_back_value_tv.setText(res.getEvection().getEndAddress());
		
		if(type == 1){
			if(obj.getStatus() == 1){
				yes_iv.setVisibility(View.VISIBLE);
				no_iv.setVisibility(View.GONE);
			}else if(obj.getStatus() == 2){
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.VISIBLE);
			}else{
				yes_iv.setVisibility(View.GONE);
				no_iv.setVisibility(View.GONE);
			}
			
		}
	}

}
