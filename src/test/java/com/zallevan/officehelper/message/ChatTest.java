/*
 * Robolectric tests that drive MessageActivity as a user would, then check the outcome in three
 * places: the stub server's MessageStore, the local message database and the rows of the chat
 * list. Each test signs a user in through OfficeServerRule, opens a chat with openChat and acts
 * through clicks, synthetic touch events or faked activity results. Sending and fetching finish
 * asynchronously, so results are polled with Wait.until rather than read at once. FreshMessages
 * empties the local message tables and the MessageDataUpdate singleton around each test. Calling
 * FreshMessages.clear() mid-test and then signing in as the other user stands for the receiver's
 * phone.
 */
package com.zallevan.officehelper.message;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.message.MessageActivity;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Message;
import com.zallevan.officehelper.model.SelectLocation;
import com.zallevan.officehelper.stubserver.MessageEndpoints;
import com.zallevan.officehelper.stubserver.MessageStore;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.Microphone;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Random;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/** Sending a text, a picture, a voice clip, a location; reading on the other side (new messages, history pages); deleting. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Rule
	public FreshMessages fresh = new FreshMessages();

	/**
	 * Looked up through rule.store() on each call, so every poll reads the store's current message
	 * area.
	 */
	private MessageStore messages() {
		return rule.store().area(MessageStore.class);
	}

	/**
	 * The extras isRoom, name and userId are what the chat screen is opened with; setup() runs the
	 * activity through its creation and resume steps, so its views exist when this returns.
	 */
	static MessageActivity openChat(String userId, String name, boolean isRoom) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)
				.putExtra("isRoom", isRoom).putExtra("name", name).putExtra("userId", userId);
		return Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
	}

	/**
	 * Only sets the input and clicks send; callers must wait for the send to finish themselves.
	 */
	static void type(MessageActivity chat, String text) {
		((EditText) chat.findViewById(R.id.message_send_text_input_edit)).setText(text);
		chat.findViewById(R.id.message_send_msg_btn).performClick();
	}

	/**
	 * The PullToRefresh ListView wraps the chat adapter in a HeaderViewListAdapter, so the wrapped
	 * adapter is unwrapped first and header rows are never scanned. Only Message items whose
	 * content equals the text exactly count, and an empty list gives false.
	 */
	static boolean shows(MessageActivity chat, String text) {
		ListAdapter adapter = ((HeaderViewListAdapter) ((PullToRefreshListView) chat
				.findViewById(R.id.message_session_listview)).getRefreshableView().getAdapter()).getWrappedAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object item = adapter.getItem(i);
			if (item instanceof Message && text.equals(((Message) item).getContent())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void textReachesTheOtherUser() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		type(chat, "下午三点开会");
		// Waiting for exactly one stored message before reading index 0 keeps get(0) from running
		// on an empty list.
		Wait.until("message stored", () -> messages().of("lisi").size() == 1);
		MessageStore.Msg sent = messages().of("lisi").get(0);
		assertEquals("zhangsan", sent.senderId);
		// text goes out AES-encrypted; the receiving app decrypts it
		assertEquals("TEXT_CYBER_AES", sent.contentType);
		// A row in message_content_table shows the sender's own copy was recorded. The cursor is
		// closed in finally on every poll, so repeated polling leaves no cursor open.
		Wait.until("sent row confirmed", () -> {
			Cursor stored = new DataBase(RuntimeEnvironment.getApplication()).getReadableDatabase()
					.rawQuery("select id from message_content_table", null);
			try {
				return stored.getCount() == 1;
			} finally {
				stored.close();
			}
		});
		assertTrue(shows(chat, "下午三点开会"));

		// lisi's phone: its own message database
		FreshMessages.clear();
		// With zhangsan's local rows and the singleton gone, only what lisi fetches from the
		// server can appear in lisi's chat.
		rule.signIn("lisi");
		fetchMessages();
		assertTrue(shows(openChat("zhangsan", "张三", false), "下午三点开会"));
	}

	@Test
	public void blankTextIsNotSent() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		type(chat, "   ");
		// No event marks that nothing was sent, so a fixed pause gives any send a chance to happen
		// before the store is checked.
		Thread.sleep(300);
		Wait.until("idle", () -> true);
		assertTrue(messages().of("zhangsan").isEmpty());
		// The whitespace-only input is expected to be cleared by the click, not left in the box.
		assertEquals("", ((EditText) chat.findViewById(R.id.message_send_text_input_edit)).getText().toString());
	}

	/**
	 * Native graphics mode lets the app's bitmap handling work on real pixel data for the JPEG.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void pictureIsUploadedAndServedBack() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.jpg");
		// A blank 320 by 240 JPEG in the cache directory acts as the photo the user picks.
		ImageIO.write(new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB), "jpg", photo);
		chat.findViewById(R.id.message_send_image_btn).performClick();
		ShadowActivity shadow = Shadows.shadowOf(chat);
		// The image button starts a picker for a result. The test answers it directly with
		// RESULT_OK and the ISNEW and image.path extras in place of the picker.
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("ISNEW", true).putExtra("image.path", photo.getPath()));
		Wait.until("picture stored", () -> messages().of("lisi").size() == 1);
		// picUrl is a server path, joined to the base URL on the next line to fetch the upload.
		String picUrl = String.valueOf(messages().of("lisi").get(0).ext.get("picUrl"));
		HttpURLConnection http = (HttpURLConnection) new URL(rule.server().getBaseUrl() + picUrl).openConnection();
		assertEquals(200, http.getResponseCode());
		BufferedImage served = ImageIO.read(http.getInputStream());
		assertTrue(served.getWidth() > 0);

		// collected at once from the chat, the picture is the server's, not the device's file
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.message_session_listview)).getRefreshableView();
		int row = 0;
		// Header rows and non-Message items are skipped. The first Message with a common ext is
		// taken as the sent picture.
		while (!(list.getAdapter().getItem(row) instanceof Message) || ((Message) list.getAdapter().getItem(row)).getCommenExt() == null) {
			row++;
		}
		Message sentRow = (Message) list.getAdapter().getItem(row);
		// The long-click waits for SEND_STATUS_SUCCESS on that row, so the chat's copy has
		// finished sending first.
		Wait.until("the send confirmed", () -> MessageActivity.SEND_STATUS_SUCCESS.equals(sentRow.getSendStatus()));
		// getView builds a fresh row view for that position. Long-clicking its image opens the
		// item menu.
		list.getAdapter().getView(row, null, list).findViewById(R.id.message_item_to_image).performLongClick();
		// In this image menu, item index 2 is the one the collections assertion below ties to
		// collecting.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// The server keeps collections per user id, each a list of maps with fields such as
		// content.
		Map<String, List<Map<String, Object>>> collected = rule.store().area(MessageEndpoints.State.class).collections;
		Wait.until("collected", () -> collected.get("zhangsan") != null && collected.get("zhangsan").size() == 1);
		assertEquals(picUrl, collected.get("zhangsan").get(0).get("content"));
	}

	@Test
	public void historyLoadsOlderPagesOnPullDown() throws Exception {
		Store.User zhangsan = rule.store().users.get("zhangsan");
		Store.User lisi = rule.store().users.get("lisi");
		// Created oldest first, so 第12条 is the newest and lands on the first page.
		for (int i = 1; i <= 12; i++) {
			messages().chat(lisi, zhangsan, "第" + i + "条");
		}
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		pullDown(chat);
		Wait.until("newest page", () -> shows(chat, "第12条") && shows(chat, "第3条"));
		assertFalse(shows(chat, "第2条"));
		pullDown(chat);
		Wait.until("older page", () -> shows(chat, "第1条"));
		pullDown(chat);
		Wait.until("no more", () -> chat.getString(R.string.no_more_message).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void encryptedTextBeforeOneWithoutContentTypeIsDecrypted() throws Exception {
		Store.User zhangsan = rule.store().users.get("zhangsan");
		Store.User lisi = rule.store().users.get("lisi");
		messages().chat(lisi, zhangsan, MsgAESUtil.Encrypt("下午三点开会", ServerConfigCache.getMsgAesKey()))
				.contentType = "TEXT_CYBER_AES";
		messages().chat(lisi, zhangsan, "好的").contentType = null;
		rule.signIn("zhangsan");
		fetchMessages();
		assertTrue(shows(openChat("lisi", "李四", false), "下午三点开会"));
	}

	/** Fetches the new messages as a push does. */
	static void fetchMessages() throws Exception {
		// A one-element array lets the callback lambda flip the flag, since a captured local must
		// be effectively final.
		final boolean[] fetched = {false};
		// This listener replaces whatever the singleton held, so fetched turns true once this
		// update run reports completion.
		MessageDataUpdate.getInstance().setOnUpdateComplete(status -> fetched[0] = true);
		MessageDataUpdate.getInstance().updateMessageData(false);
		Wait.until("messages fetched", () -> fetched[0]);
	}

	static void pullDown(MessageActivity chat) {
		PullToRefreshListView list = (PullToRefreshListView) chat.findViewById(R.id.message_session_listview);
		// scrolled to the top, as a user does before pulling
		ListView rows = list.getRefreshableView();
		// Idling the main looper first gives the list its layout, so its positions and child
		// offsets are meaningful.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Each pass scrolls up one list height until the first row is at the top. The cap of 50
		// ends the loop even if that never happens.
		for (int i = 0; i < 50 && (rows.getFirstVisiblePosition() > 0
				|| rows.getChildCount() > 0 && rows.getChildAt(0).getTop() < 0); i++) {
			rows.scrollListBy(-rows.getHeight());
		}
		// The DOWN event goes through onInterceptTouchEvent first so the view records where the
		// drag starts. The following move from y 10 to y 800 is a 790-pixel downward pull.
		list.onInterceptTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 0, 800, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 0, 800, 0));
	}

	/** Holds the record button for the given time while the microphone hears. */
	private static void holdToRecord(MessageActivity chat, long millis) throws Exception {
		// After the voice button is clicked, the text input's view is the one held down to record,
		// hence the variable name button.
		chat.findViewById(R.id.message_send_voice_input_button).performClick();
		EditText button = (EditText) chat.findViewById(R.id.message_send_text_input_edit);
		button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
		long start = System.currentTimeMillis();
		// Holding lasts real wall-clock time, polled until the given milliseconds have passed.
		Wait.until("held", () -> System.currentTimeMillis() - start >= millis);
		button.dispatchTouchEvent(MotionEvent.obtain(0, millis, MotionEvent.ACTION_UP, 10, 10, 0));
		// Idling the main looper for a second lets the work posted on release run before the test
		// checks results.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void voiceClipIsUploadedAndServedBack() throws Exception {
		// 4000 bytes from a generator seeded with 7, so every run hears the same sound.
		byte[] speech = new byte[4000];
		new Random(7).nextBytes(speech);
		Microphone.hears(speech);
		rule.signIn("zhangsan");
		holdToRecord(openChat("lisi", "李四", false), 2000);
		Wait.until("voice clip stored", () -> messages().of("lisi").size() == 1);
		MessageStore.Msg sent = messages().of("lisi").get(0);
		// A two-second hold must be stored with a duration of at least one.
		assertTrue((Integer) sent.ext.get("wavDuration") >= 1);
		URL served = new URL(rule.server().getBaseUrl() + sent.ext.get("wavUrl"));
		File copy = new File(RuntimeEnvironment.getApplication().getCacheDir(), "served.wav");
		Files.copy(served.openStream(), copy.toPath());
		byte[] wav = Files.readAllBytes(copy.toPath());
		assertEquals("RIFF", new String(wav, 0, 4, "US-ASCII"));
		// A canonical WAV header is 44 bytes (12 for RIFF, 24 for fmt, 8 for the data chunk
		// header). The audio must follow it byte for byte.
		assertArrayEquals(speech, Arrays.copyOfRange(wav, 44, 44 + speech.length));
	}

	@Test
	public void tooShortVoiceClipIsDropped() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		// A 100 ms hold is short enough that the voice alert toast appears and nothing reaches the
		// store.
		holdToRecord(chat, 100);
		assertEquals(chat.getString(R.string.message_voice_alert), ShadowToast.getTextOfLatestToast());
		assertTrue(messages().of("zhangsan").isEmpty());
	}

	/** The shown text view under the view holding the text, or null. */
	static TextView findText(View view, String text) {
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return (TextView) view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = findText(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	@Test
	public void deleteAReceivedMessage() throws Exception {
		MessageStore.Msg msg = messages().chat(rule.store().users.get("lisi"), rule.store().users.get("zhangsan"), "请删除这条");
		rule.signIn("zhangsan");
		fetchMessages();
		MessageActivity chat = openChat("lisi", "李四", false);
		ListView list = ((PullToRefreshListView) chat.findViewById(R.id.message_session_listview)).getRefreshableView();
		TextView bubble = null;
		// Each row view is built in turn until one holds a visible TextView with the text.
		for (int i = 0; bubble == null && i < list.getAdapter().getCount(); i++) {
			bubble = findText(list.getAdapter().getView(i, null, list), "请删除这条");
		}
		bubble.performLongClick();
		// In this text bubble's menu, item index 2 is the one the test expects to delete the
		// message. The server records the deletion by adding zhangsan to removedBy.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		Wait.until("deleted on the server", () -> msg.removedBy.contains("zhangsan"));
		assertFalse(shows(chat, "请删除这条"));
	}

	@Test
	public void locationIsSentAsPlainText() throws Exception {
		rule.signIn("zhangsan");
		MessageActivity chat = openChat("lisi", "李四", false);
		chat.findViewById(R.id.message_send_place_btn).performClick();
		ShadowActivity shadow = Shadows.shadowOf(chat);
		shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("ext.select.location", new SelectLocation(31.2, 121.5, "上海市浦东新区")));
		Wait.until("location stored", () -> messages().of("lisi").size() == 1);
		MessageStore.Msg sent = messages().of("lisi").get(0);
		assertEquals("TEXT_PLAIN", sent.contentType);
		assertTrue(sent.content.endsWith("上海市浦东新区(31.2,121.5)"));
	}
}
