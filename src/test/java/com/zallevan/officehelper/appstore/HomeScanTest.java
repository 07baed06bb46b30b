package com.zallevan.officehelper.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;

import com.lib.qrcode.QrCodeHelper;
import com.lib.qrcode.QrcodeScanActivity;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceBookingActivity;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.webapp.WebAppActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

/**
 * G9/A13 scanning a QR code from home: a seat link opens the booking, a web link the web app,
 * other text nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScanTest {

	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void scannedLinksOpenTheirScreens() {
		rule.signIn("zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity home = Shadows.shadowOf(main);
		home.clearNextStartedActivities();

		assertEquals(WebAppActivity.class.getName(), scan(main, "https://travel.example.com/h5/index.html").getComponent().getClassName());
		assertNull(scan(main, "会议室A-签到"));
		Intent seat = scan(main, rule.server().getBaseUrl() + "/helper/seat/order?t=WS-3F-A01");
		assertEquals(WorkSpaceBookingActivity.class.getName(), seat.getComponent().getClassName());
		assertEquals(rule.server().getBaseUrl() + "/helper/seat/order?t=WS-3F-A01", seat.getStringExtra("workspaceUrl"));
	}

	/** Taps the scan icon and hands the scanner's result back, as the scan screen does. */
	private static Intent scan(MainActivity main, String content) {
		main.findViewById(R.id.sweep_imagebutton).performClick();
		Intent scanner = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(QrcodeScanActivity.class.getName(), scanner.getComponent().getClassName());
		Shadows.shadowOf(main).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra(QrCodeHelper.EXTRA_QR_CONTENT, content));
		return Shadows.shadowOf(main).getNextStartedActivity();
	}
}
