/*
 * Checks two rules the app's start depends on, against the stub office server that
 * OfficeServerRule provides. A contact sync must fetch the directory again after a user is added
 * to the server's store. Opening the main screen with a token the server has dropped must clear
 * the stored token. Each test runs signed in as zhangsan. names reads the synced tree by parent
 * id, and syncContacts blocks until the update callback fires.
 */
package com.zallevan.officehelper.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The rules the start rests on: the contact directory's version, and a token the server dropped. */
@RunWith(RobolectricTestRunner.class)
public class StartRulesTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Before
	public void setUp() {
		// Both tests need a session: the contact sync and MainActivity talk to the server with the
		// signed-in user's token.
		rule.signIn("zhangsan");
	}

	private static List<String> names(String deptId) {
		List<String> names = new ArrayList<String>();
		// A parent id with no children may come back as null, which the loop below treats as an
		// empty list.
		List<Contacts> list = ContactDataUpdate.getInstance().getContactsListByPId(deptId);
		for (Contacts contact : list == null ? new ArrayList<Contacts>() : list) {
			names.add(contact.getName());
		}
		return names;
	}

	private static void syncContacts() throws Exception {
		// A one-element array because the lambda can only capture an effectively final local; the
		// callback flips it and Wait.until polls it.
		final boolean[] done = {false};
		ContactDataUpdate.getInstance().updateContacts(() -> done[0] = true);
		Wait.until("the contact sync", () -> done[0]);
	}

	@Test
	public void theDirectoryIsFetchedAgainWhenItsVersionChanges() throws Exception {
		syncContacts();
		assertEquals("[张三, 李四]", names("d2").toString());
		assertTrue(names("").contains("研发部")); // the top department is the tree's root
		assertTrue(!names("d4").contains("访客01")); // guests are not staff

		Store.User user = new Store.User();
		user.id = "sunqi";
		user.name = "孙七";
		user.deptId = "d2";
		// The user goes straight into the server's store. The second sync has to pick sunqi up,
		// listed after the two staff already in d2.
		rule.store().users.put(user.id, user);
		syncContacts();
		assertEquals("[张三, 李四, 孙七]", names("d2").toString());
	}

	@Test
	public void aTokenTheServerDroppedSignsTheUserOut() throws Exception {
		String token = OfficeServerRule.prefs().getString("currenttoken", "");
		// Drops the token on the server side only; the local preferences still hold it, so
		// MainActivity can only learn of it from the server.
		rule.store().signOut(token);
		Robolectric.buildActivity(MainActivity.class).setup();
		Wait.until("the sign-out", () -> OfficeServerRule.prefs().getString("currenttoken", "").isEmpty());
		// The server must still not know the token afterwards.
		assertNull(rule.store().userByToken(token));
	}
}
