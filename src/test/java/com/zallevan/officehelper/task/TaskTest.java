/*
 * Tests the task screens end to end under Robolectric, with the stub server's TaskEndpoints.State
 * holding the tasks and check-ins. Most tests seed a task through post or addTask as one user,
 * switch users with rule.signIn, then build screens and drive them with clicks, started intents
 * and activity results. Each screen's outcome is read back from the store, from toasts, or from
 * the intents it starts. Server loads run asynchronously, so steps wait with Wait.until before
 * reading views. The rule tests post straight to the endpoints and check the refusal text in the
 * reply.
 */
package com.zallevan.officehelper.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.Parcel;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.mysign.CameraStandInActivity;
import com.zallevan.officehelper.activity.sign.SignCreateActivity;
import com.zallevan.officehelper.activity.sign.SignRespActivity;
import com.zallevan.officehelper.activity.sign.SignTaskDetailActivity;
import com.zallevan.officehelper.activity.task.CreateTaskActivity;
import com.zallevan.officehelper.activity.task.EditTaskActivity;
import com.zallevan.officehelper.activity.task.LaunchTask;
import com.zallevan.officehelper.activity.task.TaskActivity;
import com.zallevan.officehelper.activity.task.TaskDetailActivity;
import com.zallevan.officehelper.activity.task.TaskDetailROActivity;
import com.zallevan.officehelper.activity.task.TaskRespListActivity;
import com.zallevan.officehelper.activity.task.TaskSignDetailActivity;
import com.zallevan.officehelper.activity.task.TaskSinginListActivity;
import com.zallevan.officehelper.calendar.LocalContacts;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Task;
import com.zallevan.officehelper.model.TaskRespInfo;
import com.zallevan.officehelper.model.TaskSignInfo;
import com.zallevan.officehelper.protocol.send.ReceiptTask;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.Reply;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.stubserver.TaskEndpoints;
import com.zallevan.officehelper.testsupport.Microphone;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Browsing with the status filter, creating a task, the creator's detail with a receipt,
 * editing and cancelling before the start, auditing a check-in, notifying receivers,
 * sending a receipt, checking in with location, photo and voice; and the rules they rest on.
 */
@RunWith(RobolectricTestRunner.class)
public class TaskTest {

	/**
	 * One hour in milliseconds; start and end times are set a few hours around now to make a task
	 * running, already finished or not yet started.
	 */
	private static final long HOUR = 3600000L;

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * Clears the location properties set by at() so a later test doesn't start with this test's
	 * position.
	 */
	@After
	public void nowhere() {
		for (String name : new String[] {"baidu.location.latitude",
				"baidu.location.longitude", "baidu.location.address"}) {
			System.clearProperty(name);
		}
	}

	/** Where the Baidu location stand-in puts the device. */
	private static void at(String latitude, String longitude, String address) {
		System.setProperty("baidu.location.latitude", latitude);
		System.setProperty("baidu.location.longitude", longitude);
		System.setProperty("baidu.location.address", address);
	}

	@Test
	public void receivedTasksWithStatusFilter() throws Exception {
		long now = System.currentTimeMillis();
		String lisi = rule.signIn("lisi");
		// The first task runs from an hour ago to an hour ahead; the second ended two hours ago.
		// The finished filter below keeps only the second.
		addTask(lisi, "周报", "zhangsan", now - HOUR, now + HOUR, 0);
		addTask(lisi, "盘点", "zhangsan", now - 3 * HOUR, now - 2 * HOUR, 0);
		rule.signIn("zhangsan");
		TaskActivity tasks = Robolectric.buildActivity(TaskActivity.class).setup().get();
		// The received tab shows under the fragment tag "to.me"; "mine" stays empty because
		// zhangsan created nothing.
		tasks.findViewById(R.id.to_me_rb).performClick();
		Wait.until("received tasks", () -> names(tasks, "to.me").size() == 2);
		assertEquals(new ArrayList<String>(), names(tasks, "mine"));

		tasks.findViewById(R.id.title_task_textview).performClick();
		// The title opens a dialog of status filters, and show_finish_ly selects finished tasks.
		ShadowDialog.getLatestDialog().findViewById(R.id.show_finish_ly).performClick();
		Wait.until("finished only", () -> names(tasks, "to.me").size() == 1);
		assertEquals("盘点", names(tasks, "to.me").get(0));
	}

	@Test
	public void createAndAssignTask() throws Exception {
		rule.signIn("zhangsan");
		CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
		((EditText) create.findViewById(R.id.name_et)).setText("整理需求");
		((EditText) create.findViewById(R.id.content_et)).setText("本周内整理完客户需求");
		// pickContacts stands for the contact picker: it delivers the picked ids as the picker's
		// result.
		pickContacts(create, R.id.add_receiver_iv, "lisi");
		pickContacts(create, R.id.add_cc_iv, "wangwu");
		create.findViewById(R.id.toolbar_right_button).performClick();
		// The screen finishes only once the save comes back, so the store is read after the wait.
		Wait.until("saved", create::isFinishing);

		assertEquals(create.getString(R.string.save_task_successful), ShadowToast.getTextOfLatestToast());
		TaskEndpoints.TaskRec task = tasks().get(0);
		assertEquals("整理需求", task.name);
		assertEquals("zhangsan", task.creator);
		assertEquals(list("lisi"), task.receivers);
		assertEquals(list("wangwu"), task.ccs);
		// the receiver's system messages tell of the new task
		assertEquals(71, rule.store().area(MessageStore.class).of("lisi").get(0).type);
	}

	@Test
	public void onlyYourselfAsReceiverIsRefused() throws Exception {
		rule.signIn("zhangsan");
		CreateTaskActivity create = Robolectric.buildActivity(CreateTaskActivity.class).setup().get();
		((EditText) create.findViewById(R.id.name_et)).setText("自己的任务");
		((EditText) create.findViewById(R.id.content_et)).setText("内容");
		pickContacts(create, R.id.add_receiver_iv, "zhangsan");
		// There is no wait before the asserts: the refusal toast comes on the click path, before
		// any request is made, and nothing is stored.
		create.findViewById(R.id.toolbar_right_button).performClick();

		assertEquals(create.getString(R.string.task_receiver_null_error), ShadowToast.getTextOfLatestToast());
		assertFalse(create.isFinishing());
		assertTrue(tasks().isEmpty());
	}

	@Test
	public void creatorSeesReceiverReceipt() throws Exception {
		long now = System.currentTimeMillis();
		// The last argument 1 asks for receipts. zhangsan, the receiver, then posts a "no" receipt
		// with a remark straight to the endpoint.
		int id = addTask(rule.signIn("lisi"), "周报", "zhangsan", now - HOUR, now + HOUR, 1);
		post(rule.signIn("zhangsan"), "/helper/task/receiptTask", "tId", id, "stat", ReceiptTask.STATUS_NO, "rem", "出差中");
		rule.signIn("lisi");
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		TextView receipts = detail.findViewById(R.id.resp_value_tv);
		// The receipt row fills in after the detail loads, so the test waits for the count to show
		// 1.
		Wait.until("receipt count", () -> receipts.getText().toString().contains("1"));
		assertEquals(detail.getResources().getStringArray(R.array.task_do_status)[2],
				((TextView) detail.findViewById(R.id.checkin_value_tv)).getText().toString());

		detail.findViewById(R.id.resp_rl).performClick();
		// The receipt row opens TaskRespListActivity with the receipts passed as a serializable
		// list extra.
		Intent respList = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(TaskRespListActivity.class.getName(), respList.getComponent().getClassName());
		TaskRespInfo receipt = ((List<TaskRespInfo>) respList.getSerializableExtra("respInfos")).get(0);
		assertEquals("zhangsan", receipt.getUserId());
		assertEquals(ReceiptTask.STATUS_NO, receipt.getStat());
		assertEquals("出差中", receipt.getRem());
	}

	@Test
	public void editThenCancelBeforeStart() throws Exception {
		LocalContacts.load(rule.store());
		long now = System.currentTimeMillis();
		// The task starts 24 hours from now, so it has not begun and can still be edited or
		// cancelled.
		int id = addTask(rule.signIn("zhangsan"), "季度复盘", "lisi", now + 24 * HOUR, now + 26 * HOUR, 0);
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		// The edit button is reached through a static ToolBar field, not through the detail's view
		// tree.
		Wait.until("edit offered", () -> ToolBar.right_text_btn.getVisibility() == View.VISIBLE);
		ToolBar.right_text_btn.performClick();
		// The same edit intent is used twice below: once for the rename and once for the cancel.
		Intent editIntent = Shadows.shadowOf(detail).getNextStartedActivity();

		EditTaskActivity edit = Robolectric.buildActivity(EditTaskActivity.class, editIntent).setup().get();
		((EditText) edit.findViewById(R.id.name_et)).setText("季度复盘会");
		edit.findViewById(R.id.toolbar_right_button).performClick();
		Wait.until("updated", edit::isFinishing);
		assertEquals("季度复盘会", tasks().get(0).name);

		// A second edit screen from the same intent; the cancel goes through because the start is
		// still a day ahead.
		EditTaskActivity cancel = Robolectric.buildActivity(EditTaskActivity.class, editIntent).setup().get();
		cancel.findViewById(R.id.task_cancel_button).performClick();
		Wait.until("cancelled", cancel::isFinishing);
		assertTrue(tasks().get(0).cancelled);
		// The result intent's action tells the opener that the task was cancelled.
		assertEquals("cancelTask", Shadows.shadowOf(cancel).getResultIntent().getAction());
	}

	@Test
	public void ccUserWhoseIdIsPartOfTheCreatorsSeesTheTaskReadOnly() throws Exception {
		Store.User li = new Store.User();
		li.id = "li";
		li.name = "李";
		// "li" is a prefix of the creator's id "lisi". As a cc of lisi's task, li must get the
		// read-only detail, so ids must match as whole ids.
		rule.store().users.put(li.id, li);
		long now = System.currentTimeMillis();
		post(rule.signIn("lisi"), "/helper/task/addTask", "tN", "周报", "tCt", "周报的内容", "tRcps", "zhangsan",
				"tCc", "li", "tSt", now - HOUR, "tEt", now + HOUR);
		rule.signIn("li");
		// A plain Activity is only a launching context; the screen LaunchTask picks is read from
		// its started intents.
		Activity from = Robolectric.buildActivity(Activity.class).setup().get();
		new LaunchTask(from).openTask(tasks().get(0).id);
		// peekNextStartedActivity waits without using up the intent, so the assertion below can
		// still take it.
		Wait.until("task opened", () -> Shadows.shadowOf(from).peekNextStartedActivity() != null);
		assertEquals(TaskDetailROActivity.class.getName(),
				Shadows.shadowOf(from).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void startedTaskCanNoLongerBeChangedOrCancelled() throws Exception {
		long now = System.currentTimeMillis();
		String token = rule.signIn("zhangsan");
		// The task started an hour ago. The server refuses the creator's cancel, and it also
		// refuses lisi's update because lisi is not the creator. Each refusal is matched in the
		// reply text.
		int id = addTask(token, "季度复盘", "lisi", now - HOUR, now + HOUR, 0);
		assertTrue(post(token, "/helper/task/cancelTask", "tId", id).contains("任务已开始，不能修改"));
		assertTrue(post(rule.signIn("lisi"), "/helper/task/updateTask", "tId", id, "tN", "x", "tCt", "x",
				"tRcps", "lisi", "tSt", now + HOUR, "tEt", now + 2 * HOUR).contains("只有任务创建人可以修改任务"));
		assertFalse(tasks().get(0).cancelled);
	}

	@Test
	public void creatorAuditsCheckIn() throws Exception {
		int id = shopCheckIn();
		// needShowAudit tells the detail to offer the creator the audit button.
		TaskSignDetailActivity detail = openOnlyCheckIn(new Intent().putExtra("taskId", id).putExtra("needShowAudit", true));
		Wait.until("audit offered", () -> ToolBar.right_text_btn.getVisibility() == View.VISIBLE);
		ToolBar.right_text_btn.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) dialog.findViewById(R.id.cfw_number)).setText("照片不清楚");
		// The remark is typed into cfw_number, and the negative button refuses the check-in.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		TextView audit = detail.findViewById(R.id.audit_value_tv);
		String refused = detail.getResources().getStringArray(R.array.task_sign_audit_status)[2];
		Wait.until("refused", () -> refused.equals(audit.getText().toString()));

		TaskEndpoints.SignRec sign = signs().get(0);
		assertEquals(TaskSignInfo.AUD_STATUS_REFUSE, sign.audStat);
		assertEquals("照片不清楚", sign.audRem);
		// Once audited, the button is hidden, so the check-in cannot be audited a second time.
		assertEquals(View.GONE, ToolBar.right_text_btn.getVisibility());
	}

	/** lisi gives zhangsan a running task; zhangsan checks in at the shop */
	private int shopCheckIn() throws Exception {
		long now = System.currentTimeMillis();
		int id = addTask(rule.signIn("lisi"), "巡店", "zhangsan", now - HOUR, now + HOUR, 0);
		// The check-in is posted straight to the endpoint with its text, address, coordinates and
		// time.
		post(rule.signIn("zhangsan"), "/helper/task/taskSign", "tId", id, "sCt", "已到门店", "sDes", "人民路1号",
				"sLa", 31.2, "sLo", 121.4, "sTm", now);
		return id;
	}

	/** lisi, the creator, opens the task's only check-in from its check-in list */
	private TaskSignDetailActivity openOnlyCheckIn(Intent intent) throws Exception {
		rule.signIn("lisi");
		TaskSinginListActivity list = Robolectric.buildActivity(TaskSinginListActivity.class, intent).setup().get();
		// The records are read from the ListView inside the pull-to-refresh wrapper.
		ListView records = ((PullToRefreshListView) list.findViewById(R.id.checkin_lv)).getRefreshableView();
		// Header and footer views are subtracted, so the wait ends only when exactly one record
		// row is listed.
		Wait.until("check-in listed", () -> records.getAdapter() != null
				&& records.getAdapter().getCount() - records.getHeaderViewsCount() - records.getFooterViewsCount() == 1);
		// Position 1 rather than 0, because positions count the list's header views.
		records.performItemClick(null, 1, 1);
		Intent open = Shadows.shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(TaskSignDetailActivity.class, open).setup().get();
	}

	@Test
	public void checkInVoiceShownOnceAfterRefetch() throws Exception {
		int id = shopCheckIn();
		// A voice is added to the stored record before the detail opens. The detail must show
		// exactly one voice view even after it fetches the record again.
		signs().get(0).voices.add("shop.wav");
		signs().get(0).voiceLens.add(3);
		TaskSignDetailActivity detail = openOnlyCheckIn(new Intent().putExtra("taskId", id));
		// The detail's loading dialog closes once the record has been fetched.
		Wait.until("record fetched", () -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(1, ((ViewGroup) detail.findViewById(R.id.voice_container)).getChildCount());
	}

	@Test
	public void checkInWithPhotoOpensFromList() throws Exception {
		int id = shopCheckIn();
		signs().get(0).images.add("shop.jpg");
		Intent open = openOnlyCheckIn(new Intent().putExtra("taskId", id)).getIntent();
		// startActivity hands the record to the system in a Parcel
		open.writeToParcel(Parcel.obtain(), 0);
	}

	@Test
	public void checkInListWithoutARecordListCanBePulledAgain() throws Exception {
		rule.signIn("lisi");
		AtomicInteger loads = new AtomicInteger();
		// the server answers with success but without a record list
		rule.server().route("/helper/task/getSignRecords", req -> {
			loads.incrementAndGet();
			return Reply.ok(new LinkedHashMap<String, Object>());
		});
		TaskSinginListActivity list = Robolectric.buildActivity(TaskSinginListActivity.class,
				new Intent().putExtra(TaskSinginListActivity.EXT_TASK_ID, 1)).setup().get();
		View records = list.findViewById(R.id.checkin_lv);
		// After the first load, the test pulls the list. A second request shows the list can still
		// be refreshed after a reply with no records.
		Wait.until("a pull loads the list again", () -> {
			if (loads.get() == 1) {
				com.zallevan.officehelper.pubaccount.PubAccountTest.pull(records);
			}
			return loads.get() == 2;
		});
	}

	@Test
	public void creatorNotifiesReceiversBySms() throws Exception {
		LocalContacts.load(rule.store());
		long now = System.currentTimeMillis();
		// Receivers are separated by a semicolon. The SMS must address both receivers' numbers.
		int id = addTask(rule.signIn("zhangsan"), "周报", "lisi;wangwu", now - HOUR, now + HOUR, 0);
		TaskDetailActivity detail = Robolectric.buildActivity(TaskDetailActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		View notify = detail.findViewById(R.id.smart_phone_tv);
		Wait.until("detail loaded", () -> notify.getVisibility() == View.VISIBLE);
		notify.performClick();

		// Item 0 only shows the not-active toast; item 2, picked after reopening the menu, starts
		// an SENDTO intent whose body ends with the task name.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertEquals(detail.getString(R.string.function_not_active), ShadowToast.getTextOfLatestToast());
		notify.performClick();
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Intent sms = Shadows.shadowOf(detail).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, sms.getAction());
		assertTrue(sms.getDataString(), sms.getDataString().contains("13800000002"));
		assertTrue(sms.getDataString().contains("13800000003"));
		assertTrue(sms.getStringExtra("sms_body").endsWith("周报"));
	}

	@Test
	public void receiverSendsReceipt() throws Exception {
		long now = System.currentTimeMillis();
		// The 1 asks for receipts, so the receiver's detail offers the receipt row.
		int id = addTask(rule.signIn("lisi"), "周报", "zhangsan", now - HOUR, now + HOUR, 1);
		rule.signIn("zhangsan");
		SignTaskDetailActivity detail = Robolectric.buildActivity(SignTaskDetailActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		Wait.until("task loaded", () -> "周报".equals(((TextView) detail.findViewById(R.id.name_value_tv)).getText().toString()));
		detail.findViewById(R.id.resp_rl).performClick();
		Intent open = Shadows.shadowOf(detail).getNextStartedActivity();

		SignRespActivity resp = Robolectric.buildActivity(SignRespActivity.class, open).setup().get();
		// The receipt is sent without picking a status; the store records it as STATUS_YES.
		ToolBar.right_text_btn.performClick();
		Wait.until("receipt sent", resp::isFinishing);
		assertEquals("zhangsan", tasks().get(0).receipts.get(0).get("userId"));
		assertEquals(ReceiptTask.STATUS_YES, tasks().get(0).receipts.get(0).get("stat"));

		// sent once: the row then says so and opens nothing
		SignTaskDetailActivity again = Robolectric.buildActivity(SignTaskDetailActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		TextView row = again.findViewById(R.id.resp_value_tv);
		Wait.until("receipt shown", () -> again.getString(R.string.task_had_send_resp).equals(row.getText().toString()));
		// The server also refuses a second receipt from the same user.
		assertTrue(post(rule.signIn("zhangsan"), "/helper/task/receiptTask", "tId", id, "stat", ReceiptTask.STATUS_YES).contains("您已发送过回执"));
	}

	@Test
	public void checkInWithLocationPhotoAndVoice() throws Exception {
		long now = System.currentTimeMillis();
		int id = addTask(rule.signIn("lisi"), "巡店", "zhangsan", now - HOUR, now + HOUR, 0);
		rule.signIn("zhangsan");
		// The location properties feed the screen's address lookup. The preference tells
		// CameraStandInActivity which photo file to hand back.
		at("31.23", "121.47", "上海市黄浦区人民大道200号");
		RuntimeEnvironment.getApplication().getSharedPreferences(CameraStandInActivity.PREF_NAME, Context.MODE_PRIVATE).edit()
				.putString(CameraStandInActivity.KEY_PHOTO, photo().getPath()).commit();
		byte[] speech = new byte[4000];
		// A fixed seed gives the same 4000 bytes each run. Microphone.hears makes them the
		// recorded sound, so the upload can be compared byte for byte.
		new Random(7).nextBytes(speech);
		Microphone.hears(speech);

		SignCreateActivity sign = Robolectric.buildActivity(SignCreateActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		TextView address = sign.findViewById(R.id.address_tv);
		Wait.until("address", () -> address.getText().toString().contains("人民大道"));

		sign.findViewById(R.id.add_image_iv).performClick();
		// Item 0 of the image menu starts the camera.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent camera = Shadows.shadowOf(sign).getNextStartedActivity();
		// Runs the camera screen on a copy of the started intent, then delivers RESULT_OK to the
		// sign screen as that request's result.
		Robolectric.buildActivity(CameraStandInActivity.class, new Intent(camera)).setup();
		Shadows.shadowOf(sign).receiveResult(camera, Activity.RESULT_OK, null);

		sign.findViewById(R.id.add_voice_iv).performClick();
		View hold = sign.findViewById(R.id.message_send_text_input_edit);
		// Holds the button for more than 1.5 s of wall-clock time before releasing it.
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long pressed = System.currentTimeMillis();
		Wait.until("recording", () -> System.currentTimeMillis() - pressed > 1500);
		hold.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
		// Lets the main looper run the tasks queued after the release, for up to a second of
		// looper time.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		((EditText) sign.findViewById(R.id.content_et)).setText("已到门店，陈列正常");
		ToolBar.right_text_btn.performClick();
		Wait.until("check-in sent", sign::isFinishing);

		TaskEndpoints.SignRec rec = signs().get(0);
		assertEquals("已到门店，陈列正常", rec.content);
		assertTrue(rec.des, rec.des.contains("人民大道"));
		// The latitude is stored as a float, so it is compared within 0.001.
		assertEquals(31.23f, rec.la, 0.001f);
		assertEquals(1, rec.images.size());
		assertEquals(1, rec.voices.size());
		// The stored voice file is a WAV. After the standard 44-byte header, the PCM data must be
		// exactly the bytes the microphone heard.
		byte[] wav = state().file(rec.voices.get(0));
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		assertArrayEquals(speech, Arrays.copyOfRange(wav, 44, 44 + speech.length));
	}

	@Test
	public void checkInWithoutContentIsRefused() throws Exception {
		long now = System.currentTimeMillis();
		int id = addTask(rule.signIn("lisi"), "巡店", "zhangsan", now - HOUR, now + HOUR, 0);
		rule.signIn("zhangsan");
		at("31.23", "121.47", "人民大道200号");
		SignCreateActivity sign = Robolectric.buildActivity(SignCreateActivity.class,
				new Intent().putExtra("taskId", id)).setup().get();
		TextView address = sign.findViewById(R.id.address_tv);
		Wait.until("address", () -> address.getText().toString().contains("人民大道"));
		// Sending with an address but no content is refused at once with a toast, and no check-in
		// is stored.
		ToolBar.right_text_btn.performClick();
		assertEquals(sign.getString(R.string.send_sign_error_no_content), ShadowToast.getTextOfLatestToast());
		assertTrue(signs().isEmpty());
	}

	// --- helpers ---

	private TaskEndpoints.State state() {
		// The store area that holds the task endpoints' tasks and check-ins, read by tasks() and
		// signs().
		return rule.store().area(TaskEndpoints.State.class);
	}

	private List<TaskEndpoints.TaskRec> tasks() {
		return state().tasks();
	}

	private List<TaskEndpoints.SignRec> signs() {
		return state().signs();
	}

	private static List<String> list(String... ids) {
		List<String> list = new ArrayList<String>();
		for (String id : ids) {
			list.add(id);
		}
		return list;
	}

	/** The task names that a tab's list shows. */
	private static List<String> names(TaskActivity activity, String tag) {
		List<String> names = new ArrayList<String>();
		// A tab that is not built yet, or has no view, gives an empty list, so Wait.until can poll
		// before the fragment exists.
		android.app.Fragment fragment = activity.getFragmentManager().findFragmentByTag(tag);
		if (fragment == null || fragment.getView() == null) {
			return names;
		}
		ListAdapter adapter = ((PullToRefreshListView) fragment.getView().findViewById(R.id.refresh_lv))
				.getRefreshableView().getAdapter();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			// Only Task items count; anything else in the adapter is skipped.
			if (adapter.getItem(i) instanceof Task) {
				names.add(((Task) adapter.getItem(i)).gettN());
			}
		}
		return names;
	}

	/** Taps a "+" and hands back the contacts as the contact picker returns them. */
	private static void pickContacts(Activity activity, int button, String... ids) {
		activity.findViewById(button).performClick();
		// The "+" button starts the picker. Its intent is taken so the result can be delivered
		// against that request.
		Intent picker = Shadows.shadowOf(activity).getNextStartedActivity();
		ArrayList<Contacts> picked = new ArrayList<Contacts>();
		for (String id : ids) {
			Contacts contacts = new Contacts();
			contacts.setId(id);
			// The id also serves as the display name.
			contacts.setName(id);
			picked.add(contacts);
		}
		Shadows.shadowOf(activity).receiveResult(picker, Activity.RESULT_OK,
				new Intent().putExtra("selectContactsList", picked));
	}

	/** Another user's task, made as the create screen posts it; returns its id. */
	private int addTask(String token, String name, String receivers, long start, long end, int receipt)
			throws Exception {
		// Sends the same fields the create screen posts, with no repeat. The date fields tSd and
		// tEd repeat the start and end.
		post(token, "/helper/task/addTask", "tN", name, "tCt", name + "的内容", "tRcps", receivers,
				"tSt", start, "tEt", end, "tSd", start, "tEd", end, "tRpt", Task.NO_REPEAT, "tIsR", receipt);
		List<TaskEndpoints.TaskRec> tasks = tasks();
		// Takes the id of the last stored task; that is the one just added as long as the store
		// appends new tasks.
		return tasks.get(tasks.size() - 1).id;
	}

	/** A form post to the server as a signed-in user; returns the reply text. */
	private String post(String token, String path, Object... pairs) throws Exception {
		StringBuilder form = new StringBuilder();
		// The arguments alternate name and value, and only values are URL-encoded. For example,
		// ("tId", 5, "stat", 1) becomes "tId=5&stat=1". An odd count throws on the missing value.
		for (int i = 0; i < pairs.length; i += 2) {
			form.append(i == 0 ? "" : "&").append(pairs[i]).append('=')
					.append(URLEncoder.encode(String.valueOf(pairs[i + 1]), "UTF-8"));
		}
		// The token goes in the query string, and the form goes in the request body.
		HttpURLConnection conn = (HttpURLConnection) new URL(rule.server().getBaseUrl() + path + "?token=" + token)
				.openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		try (OutputStream out = conn.getOutputStream()) {
			out.write(form.toString().getBytes("UTF-8"));
		}
		return new String(readAll(conn), "UTF-8");
	}

	private static byte[] readAll(HttpURLConnection conn) throws Exception {
		try (java.io.InputStream in = conn.getInputStream()) {
			java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			// Reads until read returns -1. A blocking read with a non-empty buffer returns at
			// least one byte before then.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		}
	}

	private static File photo() throws Exception {
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shop.jpg");
		// A blank 64×48 bitmap saved as a JPEG in the cache dir serves as the camera's photo.
		Bitmap bitmap = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		return file;
	}
}
