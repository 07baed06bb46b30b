/*
 * Robolectric tests for the work-moments screens: the feed of followed people with its new-comment
 * tip, posting text and pictures, likes, comments and deletes, the cover, one person's page, a
 * post's detail and the my-messages list. Posts and reviews are written straight into the stub
 * server's moment state with post() and comment(). Screens are built by start() from a class and
 * optional extras, and rows are found by the texts they render through rows(), row() and
 * groupOf(). Server-side checks read that same state object. Several waits hold its lock while
 * reading reviews, so the read does not interleave with other code holding that lock.
 */
package com.zallevan.officehelper.moment;

import static com.zallevan.officehelper.contact.ContactTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.WorkMomentActivity;
import com.zallevan.officehelper.activity.WorkMomentDetailActivity;
import com.zallevan.officehelper.activity.WorkMomentListFragment;
import com.zallevan.officehelper.activity.WorkMomentMessageActivity;
import com.zallevan.officehelper.activity.WorkMomentMessageImageActivity;
import com.zallevan.officehelper.activity.WorkMomentMyMsgActivity;
import com.zallevan.officehelper.activity.WorkMomentUserActivity;
import com.zallevan.officehelper.adapter.WorkMomentAdapter;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.protocol.result.Comment;
import com.zallevan.officehelper.protocol.result.News;
import com.zallevan.officehelper.stubserver.MomentEndpoints;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.widget.ToolBar;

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
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Feed and reminders, posting, likes, comments, deletes, cover, one person, detail, my messages. */
@RunWith(RobolectricTestRunner.class)
public class MomentTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/**
	 * Tests write fixture posts into this area and read back what the app's requests changed in
	 * it.
	 */
	private MomentEndpoints.State state() {
		return rule.store().area(MomentEndpoints.State.class);
	}

	/** A post kept on the server as sendNews keeps it. */
	private MomentEndpoints.Post post(String userId, String words) {
		MomentEndpoints.Post post = new MomentEndpoints.Post();
		// The id comes from the store's shared counter, the same one the reviews and picture ids
		// use here.
		post.id = rule.store().nextId();
		post.userId = userId;
		post.words = words;
		post.addr = "";
		// The creation time is the current clock, so posts seeded later in a test are at least as
		// new.
		post.createTime = System.currentTimeMillis();
		state().posts.add(post);
		return post;
	}

	/**
	 * Adds a type-1 review, which the tests treat as a comment; likes appear in them as type 0
	 * with favour 0.
	 */
	private MomentEndpoints.Review comment(MomentEndpoints.Post post, String reviewer, String content) {
		MomentEndpoints.Review review = new MomentEndpoints.Review();
		review.id = rule.store().nextId();
		review.type = 1;
		review.reviewer = reviewer;
		review.content = content;
		// Adding the post's current review count keeps comments made in the same millisecond in
		// order: the first gets now + 0, the second now + 1.
		review.reviewTime = System.currentTimeMillis() + post.reviews.size();
		post.reviews.add(review);
		return review;
	}

	/**
	 * The extras are added only when given; null means a bare intent to the class.
	 */
	private static <T extends Activity> T start(Class<T> cls, Bundle extras) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** The group rows of the feed, each as the texts it shows. */
	private static List<View> rows(ExpandableListView list) {
		List<View> rows = new ArrayList<View>();
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		// A missing adapter yields an empty list instead of an exception, so waits can poll before
		// the feed is set.
		for (int i = 0; adapter != null && i < adapter.getGroupCount(); i++) {
			// Each group view is rendered fresh, as expanded and with no convertView.
			rows.add(adapter.getGroupView(i, true, null, list));
		}
		return rows;
	}

	/**
	 * Returns the first group row whose texts include the exact string, or null when none does.
	 */
	private static View row(ExpandableListView list, String text) {
		for (View row : rows(list)) {
			if (texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * Writes a 20×20 PNG to a temporary file for the image screen and for the gallery result.
	 */
	private static File picture() throws Exception {
		File file = File.createTempFile("moment", ".png");
		android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(20, 20, android.graphics.Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(android.graphics.Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	@Test
	public void feedOfFollowedPeopleAndNewCommentTip() throws Exception {
		rule.signIn("zhangsan");
		// Following the second user brings that user's posts into the feed; the third user's post
		// is seeded to show that unfollowed people are left out.
		rule.store().area(SettingEndpoints.State.class).followsOf("zhangsan").add("lisi");
		MomentEndpoints.Post mine = post("zhangsan", "我的动态");
		post("lisi", "周五团建");
		post("wangwu", "未关注的人的动态");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.work_moment_listview);
		Wait.until("feed", () -> row(list, "周五团建") != null && row(list, "我的动态") != null);
		assertEquals(null, row(list, "未关注的人的动态"));

		comment(mine, "lisi", "赞一个");
		// Advances the main looper's clock past a minute so delayed work scheduled within that
		// span runs; the new-comment tip is expected after it.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
		View tip = activity.findViewById(R.id.work_moment_tip_ly);
		Wait.until("new comment tip", () -> tip.getVisibility() == View.VISIBLE);
		// The tip text begins with the count of new comments, 1 here.
		assertTrue(((TextView) activity.findViewById(R.id.work_moment_tip_tv)).getText().toString().startsWith("1"));
		tip.performClick();
		assertEquals(WorkMomentMyMsgActivity.class.getName(),
				Shadows.shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void aPostOfSevenShortLinesIsCollapsed() throws Exception {
		rule.signIn("zhangsan");
		// Seven one-character lines are narrow yet exceed the line limit, so the text gets the
		// expand toggle.
		post("zhangsan", "一\n二\n三\n四\n五\n六\n七");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		Wait.until("the post shown", () -> activity.findViewById(R.id.desc_op_tv) != null);
		TextView op = (TextView) activity.findViewById(R.id.desc_op_tv);
		assertEquals(View.VISIBLE, op.getVisibility());
		assertEquals("展开全文", op.getText().toString());
	}

	@Test
	public void postTextAndBlankTextIsIgnored() throws Exception {
		rule.signIn("zhangsan");
		WorkMomentMessageActivity activity = start(WorkMomentMessageActivity.class, null);
		EditText text = (EditText) activity.findViewById(R.id.work_moment_message_edittext);
		// Whitespace-only text is ignored: right after pressing post the store is still empty,
		// with no wait needed.
		text.setText("   ");
		activity.findViewById(R.id.toolbar_right_button).performClick();
		assertTrue(state().posts.isEmpty());
		text.setText("今天发布了新版本");
		activity.findViewById(R.id.toolbar_right_button).performClick();
		Wait.until("posted", () -> !state().posts.isEmpty());
		assertEquals("今天发布了新版本", state().posts.get(0).words);
		assertEquals("zhangsan", state().posts.get(0).userId);
	}

	/** The picture cells that a screen has laid out (a cell's view is reused as the grid lays out again). */
	private static int shownPictures(View view) {
		// A picture cell counts once only when it and all its ancestors are shown; its own
		// children are not searched.
		if (view.getId() == R.id.detail_image && view.isShown()) {
			return 1;
		}
		int count = 0;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			count += shownPictures(((ViewGroup) view).getChildAt(i));
		}
		return count;
	}

	@Test
	public void postTwoPicturesNeedsOneAndTheyShowInTheFeedOnMyPageAndInTheDetail() throws Exception {
		rule.signIn("zhangsan");
		WorkMomentMessageImageActivity empty = start(WorkMomentMessageImageActivity.class, null);
		// Posting with no pictures selected shows the error toast at once.
		ToolBar.right_text_btn.performClick();
		assertEquals(empty.getString(R.string.image_null_error), ShadowToast.getTextOfLatestToast());

		Bundle extras = new Bundle();
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(picture().getPath());
		paths.add(picture().getPath());
		// The picked paths reach the screen as extras under the screen's own key.
		extras.putStringArrayList(WorkMomentMessageImageActivity.EXT_SELECT_IMAGE_PATH_LIST, paths);
		WorkMomentMessageImageActivity activity = start(WorkMomentMessageImageActivity.class, extras);
		((EditText) activity.findViewById(R.id.work_moment_message_image_text)).setText("会议室新装修");
		ToolBar.right_text_btn.performClick();
		Wait.until("posted", () -> !state().posts.isEmpty());
		MomentEndpoints.Post post = state().posts.get(0);
		assertEquals("会议室新装修", post.words);
		assertEquals(2, post.pictures.size());
		// The stored bytes of the first picture have the same length as the file written.
		assertEquals(new File(paths.get(0)).length(), state().pictures.get(post.pictures.get(0)).length);

		View feed = start(WorkMomentActivity.class, null).getWindow().getDecorView();
		Wait.until("two pictures in the feed", () -> shownPictures(feed) == 2);
		// Forcing another layout pass and counting again catches pictures lost when the cells are
		// laid out a second time.
		feed.requestLayout();
		Wait.until("laid out again", () -> shownPictures(feed) == 2);

		Bundle mine = new Bundle();
		mine.putString("userId", "zhangsan");
		WorkMomentUserActivity user = start(WorkMomentUserActivity.class, mine);
		android.widget.ListView list = (android.widget.ListView) user.findViewById(R.id.work_moment_user_listview);
		// Counts only rows between header and footer views: 2 here is one post plus one extra row.
		Wait.until("camera row and my post", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		// my own page: the camera row first, then the post
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		Intent open = Shadows.shadowOf(user).getNextStartedActivity();
		assertEquals(WorkMomentDetailActivity.class.getName(), open.getComponent().getClassName());

		View detail = Robolectric.buildActivity(WorkMomentDetailActivity.class, open).setup().get().getWindow().getDecorView();
		Wait.until("two pictures in the detail", () -> shownPictures(detail) == 2);
		detail.requestLayout();
		Wait.until("laid out again", () -> shownPictures(detail) == 2);
	}

	@Test
	public void likeCommentDeleteCommentAndPost() throws Exception {
		rule.signIn("zhangsan");
		// Following the post's author puts the post into the signed-in user's feed.
		rule.store().area(SettingEndpoints.State.class).followsOf("zhangsan").add("lisi");
		MomentEndpoints.Post theirs = post("lisi", "周五团建");
		MomentEndpoints.Post mine = post("zhangsan", "我的动态");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		ExpandableListView list = (ExpandableListView) activity.findViewById(R.id.work_moment_listview);
		Wait.until("feed", () -> row(list, "周五团建") != null);

		// like
		row(list, "周五团建").findViewById(R.id.work_moment_row_like).performClick();
		// A like is stored as a review with favour 0; the state lock is held while reading the
		// reviews.
		Wait.until("liked", () -> { synchronized (state()) { return theirs.reviews.size() == 1 && theirs.reviews.get(0).favour == 0; } });
		// comment
		Wait.until("feed again", () -> row(list, "周五团建") != null);
		row(list, "周五团建").findViewById(R.id.work_moment_row_werite).performClick();
		// Idling the main looper lets the comment input come up before its text is set.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		((EditText) activity.findViewById(R.id.moment_message_text_input_edit)).setText("我报名");
		activity.findViewById(R.id.moment_message_send_btn).performClick();
		// Done once a type-1 review with the typed text is on the post.
		Wait.until("commented", () -> { synchronized (state()) { return theirs.reviews.stream().anyMatch(r -> r.type == 1 && "我报名".equals(r.content)); } });

		// my comment: tap it, then delete
		Wait.until("comment shown", () -> list.getExpandableListAdapter().getChildrenCount(groupOf(list, "周五团建")) == 1);
		int group = groupOf(list, "周五团建");
		performChildClick(list, group);
		// Tapping one's own comment opens a menu whose first item deletes it.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("comment deleted", () -> { synchronized (state()) { return theirs.reviews.stream().noneMatch(r -> r.type == 1); } });

		// my post: delete, confirm
		Wait.until("my row", () -> row(list, "我的动态") != null);
		row(list, "我的动态").findViewById(R.id.work_moment_row_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until("post deleted", () -> !state().posts.contains(mine));
	}

	/**
	 * Returns the index of the first group row showing the text, or -1; the index doubles as the
	 * group position in the expandable list.
	 */
	private static int groupOf(ExpandableListView list, String text) {
		List<View> rows = rows(list);
		for (int i = 0; i < rows.size(); i++) {
			if (texts(rows.get(i)).contains(text)) {
				return i;
			}
		}
		return -1;
	}

	private static void performChildClick(ExpandableListView list, int group) {
		// Expands the group first so that its first child has a place in the flat list; the packed
		// child position is then turned into the flat position the click needs.
		list.expandGroup(group);
		long packed = ExpandableListView.getPackedPositionForChild(group, 0);
		int flat = list.getFlatListPosition(packed);
		list.performItemClick(null, flat, 0);
	}

	@Test
	public void changeCoverFromTheGallery() throws Exception {
		rule.signIn("zhangsan");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		activity.findViewById(R.id.work_moment_bg_image).performClick();
		// The cover chooser's second item picks from the gallery with ACTION_GET_CONTENT.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		Intent pick = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// The picture's file URI is returned as the gallery's answer, and the new cover is then
		// stored for the signed-in user.
		Shadows.shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture())));
		Wait.until("cover kept", () -> state().covers.containsKey("zhangsan"));
	}

	@Test
	public void onePersonsMomentsAndAPostsDetail() throws Exception {
		rule.signIn("zhangsan");
		MomentEndpoints.Post first = post("lisi", "第一条");
		MomentEndpoints.Post second = post("lisi", "第二条");
		post("wangwu", "别人的");
		Bundle extras = new Bundle();
		extras.putString("userId", "lisi");
		WorkMomentUserActivity user = start(WorkMomentUserActivity.class, extras);
		android.widget.ListView list = (android.widget.ListView) user.findViewById(R.id.work_moment_user_listview);
		// Renders every adapter row, headers included, and needs both of this user's posts and
		// none of the other user's.
		Wait.until("lisi's posts", () -> {
			List<String> all = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				all.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
			return all.contains("第一条") && all.contains("第二条") && !all.contains("别人的");
		});

		// each post opens its own detail (no camera row on another user's page)
		Intent open = null;
		// Each post row must open a detail whose serialized news shows that row's text; the last
		// intent is kept for the detail screen.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			list.performItemClick(null, i, 0);
			open = Shadows.shadowOf(user).getNextStartedActivity();
			News news = (News) open.getExtras().getSerializable("news");
			assertTrue(texts(list.getAdapter().getView(i, null, list)).contains(news.getWords()));
		}
		// The kept intent belongs to whichever post was last in the list, so the matching fixture
		// post is chosen by id.
		MomentEndpoints.Post last = ((News) open.getExtras().getSerializable("news")).getId() == second.id ? second : first;
		WorkMomentDetailActivity detail = Robolectric.buildActivity(WorkMomentDetailActivity.class, open).setup().get();
		Wait.until("detail", () -> last.words.equals(((TextView) detail.findViewById(R.id.work_moment_detail_content)).getText().toString()));
		detail.findViewById(R.id.work_moment_detail_like).performClick();
		// Liking in the detail stores a type-0 review with favour 0 by the signed-in user.
		Wait.until("liked", () -> last.reviews.stream().anyMatch(r -> r.type == 0 && r.favour == 0 && "zhangsan".equals(r.reviewer)));
	}

	@Test
	public void onMyPageAReusedRowShowsTheCameraRowAndThenAllPictures() throws Exception {
		rule.signIn("zhangsan");
		MomentEndpoints.Post post = post("zhangsan", "周五团建");
		// Two picture ids are added with no image data; only the cells' visibility matters here.
		post.pictures.add(rule.store().nextId());
		post.pictures.add(rule.store().nextId());
		Bundle mine = new Bundle();
		mine.putString("userId", "zhangsan");
		android.widget.ListView list = (android.widget.ListView) start(WorkMomentUserActivity.class, mine).findViewById(R.id.work_moment_user_listview);
		Wait.until("camera row and my post", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);
		int camera = list.getHeaderViewsCount();
		// scrolling reuses the post's row for the camera row, then the camera row's for the post
		View row = list.getAdapter().getView(camera, list.getAdapter().getView(camera + 1, null, list), list);
		// The camera row built from the post's view must not keep the post's text.
		assertFalse(texts(row).contains("周五团建"));
		row = list.getAdapter().getView(camera + 1, row, list);
		// Rendering the post back into that view must show its picture area again.
		assertEquals(View.VISIBLE, row.findViewById(R.id.work_moment_user_row_imly).getVisibility());
	}

	@Test
	public void myMessagesDeleteOneAndClearAll() throws Exception {
		rule.signIn("zhangsan");
		MomentEndpoints.Post mine = post("zhangsan", "我的动态");
		comment(mine, "lisi", "第一条评论");
		comment(mine, "wangwu", "第二条评论");
		boolean[] contacts = {false};
		ContactDataUpdate.getInstance().updateContacts(() -> contacts[0] = true); // as at the start
		Wait.until("contacts", () -> contacts[0]);
		WorkMomentMyMsgActivity activity = start(WorkMomentMyMsgActivity.class, null);
		android.widget.ListView list = (android.widget.ListView) activity.findViewById(R.id.work_moment_user_listview);
		// Waits until both comments appear as rows between header and footer views.
		Wait.until("two messages", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 2);

		// long-press the first (newest) and delete it; its row names the commenter
		int first = list.getHeaderViewsCount();
		// The newest comment comes first, and its row shows the commenter's contact name.
		assertTrue(texts(list.getAdapter().getView(first, null, list)).contains("王五"));
		list.getOnItemLongClickListener().onItemLongClick(list, null, first, 0);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Wait.until("deleted", () -> mine.reviews.size() == 1);
		// Only the older comment remains.
		assertEquals("第一条评论", mine.reviews.get(0).content);

		// clear all
		ToolBar.right_text_btn.performClick();
		// The first menu item clears all; the server keeps the time of clearing per user.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("cleared", () -> state().clearedAt.containsKey("zhangsan"));
		// The clear time is not earlier than the remaining comment's time, so that comment falls
		// within what was cleared.
		assertFalse(state().clearedAt.get("zhangsan") < mine.reviews.get(0).reviewTime);
	}

	/** Opens lisi's only post from his page, as a user does. */
	private WorkMomentDetailActivity detailOfLisisPost() throws Exception {
		Bundle extras = new Bundle();
		extras.putString("userId", "lisi");
		WorkMomentUserActivity user = start(WorkMomentUserActivity.class, extras);
		android.widget.ListView list = (android.widget.ListView) user.findViewById(R.id.work_moment_user_listview);
		// Waits for exactly one post row; another user's page has no camera row, so the first
		// position after the headers is the post.
		Wait.until("lisi's post", () -> list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() == 1);
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		return Robolectric.buildActivity(WorkMomentDetailActivity.class, Shadows.shadowOf(user).getNextStartedActivity()).setup().get();
	}

	@Test
	public void inTheDetailMyCommentIsDeletedAndTheNextIsNoReply() throws Exception {
		rule.signIn("zhangsan");
		MomentEndpoints.Post post = post("lisi", "周五团建");
		// Seeds the signed-in user's own comment on another user's post.
		comment(post, "zhangsan", "我报名");
		WorkMomentDetailActivity detail = detailOfLisisPost();
		android.widget.ListView comments = (android.widget.ListView) detail.findViewById(R.id.work_moment_detail_comment_lv);
		Wait.until("my comment", () -> comments.getAdapter().getCount() == 1);
		// Tapping one's own comment opens a menu whose first item deletes it.
		comments.performItemClick(null, 0, 0);
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Wait.until("comment deleted", () -> { synchronized (state()) { return post.reviews.isEmpty(); } });

		detail.findViewById(R.id.work_moment_detail_werite).performClick();
		((EditText) detail.findViewById(R.id.moment_message_text_input_edit)).setText("几点出发？");
		detail.findViewById(R.id.moment_message_send_btn).performClick();
		Wait.until("commented", () -> { synchronized (state()) { return post.reviews.size() == 1; } });
		// The next comment is sent with an empty userId, so the tap on the deleted comment left no
		// reply target behind.
		assertEquals("", post.reviews.get(0).userId);
	}

	@Test
	public void aCommentsSmileysAreSentInTheOrderTheyStand() throws Exception {
		rule.signIn("zhangsan");
		MomentEndpoints.Post post = post("lisi", "周五团建");
		WorkMomentDetailActivity detail = detailOfLisisPost();
		detail.findViewById(R.id.work_moment_detail_werite).performClick();
		EditText input = (EditText) detail.findViewById(R.id.moment_message_text_input_edit);
		android.widget.AdapterView<?> smileys = (android.widget.AdapterView<?>) detail.findViewById(R.id.work_moment_send_viewflow);
		// The smiley flow's first page is itself an adapter view, and its items 0 and 1 are the
		// first two smileys.
		android.widget.AdapterView<?> page = (android.widget.AdapterView<?>) smileys.getAdapter().getView(0, null, smileys);
		page.performItemClick(null, 0, 0); // [微笑]
		// Moving the cursor to the start makes the second pick go in before the first, so the sent
		// text lists them in the reverse of the order they were picked.
		input.setSelection(0);
		page.performItemClick(null, 1, 1); // [撇嘴], put in front of it
		detail.findViewById(R.id.moment_message_send_btn).performClick();
		Wait.until("commented", () -> { synchronized (state()) { return post.reviews.size() == 1; } });
		assertEquals("[撇嘴][微笑]", post.reviews.get(0).content);
	}

	@Test
	public void theListFragmentShowsTheMomentsItIsGiven() throws Exception {
		rule.signIn("zhangsan");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		WorkMomentListFragment fragment = new WorkMomentListFragment();
		fragment.setActivity(activity);
		// The fragment is given the activity and attached with commitNow, so its view exists
		// before setData fills the list.
		activity.getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
		News news = new News();
		news.setUserId("lisi");
		news.setWords("周五团建");
		List<News> data = new ArrayList<News>();
		data.add(news);
		fragment.setData(data);
		assertTrue(row((ExpandableListView) fragment.getView().findViewById(R.id.calendar_record_elv), "周五团建") != null);
	}

	@Test
	public void aPlainFeedRowShowsThePostAndItsComment() throws Exception {
		rule.signIn("zhangsan");
		WorkMomentActivity activity = start(WorkMomentActivity.class, null);
		Comment comment = new Comment();
		comment.setType(1);
		comment.setReviewer("lisi");
		comment.setContent("我报名");
		News news = new News();
		news.setUserId("lisi");
		news.setWords("周五团建");
		news.setComment(new ArrayList<Comment>());
		news.getComment().add(comment);
		// The adapter is built directly with the activity's handler, and its rows are rendered
		// with no parent.
		WorkMomentAdapter adapter = new WorkMomentAdapter(activity, activity.mHandler);
		adapter.getList().add(news);
		View row = adapter.getView(0, null, null);
		List<String> texts = texts(row);
		// The comment appears as the reviewer id, a colon and the content.
		assertTrue(texts.contains("周五团建") && texts.contains("lisi:我报名"));

		// the row, reused for my own post without comments, shows none of the last post's; its delete removes my post
		MomentEndpoints.Post mine = post("zhangsan", "我的动态");
		News own = new News();
		// The cast fits the post's id into News's int id.
		own.setId((int) mine.id);
		own.setUserId("zhangsan");
		own.setWords("我的动态");
		adapter.getList().add(own);
		// Passing the first row as convertView renders the signed-in user's post into a view that
		// last showed another post with a comment.
		View reused = adapter.getView(1, row, null);
		assertFalse(texts(reused).contains("lisi:我报名"));
		assertEquals(View.GONE, reused.findViewById(R.id.work_moment_row_like_ly).getVisibility());
		reused.findViewById(R.id.work_moment_row_delete).performClick();
		// The delete button of the reused row must remove the signed-in user's post from the
		// server state.
		Wait.until("post deleted", () -> { synchronized (state()) { return !state().posts.contains(mine); } });
	}
}
