/*
 * Checks what the home screen does with a QR scan result. Tapping the scan button must start
 * QrcodeScanActivity, and the scanner's result is then handed back to the home screen by hand,
 * after which the test checks which activity home starts. One test supplies the decoded text
 * directly. The other draws a real QR code with ZXing, points the scanner at that picture through
 * its preferences, and lets the scanner decode it with native graphics.
 */
package com.zallevan.officehelper.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.lib.qrcode.QrCodeHelper;
import com.lib.qrcode.QrcodeScanActivity;
import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.MainActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceBookingActivity;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;
import com.zallevan.officehelper.webapp.WebAppActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;

import java.awt.image.BufferedImage;
import java.io.File;

import javax.imageio.ImageIO;

/**
 * Scanning a QR code from home: a seat link opens the booking, a web link the web app,
 * other text nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeScanTest {

	/**
	 * Supplies the signed-in session and the server base URL that the seat link is built from.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void scannedLinksOpenTheirScreens() {
		rule.signIn("zhangsan");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowActivity home = Shadows.shadowOf(main);
		// Clears the intents started while home was being set up, so getNextStartedActivity
		// returns only what each scan starts.
		home.clearNextStartedActivities();

		assertEquals(WebAppActivity.class.getName(), scan(main, "https://travel.example.com/h5/index.html").getComponent().getClassName());
		// Plain text that is not a link starts nothing, so the queue is empty and the helper
		// returns null.
		assertNull(scan(main, "会议室A-签到"));
		Intent seat = scan(main, rule.server().getBaseUrl() + "/helper/seat/order?t=WS-3F-A01");
		assertEquals(WorkSpaceBookingActivity.class.getName(), seat.getComponent().getClassName());
		// The seat link is passed on unchanged in the workspaceUrl extra.
		assertEquals(rule.server().getBaseUrl() + "/helper/seat/order?t=WS-3F-A01", seat.getStringExtra("workspaceUrl"));
	}

	/** The scan screen decodes what its camera sees (a picture, drawn by the host's native graphics). */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void scannedPictureOpensItsPage() throws Exception {
		rule.signIn("zhangsan");
		// The code is rendered as a 240 × 240 module matrix, with one pixel for each module.
		BitMatrix code = new QRCodeWriter().encode("https://travel.example.com/h5/index.html", BarcodeFormat.QR_CODE, 240, 240);
		BufferedImage image = new BufferedImage(240, 240, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 240; x++) {
			for (int y = 0; y < 240; y++) {
				// Set modules become black (0) and the rest white (0xffffff), matching the RGB
				// ints that setRGB takes.
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "qr.png");
		ImageIO.write(image, "png", picture);
		// The picture's path is stored under the scanner's preference; commit writes it
		// synchronously, so the scanner finds it when it starts.
		RuntimeEnvironment.getApplication().getSharedPreferences(QrcodeScanActivity.PREF_CAMERA, Context.MODE_PRIVATE).edit()
				.putString(QrcodeScanActivity.PREF_IMAGE_PATH, picture.getPath()).commit();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		Shadows.shadowOf(main).clearNextStartedActivities();
		main.findViewById(R.id.sweep_imagebutton).performClick();
		Intent scanner = Shadows.shadowOf(main).getNextStartedActivity();
		QrcodeScanActivity scan = Robolectric.buildActivity(QrcodeScanActivity.class, scanner).setup().get();
		// The scanner finishes once it has decoded the picture, and its result is then read from
		// its shadow.
		Wait.until("decoded", scan::isFinishing);
		// The two activities were built separately, so the result is forwarded to home by hand,
		// exactly as the scan() helper does.
		Shadows.shadowOf(main).receiveResult(scanner, Shadows.shadowOf(scan).getResultCode(), Shadows.shadowOf(scan).getResultIntent());
		assertEquals(WebAppActivity.class.getName(), Shadows.shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	/** Taps the scan icon and hands the scanner's result back, as the scan screen does. */
	private static Intent scan(MainActivity main, String content) {
		// Each call taps the button afresh, because the previous scanner intent was already taken
		// from the queue.
		main.findViewById(R.id.sweep_imagebutton).performClick();
		Intent scanner = Shadows.shadowOf(main).getNextStartedActivity();
		assertEquals(QrcodeScanActivity.class.getName(), scanner.getComponent().getClassName());
		// A successful result carries the decoded text under EXTRA_QR_CONTENT; the helper returns
		// whatever home starts next, or null.
		Shadows.shadowOf(main).receiveResult(scanner, Activity.RESULT_OK,
				new Intent().putExtra(QrCodeHelper.EXTRA_QR_CONTENT, content));
		return Shadows.shadowOf(main).getNextStartedActivity();
	}
}
