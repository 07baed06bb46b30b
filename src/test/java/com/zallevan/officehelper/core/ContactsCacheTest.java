package com.zallevan.officehelper.core;

import static org.junit.Assert.assertEquals;

import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The names the screens take from ContactsCache follow the directory. */
@RunWith(RobolectricTestRunner.class)
public class ContactsCacheTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	private static void syncDirectory() throws Exception {
		final boolean[] done = {false};
		ContactDataUpdate.getInstance().updateContacts(() -> done[0] = true);
		Wait.until("the contact sync", () -> done[0]);
	}

	@Test
	public void aRenamedColleagueShowsTheNewNameAfterTheDirectorySync() throws Exception {
		rule.signIn("zhangsan");
		syncDirectory();
		ContactsCache cache = ContactsCache.getInstance();
		assertEquals("李四", cache.getNameById("lisi"));
		assertEquals("研发部", cache.getContactsByUserId("d2").getName());

		rule.store().users.get("lisi").name = "李思远";
		syncDirectory();
		assertEquals("李思远", cache.getNameById("lisi"));
	}
}
