/*
 * Exercises how another app obtains a user's identity and a token from this one. AuthorActivity is
 * started for a result with the client id in EXTRA_TITLE and the secret in EXTRA_EMAIL;
 * AuthorNoUiActivity is reached through an action and custom-scheme URI and answers by broadcast;
 * the web trial registration screen is checked separately. Answers carry a status code in
 * EXTRA_RETURN_RESULT and, on success, a JSON document in EXTRA_TEXT, parsed with Jackson for the
 * user id and token. Without a signed-in user, the test itself carries the login screen's result
 * back to the authorisation screen, since Robolectric does not deliver it.
 */
package com.zallevan.officehelper.regist;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.EditText;
import android.widget.TextView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.LoginActivity;
import com.zallevan.officehelper.activity.WebRegistActivity;
import com.zallevan.officehelper.activity.author.AuthorActivity;
import com.zallevan.officehelper.activity.author.AuthorNoUiActivity;
import com.zallevan.officehelper.stubserver.RegistEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.BaseWebView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;

import java.util.List;

/** Another app asks this app to authorise a user; the web trial registration screen. */
@RunWith(RobolectricTestRunner.class)
public class AuthorTest {

	/**
	 * A client the stub server knows; refusalAndBadRequests shows an unknown one refused.
	 */
	private static final String CLIENT = "com.example.partner";
	private static final String SECRET = "Pt2026secret";

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	/** AuthorActivity as another app starts it for a result. */
	private static AuthorActivity askFor(String client, String secret) {
		// The client id and secret ride in the title and email extras.
		Intent ask = new Intent(RuntimeEnvironment.getApplication(), AuthorActivity.class)
				.putExtra(Intent.EXTRA_TITLE, client).putExtra(Intent.EXTRA_EMAIL, secret);
		return Robolectric.buildActivity(AuthorActivity.class, ask).setup().get();
	}

	private static JsonNode answer(Activity author) throws Exception {
		Intent result = Shadows.shadowOf(author).getResultIntent();
		// Success needs both RESULT_OK and status 0; refusal answers 2 and an unknown client 200.
		assertEquals(Activity.RESULT_OK, Shadows.shadowOf(author).getResultCode());
		assertEquals(0, result.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		return new ObjectMapper().readTree(result.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void signedInUserAuthorises() throws Exception {
		rule.signIn("zhangsan");
		AuthorActivity author = askFor(CLIENT, SECRET);
		// The client's display name appears only after the server has checked the id and secret.
		Wait.until("app verified", () -> "示例合作应用".equals(((TextView) author.findViewById(R.id.des_title_tv)).getText().toString()));
		author.findViewById(R.id.accept_bt).performClick();
		Wait.until("answered", author::isFinishing);
		JsonNode param = answer(author);
		assertEquals("zhangsan", param.path("user").path("userid").asText());
		String accessToken = param.path("token").path("access_token").asText();
		// The server maps each access token it issues to the client it was issued for.
		assertEquals(CLIENT, rule.store().area(RegistEndpoints.State.class).accessTokens.get(accessToken));
	}

	@Test
	public void withoutASignedInUserTheLoginComesFirst() throws Exception {
		AuthorActivity author = askFor(CLIENT, SECRET);
		author.findViewById(R.id.accept_bt).performClick();
		// Peeking leaves the intent in place so the next line can take it.
		Wait.until("login asked", () -> Shadows.shadowOf(author).peekNextStartedActivity() != null);
		Intent toLogin = Shadows.shadowOf(author).getNextStartedActivity();
		// The extra marks the login as part of an authorisation.
		assertTrue(toLogin.getBooleanExtra(LoginActivity.EXT_IS_AUTHOR_LOGIN, false));
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
		((EditText) login.findViewById(R.id.user_id)).setText("lisi");
		((EditText) login.findViewById(R.id.password)).setText("Ls2026pass");
		login.findViewById(R.id.sign_in_button).performClick();
		Wait.until("login done", login::isFinishing);
		// The login's result is handed back by hand, completing the round trip.
		Shadows.shadowOf(author).receiveResult(toLogin, Shadows.shadowOf(login).getResultCode(),
				Shadows.shadowOf(login).getResultIntent());
		Wait.until("answered", author::isFinishing);
		assertEquals("lisi", answer(author).path("user").path("userid").asText());
	}

	@Test
	public void refusalAndBadRequests() throws Exception {
		rule.signIn("zhangsan");
		AuthorActivity author = askFor(CLIENT, SECRET);
		author.findViewById(R.id.refuse_bt).performClick();
		// Refusing answers at once with status 2, with no wait.
		assertEquals(2, Shadows.shadowOf(author).getResultIntent().getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));

		AuthorActivity noSecret = askFor(CLIENT, "");
		// An empty secret finishes the screen during setup with RESULT_CANCELED and no result
		// intent needed.
		assertTrue(noSecret.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, Shadows.shadowOf(noSecret).getResultCode());

		AuthorActivity unknown = askFor("com.example.unknown", SECRET);
		Wait.until("refused", unknown::isFinishing);
		// An unknown client is refused only after the server answers, hence the wait.
		assertEquals(200, Shadows.shadowOf(unknown).getResultIntent().getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
	}

	@Test
	public void authorisationWithoutAScreenAnswersByBroadcast() throws Exception {
		rule.signIn("lisi");
		Intent ask = new Intent(AuthorNoUiActivity.HELPER_AUTHOR_ACTION,
				Uri.parse("wafersoh://author?clientId=" + CLIENT + "&secret=" + SECRET));
		// Checks the manifest routes this action and URI to the screenless activity.
		List<ResolveInfo> handlers = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(ask, 0);
		assertEquals(AuthorNoUiActivity.class.getName(), handlers.get(0).activityInfo.name);
		AuthorNoUiActivity author = Robolectric.buildActivity(AuthorNoUiActivity.class, ask).setup().get();
		Wait.until("answered", author::isFinishing);
		Intent reply = null;
		// The last broadcast with the action is kept as the reply.
		for (Intent sent : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (AuthorNoUiActivity.HELPER_AUTHOR_ACTION.equals(sent.getAction())) {
				reply = sent;
			}
		}
		assertEquals(0, reply.getIntExtra(Intent.EXTRA_RETURN_RESULT, -1));
		assertEquals(CLIENT, reply.getStringExtra(Intent.EXTRA_REFERRER));
		// The reply is addressed to the client's own package and names it as referrer.
		assertEquals(CLIENT, reply.getPackage());
		assertEquals("lisi", new ObjectMapper().readTree(reply.getStringExtra(Intent.EXTRA_TEXT))
				.path("user").path("userid").asText());
	}

	@Test
	public void webTrialRegistrationClosesWhenThePageSaysDone() throws Exception {
		WebRegistActivity web = Robolectric.buildActivity(WebRegistActivity.class,
				new Intent(RuntimeEnvironment.getApplication(), WebRegistActivity.class)).setup().get();
		ShadowWebView shadow = Shadows.shadowOf(((BaseWebView) web.findViewById(R.id.webview)).getWebView());
		// The screen opens a fixed trial page on start.
		assertEquals("http://cloud.company.example/try/", shadow.getLastLoadedUrl());
		// Calls the page client's URL hook as the page would navigate to the done address; the
		// activity must finish in response.
		shadow.getWebViewClient().shouldOverrideUrlLoading(((BaseWebView) web.findViewById(R.id.webview)).getWebView(),
				"wafersoh://registerOk");
		assertTrue(web.isFinishing());
	}
}
