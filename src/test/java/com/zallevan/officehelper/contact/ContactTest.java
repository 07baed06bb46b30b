/*
 * Drives the contact screens under Robolectric against the stub office server held by the rule.
 * Each test signs in, builds an activity, waits for its list, clicks rows and then checks the next
 * started intent, the result intent or the server-side store. Rows are found by rendering each
 * adapter position with getView and collecting the texts in that row's view tree, which is what
 * the recursive helpers texts, row, withText and editText do. Lists and labels fed from the server
 * are polled through Wait.until rather than asserted once. A nested content provider answers the
 * contacts authority with two fixed address-book entries.
 */
package com.zallevan.officehelper.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.widget.Button;
import android.widget.EditText;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.ContactEndpoints;
import com.zallevan.officehelper.stubserver.MeetingEndpoints;
import com.zallevan.officehelper.stubserver.SettingEndpoints;
import com.zallevan.officehelper.activity.calendar.NewScheduleActivity;
import com.zallevan.officehelper.activity.contact.ContactAddPersonalActivity;
import com.zallevan.officehelper.activity.contact.ContactCommenMeetingSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactCommenSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactDetialActivity;
import com.zallevan.officehelper.activity.contact.ContactImportActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectOneActivity;
import com.zallevan.officehelper.activity.contact.ContactSelectTabActivity;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The company tree, search, a contact's card, favourites, the phone's address book, external attendees, meeting favourites. */
@RunWith(RobolectricTestRunner.class)
public class ContactTest {

	/**
	 * JUnit applies the public rule around each test; the tests use it to sign a user in and to
	 * reach the server-side store.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** The start (login, home) has made the database before contacts open. */
	@Before
	public void openDatabase() {
		// The returned handle is dropped, because only the side effect of creating or opening the
		// database matters here.
		new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
	}

	/**
	 * Walks the tree depth first, in child order, and collects the text of each visible TextView.
	 * A TextView that is invisible or gone is skipped, but a hidden ViewGroup is still descended
	 * into. EditText and Button are TextViews too, so a search box's content or a button label
	 * also shows up in the result.
	 */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return texts;
	}

	/** The row of the list that shows the text, or null. */
	static View row(AdapterView<?> list, String text) {
		// Each position is rendered by the adapter through getView rather than taken from the
		// list's children, so rows that are scrolled off screen are still found. A missing adapter
		// makes the method return null instead of throwing, which lets Wait.until keep polling
		// until the list is filled. When two rows share a text, the first position wins.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (texts(row).contains(text)) {
				return row;
			}
		}
		return null;
	}

	/** Opens the department until it shows the person (the directory sync may redraw the tree meanwhile). */
	static void expand(ListView list, String dept, String person) throws Exception {
		// Each poll clicks the department only while the person is missing, so a tree that already
		// shows the person is not folded again. If a sync redraws and closes the tree, the next
		// poll opens it once more. row is called again after the click, so the result reflects the
		// tree after that click.
		Wait.until(person + " shown", () -> {
			if (row(list, person) == null) {
				row(list, dept).performClick();
			}
			return row(list, person) != null;
		});
	}

	/**
	 * Unlike texts, this ignores visibility and needs the whole text to be equal. It returns the
	 * first such TextView in depth-first order, or null.
	 */
	static View withText(View view, String text) {
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = withText(((ViewGroup) view).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void companyTreeByDepartment() throws Exception {
		rule.signIn("zhangsan");
		// the tab host's first tab, as ContactSelectTabActivity makes it for Main
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactSelectActivity.class);
		// The same action string is passed in each test here that opens the all-contacts list as
		// the main screen's tab.
		intent.setAction("action.from.main");
		Activity all = Robolectric.buildActivity(ContactSelectActivity.class, intent).setup().get();
		// The pull-to-refresh widget wraps the real ListView, so rows are read from its
		// refreshable view.
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.enterprise_contact_lv)).getRefreshableView();
		Wait.until("departments", () -> row(list, "研发部") != null);
		expand(list, "研发部", "李四");
		// Clicks the TextView that carries the name inside the row, not the row itself, and
		// expects that tap to open the contact card.
		withText(row(list, "李四"), "李四").performClick();
		// getNextStartedActivity removes the oldest intent that the application recorded, so this
		// is the card intent only if nothing else was started before it.
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ContactDetialActivity.class.getName(), next.getComponent().getClassName());
		// Only the presence of extras is checked; the intent's string form serves as the failure
		// message.
		assertTrue(next.toString(), next.getExtras() != null);
	}

	/** The directory sync that the start and the contacts screen run. */
	private static void syncDirectory() throws Exception {
		// A one-element array lets the lambda set a flag that the method can read, since a local
		// captured by a lambda must be effectively final.
		boolean[] done = {false};
		// The callback is expected to run when the version check and download end; Wait.until
		// polls the flag until it does.
		ContactDataUpdate.getInstance().checkContactsVersion(() -> done[0] = true);
		Wait.until("directory downloaded", () -> done[0]);
	}

	/**
	 * setClass replaces any component the intent had, so an intent built from an action string
	 * alone still reaches cls. setup then runs the activity through its start-up lifecycle.
	 */
	private static <T extends Activity> T start(Class<T> cls, Intent intent) {
		intent.setClass(RuntimeEnvironment.getApplication(), cls);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * Returns the first EditText in depth-first order, or null; the tests use it to find the
	 * search box inside a list row.
	 */
	private static EditText editText(View view) {
		if (view instanceof EditText) {
			return (EditText) view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				EditText found = editText(((ViewGroup) view).getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void searchByName() throws Exception {
		rule.signIn("zhangsan");
		Activity all = start(ContactSelectActivity.class, new Intent("action.from.main"));
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.enterprise_contact_lv)).getRefreshableView();
		Wait.until("directory", () -> row(list, "研发部") != null);
		// Tapping the search row switches the screen to its search list. Idling the main looper
		// runs the posted UI work before the results list is read.
		row(list, "搜索").performClick();
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		// Position 0 of this adapter holds the search box, so the query is typed into the EditText
		// of that row.
		ListView results = (ListView) all.findViewById(R.id.contact_record_lv);
		// a Chinese user types the name's pinyin
		editText(results.getAdapter().getView(0, null, results)).setText("lisi");
		// Romanised letters must match the Chinese name. The list updates asynchronously, hence
		// the wait, and the other person must be filtered out of it.
		Wait.until("found", () -> row(results, "李四") != null);
		assertEquals(null, row(results, "王五"));
		// Scans down from the top to the matching row, which the wait above has shown to be
		// present.
		int position = 0;
		while (!texts(results.getAdapter().getView(position, null, results)).contains("李四")) {
			position++;
		}
		// The click goes through the list's item-click listener, with the found position used as
		// both the position and the id, and with no view passed.
		results.performItemClick(null, position, position);
		Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// The card is opened with the chosen person's id under the extra key userId.
		assertEquals("lisi", next.getStringExtra("userId"));
	}

	@Test
	public void contactCardSmsFavouriteAndFollow() throws Exception {
		rule.signIn("zhangsan");
		// The directory is synced first so that the card can show the person's name and mobile
		// number.
		syncDirectory();
		ContactDetialActivity card = start(ContactDetialActivity.class, new Intent().putExtra(ContactDetialActivity.EXT_USER_ID, "lisi"));
		assertEquals("李四", ((TextView) card.findViewById(R.id.contact_detial_name_tv)).getText().toString());
		assertEquals("13800000002", ((TextView) card.findViewById(R.id.contact_detial_mobile_value_tv)).getText().toString());

		// a text message to the mobile number
		card.findViewById(R.id.contact_detial_mobile_msg_iv).performClick();
		// The SMS intent is taken from the card's own shadow. Only the end of its data URI is
		// compared, so the test does not fix the scheme in front of the number.
		Intent sms = Shadows.shadowOf(card).getNextStartedActivity();
		assertTrue(sms.getData().toString(), sms.getData().toString().endsWith("13800000002"));

		// a schedule for the contact
		card.findViewById(R.id.contact_detial_action_work_rl).performClick();
		// The schedule row must start the new-schedule screen; only the target class is checked.
		assertEquals(NewScheduleActivity.class.getName(), Shadows.shadowOf(card).getNextStartedActivity().getComponent().getClassName());

		// add to the frequent contacts
		Button favourite = (Button) card.findViewById(R.id.contact_detial_favorite_bt);
		// the layout already says "add": the button works once the server's list has answered
		Wait.until("favourite button", () -> favourite.hasOnClickListeners());
		// Before the click the button reads as add; after it, the label changes and the store
		// records the favourite for the signed-in user.
		assertEquals(card.getString(R.string.add_to_commen), favourite.getText().toString());
		favourite.performClick();
		Wait.until("added", () -> card.getString(R.string.already_add_commen).equals(favourite.getText().toString()));
		// The server store is read directly, which shows that the request reached the server and
		// not just that the label changed.
		assertTrue(rule.store().area(ContactEndpoints.State.class).commonlyOf("zhangsan").contains("lisi"));

		// follow in work moments
		Button follow = (Button) card.findViewById(R.id.contact_detial_follow_bt);
		// The test waits for the not-yet-followed label before clicking, so that the click adds a
		// follow instead of removing one.
		Wait.until("follow button", () -> card.getString(R.string.work_moment_add).equals(follow.getText().toString()));
		follow.performClick();
		// The store is polled first and the label afterwards; both are expected to change only
		// once the request has been handled.
		Wait.until("followed", () -> rule.store().area(SettingEndpoints.State.class).followsOf("zhangsan").contains("lisi"));
		Wait.until("shown followed", () -> card.getString(R.string.work_moment_add_remove).equals(follow.getText().toString()));
	}

	@Test
	public void messageOnMyOwnCardIsRefused() throws Exception {
		rule.signIn("zhangsan");
		syncDirectory();
		// Opens the card of the signed-in user.
		ContactDetialActivity card = start(ContactDetialActivity.class, new Intent().putExtra(ContactDetialActivity.EXT_USER_ID, "zhangsan"));
		card.findViewById(R.id.contact_detial_action_msg_rl).performClick();
		// On one's own card the message action shows a toast instead of starting anything.
		assertEquals(card.getString(R.string.phone_number_yourself), ShadowToast.getTextOfLatestToast());
		// the layout shows the button: the card hides it once the server's list of favourites has answered
		View favourite = card.findViewById(R.id.contact_detial_favorite_bt);
		Wait.until("no favourite button on my own card", () -> favourite.getVisibility() == View.GONE);
	}

	@Test
	public void favouritesOnlineFirst() throws Exception {
		rule.signIn("zhangsan");
		// Signs the second user in on the server side, which makes them online; the ordering
		// checked below depends on this.
		rule.store().signIn(rule.store().users.get("lisi"));
		// The offline favourite is added before the online one, so a list that simply kept
		// insertion order would fail the check below.
		rule.store().area(ContactEndpoints.State.class).commonlyOf("zhangsan").add("wangwu");
		rule.store().area(ContactEndpoints.State.class).commonlyOf("zhangsan").add("lisi");
		syncDirectory();
		Activity favourites = start(ContactCommenSelectActivity.class, new Intent("action.from.main"));
		ListView list = ((PullToRefreshListView) favourites.findViewById(R.id.commen_contact_lv)).getRefreshableView();
		// Joins the texts of all rows in position order. The condition holds only when the online
		// name is present and the offline name comes after it. indexOf gives -1 for a missing
		// name, so a missing offline favourite also fails the check.
		Wait.until("online first", () -> {
			List<String> names = new ArrayList<String>();
			for (int i = 0; i < list.getAdapter().getCount(); i++) {
				names.addAll(texts(list.getAdapter().getView(i, null, list)));
			}
			return names.indexOf("李四") >= 0 && names.indexOf("王五") > names.indexOf("李四");
		});
	}

	/** The phone's address book, as the contacts provider gives it. */
	public static class PhoneBook extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		/**
		 * One phone-data row comes back whatever the projection, and with no photo.
		 */
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
			// Matching on the path lets one provider answer both the raw-contacts listing and the
			// per-contact data queries.
			if (uri.getPath().contains("raw_contacts")) {
				// Only the id, alternative display name and primary sort key are offered, whatever
				// projection was asked for, and each sort key equals its name.
				MatrixCursor raw = new MatrixCursor(new String[] {ContactsContract.RawContacts._ID,
						ContactsContract.RawContacts.DISPLAY_NAME_ALTERNATIVE, ContactsContract.RawContacts.SORT_KEY_PRIMARY});
				raw.addRow(new Object[] {"1", "陈七", "陈七"});
				raw.addRow(new Object[] {"2", "Alice", "Alice"});
				return raw;
			}
			MatrixCursor data = new MatrixCursor(new String[] {ContactsContract.Data.MIMETYPE, ContactsContract.Data.DATA1,
					ContactsContract.CommonDataKinds.Photo.PHOTO_THUMBNAIL_URI, ContactsContract.CommonDataKinds.Photo.PHOTO_URI});
			// A selection ending in =1 is read as a query for raw contact 1, which gets the first
			// number; any other selection gets the second number.
			data.addRow(new Object[] {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
					selection.endsWith("=1") ? "13900000007" : "13900000008", null, null});
			return data;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			// insert, delete and update change nothing: insert returns no URI and the other two
			// report zero rows.
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Test
	public void phoneAddressBook() throws Exception {
		rule.signIn("zhangsan");
		// Registering under the contacts authority sends content-resolver queries on
		// ContactsContract URIs to this provider.
		Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
		Activity personal = start(ContactImportActivity.class, new Intent());
		PullToRefreshListView pull = (PullToRefreshListView) personal.findViewById(R.id.commen_contact_lv);
		ListView list = pull.getRefreshableView();
		// Triggers a pull-to-refresh through a helper of another test class; the wait that follows
		// expects both address-book names to appear.
		com.zallevan.officehelper.pubaccount.PubAccountTest.pull(pull);
		Wait.until("phone contacts", () -> row(list, "陈七") != null && row(list, "Alice") != null);
		// Finds the first row that holds an EditText, which is the search header; the loop assumes
		// such a row exists.
		int header = 0;
		while (editText(list.getAdapter().getView(header, null, list)) == null) {
			header++;
		}
		// the user types the name in small letters
		editText(list.getAdapter().getView(header, null, list)).setText("ali");
		// Lower-case input must match the capitalised name, and the Chinese-named entry must drop
		// out of the list.
		Wait.until("found", () -> row(list, "Alice") != null && row(list, "陈七") == null);
	}

	@Test
	public void aClosedPhoneAddressBookStopsWatchingTheContacts() throws Exception {
		rule.signIn("zhangsan");
		// Reads the private watchers list of the shared ContactDataUpdate instance by reflection.
		// It is the live list object, so reading its size after destroy shows any watcher that was
		// left behind.
		List<?> watchers = ReflectionHelpers.getField(ContactDataUpdate.getInstance(), "watchers");
		int before = watchers.size();
		// Creating and then destroying the import screen must bring the watcher count back to
		// where it started, so any watcher that is added on create has to be removed on destroy.
		Robolectric.buildActivity(ContactImportActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), ContactImportActivity.class)).setup().destroy();
		assertEquals(before, watchers.size());
	}

	@Test
	public void externalAttendeeChecks() throws Exception {
		rule.signIn("zhangsan");
		ContactAddPersonalActivity add = start(ContactAddPersonalActivity.class, new Intent());
		EditText name = (EditText) add.findViewById(R.id.add_personal_contact_name_et);
		EditText phone = (EditText) add.findViewById(R.id.add_personal_contact_phone_et);
		View create = add.findViewById(R.id.add_personal_contact_create_bt);
		// An empty name is reported as the name field's error, not as a toast.
		create.performClick();
		assertEquals(add.getString(R.string.name_empty), String.valueOf(name.getError()));
		name.setText("外部嘉宾");
		// The name is now valid, but a five-digit number is refused by toast as an unsupported
		// number.
		phone.setText("12345");
		create.performClick();
		assertEquals(add.getString(R.string.caas_number_not_support), ShadowToast.getTextOfLatestToast());
		phone.setText("13912345678");
		// With a valid mobile number, the screen finishes and returns the new contact as a
		// serializable extra in its result intent.
		create.performClick();
		assertTrue(add.isFinishing());
		Contacts added = (Contacts) Shadows.shadowOf(add).getResultIntent().getSerializableExtra(ContactAddPersonalActivity.EXT_ADDED_PERSONA_CONTACT);
		assertEquals("外部嘉宾", added.getName());
		assertEquals("13912345678", added.getMobileNumber());
	}

	@Test
	public void meetingFavouritesArePeopleOfMyMeetings() throws Exception {
		rule.signIn("zhangsan");
		syncDirectory();
		// The meeting is written straight into the server store, with the signed-in user and one
		// other member, so the screen must list the other member and leave the user out.
		MeetingEndpoints.MeetingRec meeting = new MeetingEndpoints.MeetingRec();
		meeting.id = rule.store().nextId();
		meeting.title = "周会";
		meeting.creator = "zhangsan";
		meeting.members.add("zhangsan");
		meeting.members.add("zhaoliu");
		rule.store().area(MeetingEndpoints.State.class).meetings.put(meeting.id, meeting);
		Activity activity = start(ContactCommenMeetingSelectActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) activity.findViewById(R.id.enterprise_contact_lv)).getRefreshableView();
		Wait.until("meeting favourites", () -> row(list, "赵六") != null);
		// The signed-in user is left out even though they are a member of the meeting.
		assertEquals(null, row(list, "张三"));
		// 点赵六：打开赵六的名片
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Every row that holds the name is clicked; with a single match, the card intent is
			// the only one that gets started.
			if (texts(list.getAdapter().getView(i, null, list)).contains("赵六")) {
				list.performItemClick(null, i, i);
			}
		}
		Intent card = Shadows.shadowOf(activity).getNextStartedActivity();
		assertEquals(ContactDetialActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("zhaoliu", card.getStringExtra("userId"));
	}

	@Test
	public void pickOneContact() throws Exception {
		rule.signIn("zhangsan");
		ContactSelectOneActivity pick = start(ContactSelectOneActivity.class, new Intent());
		ListView list = ((PullToRefreshListView) pick.findViewById(R.id.enterprise_contact_lv)).getRefreshableView();
		Wait.until("departments", () -> row(list, "研发部") != null);
		expand(list, "研发部", "李四");
		// A single tap on a person row finishes the screen and returns the picked contact in the
		// result intent under EXT_SELECT_CONTACT.
		row(list, "李四").performClick();
		assertTrue(pick.isFinishing());
		Contacts picked = (Contacts) Shadows.shadowOf(pick).getResultIntent().getSerializableExtra(ContactSelectOneActivity.EXT_SELECT_CONTACT);
		assertEquals("lisi", picked.getId());
	}

	@Test
	public void selectSeveralFromMainAndTextThem() throws Exception {
		rule.signIn("zhangsan");
		Intent fromMain = new Intent("action.from.main");
		ContactSelectTabActivity tab = start(ContactSelectTabActivity.class, fromMain);
		// the all-contacts tab inside the tab host (Robolectric runs no embedded activities)
		ContactSelectActivity all = start(ContactSelectActivity.class, new Intent(fromMain));
		// Setting the tab host as the parent means calls the list makes on its parent reach the
		// tab host, whose select button is pressed below.
		Shadows.shadowOf(all).setParent(tab);
		ListView list = ((PullToRefreshListView) all.findViewById(R.id.enterprise_contact_lv)).getRefreshableView();
		// The test waits on the second department so that both departments are present before
		// either one is expanded.
		Wait.until("departments", () -> row(list, "市场部") != null);
		expand(list, "研发部", "李四");
		expand(list, "市场部", "王五");
		// In this mode each tap adds the person to the selection that the tab host reads below.
		row(list, "李四").performClick();
		row(list, "王五").performClick();
		// Runs the posted UI work so the selection is in place before the select button is
		// pressed.
		Shadows.shadowOf(Looper.getMainLooper()).idle();
		tab.findViewById(R.id.contact_select_tab_select_bt).performClick();
		// Item 3 of the dialog opened by the select button is the text-message action; the test
		// depends on that order of items.
		Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
		Intent sms = Shadows.shadowOf(tab).getNextStartedActivity();
		// The recipients are in the scheme-specific part of the SMS URI. Both mobile numbers must
		// be in it, in either order.
		String to = sms.getData().getSchemeSpecificPart();
		assertTrue(to, to.contains("13800000002") && to.contains("13800000003"));
	}
}
