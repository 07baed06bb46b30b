package com.zallevan.officehelper.message;

import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.database.DataBase;

import org.junit.rules.ExternalResource;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * A phone with no messages, before and after each test: the message tables and the
 * MessageDataUpdate singleton (which holds the first test's context) outlive a test otherwise.
 */
public class FreshMessages extends ExternalResource {

	@Override
	protected void before() throws Throwable {
		clear();
	}

	@Override
	protected void after() {
		try {
			clear();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Also used mid-test to stand for the other user's phone. */
	public static void clear() throws Exception {
		Field instance = MessageDataUpdate.class.getDeclaredField("mUpdate");
		instance.setAccessible(true);
		instance.set(null, null);
		SQLiteDatabase db = new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		db.execSQL("delete from message_content_table");
		db.execSQL("delete from message_status_table");
		db.execSQL("delete from group_table");
	}
}
