/*
 * Sets up the state the smart phone tests start from, and reads views back as text. signIn signs
 * the user in through the rule and loads the service addresses. It waits until the config cache
 * points at the stub server, then writes every stub-store user into the local address book and
 * clears the contacts cache. If asked, it also marks the store's domain as activated in the call
 * service state it returns. contact reads one saved row back, and texts flattens a view tree to
 * pipe-separated text so tests can wait on what is shown.
 */
package com.zallevan.officehelper.smartphone;

import android.content.ContentValues;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.cache.ServerConfigCache;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.stubserver.CaasEndpoints;
import com.zallevan.officehelper.stubserver.Store;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import java.util.ArrayList;
import java.util.List;

/** What the smart phone tests share: the synced address book, the activated service, visible texts. */
final class SmartPhoneFixture {

	private SmartPhoneFixture() {
	}

	/** Signs the user in with the enterprise address book on the phone, as after a contacts sync. */
	static CaasEndpoints.State signIn(OfficeServerRule rule, String userId, boolean activated) throws Exception {
		rule.signIn(userId);
		// the service addresses, as the login fetches them
		ServerConfigCache.getInstance().updateConfigs(null);
		// The address fetch finishes apart from this call, so this polls until the cached service
		// URL equals the stub server's base URL.
		Wait.until("service addresses", () -> rule.server().getBaseUrl().equals(ServerConfigCache.getCaasServerUrl()));
		List<ContentValues> rows = new ArrayList<ContentValues>();
		// One row per store user, the signing-in user included; pId takes the user's department,
		// and type, jobType and adType are fixed at 1 for every row.
		for (Store.User user : rule.store().users.values()) {
			ContentValues row = new ContentValues();
			row.put("id", user.id);
			row.put("pId", user.deptId);
			row.put("name", user.name);
			row.put("enName", user.enName);
			row.put("mobileNumber", user.mobile);
			row.put("ipPhone", user.ipPhone);
			row.put("type", "1");
			row.put("jobType", 1);
			row.put("adType", 1);
			rows.add(row);
		}
		ContactDataUpdate.getInstance().saveDatasValues(rows, true);
		// Cleared after the save, so later lookups are not served from entries cached before these
		// rows were written.
		ContactsCache.getInstance().clearCache();
		// The tests share this state area with the stub server: they add to it, such as
		// switchedOff, and read back the sessions it recorded.
		CaasEndpoints.State state = rule.store().area(CaasEndpoints.State.class);
		// With activated false the domain is left as the store already has it.
		if (activated) {
			state.established.add(rule.store().domain);
		}
		return state;
	}

	static Contacts contact(String userId) {
		return ContactDataUpdate.getInstance().getContacts(userId);
	}

	/** Every text shown under a view (list rows included). */
	static String texts(View view) {
		// A TextView adds its text and a '|', so TextViews "A" then "B" give "A|B|".
		if (view instanceof TextView) {
			return ((TextView) view).getText() + "|";
		}
		StringBuilder sb = new StringBuilder();
		if (view instanceof ListView) {
			ListView list = (ListView) view;
			// Rows are built fresh from the adapter with no recycled view, so rows scrolled off
			// screen count too; a null adapter adds nothing, and this is checked on each pass.
			for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
				sb.append(texts(list.getAdapter().getView(i, null, list)));
			}
		} else if (view instanceof ViewGroup) {
			// Other groups recurse into their children in order; any other view adds "".
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}
}
