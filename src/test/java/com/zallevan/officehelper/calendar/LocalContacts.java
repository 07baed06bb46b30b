/*
 * Copies every user of the stub server store into the app's local contact table, one row per user.
 * Department, contact details and job come from the user, and the type and flag columns get fixed
 * values.
 */
package com.zallevan.officehelper.calendar;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.stubserver.Store;

import org.robolectric.RuntimeEnvironment;

/** Puts seed users into the app's local contact table, as the contacts download leaves them. */
public final class LocalContacts {

	private LocalContacts() {
	}

	public static void load(Store store) {
		// Opens the app's own database helper on the test application, so the rows go into the
		// same database the app opens.
		SQLiteDatabase db = new DataBase(RuntimeEnvironment.getApplication()).getWritableDatabase();
		for (Store.User user : store.users.values()) {
			ContentValues values = new ContentValues();
			values.put("id", user.id);
			values.put("pId", user.deptId);
			values.put("name", user.name);
			values.put("mobileNumber", user.mobile);
			values.put("email", user.email);
			values.put("ipPhone", user.ipPhone);
			values.put("job", user.job);
			values.put("enName", user.enName);
			values.put("type", "1");
			values.put("adType", 1);
			values.put("isDelete", 0);
			values.put("jobType", 1);
			db.insert(DataBase.CONTECT_TABLE, null, values);
		}
	}
}
