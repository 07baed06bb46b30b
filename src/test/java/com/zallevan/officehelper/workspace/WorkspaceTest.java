/*
 * Checks the workspace screens against the stub server: taking a seat from a scanned link, the
 * seat's time limits, my seat and checking out, switching the seat's devices, history, and the
 * refusals for a taken or unknown seat. Some tests sign in and drive the booking screen, which
 * reads the seat code from a link built by seatUrl; others book the seat directly over HTTP
 * through book, as another phone would, and start from the screens that show it. start builds each
 * screen with an explicit intent carrying the given extras. Outcomes are read from the views after
 * Wait, or from WorkspaceEndpoints.State in the store.
 */
package com.zallevan.officehelper.workspace;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.zallevan.officehelper.R;
import com.zallevan.officehelper.activity.workspace.CaptureActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceBookingActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceDeviceActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceDeviceDetailActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceHistoryActivity;
import com.zallevan.officehelper.stubserver.WorkspaceEndpoints;
import com.zallevan.officehelper.testsupport.OfficeServerRule;
import com.zallevan.officehelper.testsupport.Wait;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.util.Calendar;
import java.util.Map;
import java.util.TimeZone;

/** Taking a seat, my seat and checking out, my devices and energy, history; a taken seat is busy. */
@RunWith(RobolectricTestRunner.class)
public class WorkspaceTest {

	/**
	 * A seat code the stub store knows; the tests below find three devices on it.
	 */
	private static final String SEAT = "WS-3F-A01";

	/**
	 * Gives each test its own stub server and a reset app state.
	 */
	@Rule
	public OfficeServerRule rule = new OfficeServerRule();

	@Test
	public void takeSeatFromModuleScan() throws Exception {
		rule.signIn("zhangsan");
		// No extras: the module screen decides by itself between the scan layout and my seat.
		WorkSpaceActivity module = start(WorkSpaceActivity.class, null);
		Wait.until("scan layout", () -> module.findViewById(R.id.work_space_start_scan) != null);
		module.findViewById(R.id.work_space_start_scan).performClick();
		Intent scan = Shadows.shadowOf(module).getNextStartedActivity();
		assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
		// The module asks the scanner for type 1; without the extra getIntExtra gives 0 and the
		// check fails.
		assertEquals(1, scan.getIntExtra("type", 0));

		// the scanner hands the seat link to the booking screen (capture.CaptureActivity)
		WorkSpaceBookingActivity booking = start(WorkSpaceBookingActivity.class,
				new Intent().putExtra("workspaceUrl", seatUrl(SEAT)));
		TextView name = booking.findViewById(R.id.workspace_booking_select_value);
		Wait.until("seat name", () -> "3楼A区01号工位".equals(name.getText().toString()));
		// This option holds the seat for two hours, as the check at the end shows.
		booking.findViewById(R.id.workspace_select_2).performClick();
		booking.findViewById(R.id.workspace_confirm_select).performClick();
		Wait.until("booked", booking::isFinishing);

		// holder gives the booking of the seat that covers the given time.
		WorkspaceEndpoints.Booking held = state().holder(SEAT, System.currentTimeMillis());
		assertEquals("zhangsan", held.userId);
		// 120 minutes × 60000 ms = 7,200,000 ms between the booking's start and end.
		assertEquals(120 * 60000L, held.end - held.start);
	}

	@Test
	public void takeSeatUntilSixInTheEvening() throws Exception {
		// a zone where it is now ten in the morning, so the seat is held until 18:00 today
		TimeZone zone = TimeZone.getDefault();
		// The current UTC hour decides which whole-hour offset makes the local time 10 o'clock.
		int hour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		// Java's % keeps the sign, so +36 then % 24 then −12 gives an offset from −12 to +11: at
		// 03 UTC, (7 + 36) % 24 − 12 = +7 and 3 + 7 = 10; at 20 UTC, (−10 % 24 + 36) % 24 − 12 =
		// −10 and 20 − 10 = 10.
		TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", ((10 - hour) % 24 + 36) % 24 - 12)));
		try {
			// Signing in after the zone change means the screens see the new zone from the start.
			rule.signIn("zhangsan");
			WorkSpaceBookingActivity booking = start(WorkSpaceBookingActivity.class,
					new Intent().putExtra("workspaceUrl", seatUrl(SEAT)));
			TextView name = booking.findViewById(R.id.workspace_booking_select_value);
			Wait.until("seat name", () -> name.getText().length() > 0);
			// This option holds the seat until 18:00 today.
			booking.findViewById(R.id.workspace_select_1).performClick();
			booking.findViewById(R.id.workspace_confirm_select).performClick();
			Wait.until("booked", booking::isFinishing);

			// Calendar.getInstance uses the new default zone, so this is 18:00 today in that zone.
			Calendar six = Calendar.getInstance();
			six.set(Calendar.HOUR_OF_DAY, 18);
			six.set(Calendar.MINUTE, 0);
			six.set(Calendar.SECOND, 0);
			six.set(Calendar.MILLISECOND, 0);
			// The end may differ from 18:00 by up to a minute (60000 ms).
			assertEquals(six.getTimeInMillis(), state().holder(SEAT, System.currentTimeMillis()).end, 60000.0);
		} finally {
			// Restores the zone even on failure, since the default zone is shared with later
			// tests.
			TimeZone.setDefault(zone);
		}
	}

	@Test
	public void mySeatAndCheckOut() throws Exception {
		// The seat is held through the server before the screen starts, so the module opens on my
		// seat.
		book("zhangsan", SEAT);
		WorkSpaceActivity module = start(WorkSpaceActivity.class, null);
		Wait.until("my seat", () -> module.findViewById(R.id.workspace_select_name_value) != null);
		assertEquals("3楼A区01号工位", ((TextView) module.findViewById(R.id.workspace_select_name_value)).getText().toString());
		module.findViewById(R.id.workspace_logoff_button).performClick();
		// After checking out the module goes back to its scan layout.
		Wait.until("scan layout again", () -> module.findViewById(R.id.work_space_start_scan) != null);
		// heldBy gives null when the user holds no seat at that time.
		assertEquals(null, state().heldBy("zhangsan", System.currentTimeMillis()));
	}

	@Test
	public void switchMyDevicesAndSeeEnergy() throws Exception {
		book("zhangsan", SEAT);
		WorkSpaceActivity module = start(WorkSpaceActivity.class, null);
		Wait.until("my seat", () -> module.findViewById(R.id.work_space_select_my_phone) != null);
		module.findViewById(R.id.work_space_select_my_phone).performClick();
		// The devices screen starts only after a request answers; peek waits for it without taking
		// the intent, which the next line takes.
		Wait.until("devices screen", () -> Shadows.shadowOf(module).peekNextStartedActivity() != null);
		Intent next = Shadows.shadowOf(module).getNextStartedActivity();
		// The seat's device count arrives as a String extra.
		assertEquals("3", next.getStringExtra("deviceTotal"));

		WorkSpaceDeviceActivity devices = start(WorkSpaceDeviceActivity.class, next);
		ListView list = devices.findViewById(R.id.workspace_device_list);
		Wait.until("device rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		TextView power = devices.findViewById(R.id.workspace_device_power);
		// The energy figure shows once its request has answered; it reads 0.00 here.
		Wait.until("energy", () -> power.getText().toString().contains("0.00"));
		// Close all: every device on the seat must end up off in the store.
		devices.findViewById(R.id.workspace_device_close_layout).performClick();
		Wait.until("all switched off", () -> {
			for (WorkspaceEndpoints.Device d : state().seats.get(SEAT).devices) {
				if (!WorkspaceEndpoints.OFF.equals(d.state)) {
					return false;
				}
			}
			return true;
		});
	}

	@Test
	public void closeAllAfterSwitchingOneDeviceBackOn() throws Exception {
		book("zhangsan", SEAT);
		// Starts the devices screen directly, with the device count the module would pass.
		WorkSpaceDeviceActivity devices = start(WorkSpaceDeviceActivity.class, new Intent().putExtra("deviceTotal", "3"));
		ListView list = devices.findViewById(R.id.workspace_device_list);
		Wait.until("device rows", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
		// Switches the first device off, then back on, so close all then has to turn off a device
		// the screen itself turned on.
		switchRow(list, 0);
		Wait.until("first device shown off", () -> "0".equals(shown(list, 0)));
		switchRow(list, 0);
		Wait.until("first device shown on", () -> "1".equals(shown(list, 0)));
		devices.findViewById(R.id.workspace_device_close_layout).performClick();
		Wait.until("all shown off", () -> "0".equals(shown(list, 0)) && "0".equals(shown(list, 1)) && "0".equals(shown(list, 2)));
		for (WorkspaceEndpoints.Device d : state().seats.get(SEAT).devices) {
			// The device id is the failure message, so a failure names the device still on.
			assertEquals(d.deviceId, WorkspaceEndpoints.OFF, d.state);
		}
		// the first device's detail shows its network address
		list.performItemClick(null, 0, 0);
		WorkSpaceDeviceDetailActivity detail = start(WorkSpaceDeviceDetailActivity.class,
				Shadows.shadowOf(devices).getNextStartedActivity());
		assertEquals(state().seats.get(SEAT).devices.get(0).deviceIp,
				((TextView) detail.findViewById(R.id.work_space_detail_device_network_ip_value)).getText().toString());
	}

	@Test
	public void seatHistory() throws Exception {
		// History needs a finished booking, so the seat is taken and then given up directly
		// through the server.
		String token = book("zhangsan", SEAT);
		call("/helper/workStation/logoutWS?id=" + SEAT + "&token=" + token);
		WorkSpaceHistoryActivity history = start(WorkSpaceHistoryActivity.class, null);
		ListView list = history.findViewById(R.id.meeting_query_list_view);
		// One booking, taken and given up, makes one row.
		Wait.until("history row", () -> list.getAdapter().getCount() == 1);
	}

	@Test
	public void takenSeatIsBusyForOthers() throws Exception {
		// Another user holds the seat; signIn then overwrites the preferences, so the screen acts
		// as the seed user.
		book("lisi", SEAT);
		rule.signIn("zhangsan");
		WorkSpaceBookingActivity booking = start(WorkSpaceBookingActivity.class,
				new Intent().putExtra("workspaceUrl", seatUrl(SEAT)));
		TextView name = booking.findViewById(R.id.workspace_booking_select_value);
		Wait.until("seat name", () -> name.getText().length() > 0);
		booking.findViewById(R.id.workspace_select_3).performClick();
		booking.findViewById(R.id.workspace_confirm_select).performClick();
		// getLatestDialog is null until a dialog shows, and the message may be null, so both are
		// checked before the text.
		Wait.until("refused", () -> ShadowAlertDialog.getLatestDialog() != null
				&& Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage() != null
				&& Shadows.shadowOf((android.app.AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString().contains("已被占用"));
		// The refusal left the seat with its first holder.
		assertEquals("lisi", state().holder(SEAT, System.currentTimeMillis()).userId);
	}

	@Test
	public void unknownSeatCodeIsReported() throws Exception {
		rule.signIn("zhangsan");
		// A seat code the store does not know; the screen reports it with a toast.
		start(WorkSpaceBookingActivity.class, new Intent().putExtra("workspaceUrl", seatUrl("NO-SUCH")));
		Wait.until("toast", () -> "未找到该工位".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** Turns the row's switch as a user does. */
	private static void switchRow(ListView list, int row) {
		((CompoundButton) list.getAdapter().getView(row, null, list).findViewById(R.id.work_space_device_row_checkbox)).performClick();
	}

	/** The on (1) or off (0) state that the row shows. */
	private static String shown(ListView list, int row) {
		// The items are maps; the state is read under the key as they hold it, and a missing key
		// gives the text null.
		return String.valueOf(((Map<?, ?>) list.getAdapter().getItem(row)).get("ckeck"));
	}

	private WorkspaceEndpoints.State state() {
		// The stub server's workspace state: seats, their devices and bookings.
		return rule.store().area(WorkspaceEndpoints.State.class);
	}

	private String seatUrl(String sn) {
		// The code goes in the link's t parameter, as in a scanned seat link.
		return rule.server().getBaseUrl() + "/helper/seat/order?t=" + sn;
	}

	/** Signs the user in and takes the seat for two hours through the server, as another phone would. */
	private String book(String userId, String sn) throws Exception {
		// Signs in first, so the preferences belong to this user and the token is valid for the
		// booking.
		String token = rule.signIn(userId);
		// A result of "0" means the server took the booking; otherwise the test fails here, before
		// any screen starts.
		assertTrue(call("/helper/workStation/loginWS?stationNum=" + sn + "&duration=120&token=" + token).contains("\"result\":\"0\""));
		return token;
	}

	private String call(String path) throws Exception {
		// No token is added here, so callers put it in the path themselves; the \A delimiter reads
		// the whole body at once.
		try (InputStream in = new URL(rule.server().getBaseUrl() + path).openStream()) {
			return new java.util.Scanner(in, "UTF-8").useDelimiter("\\A").next();
		}
	}

	private static <T extends Activity> T start(Class<T> cls, Intent extras) {
		// An explicit intent for cls; extras, when given, are copied onto it, and null means none.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), cls);
		if (extras != null) {
			intent.putExtras(extras);
		}
		T activity = Robolectric.buildActivity(cls, intent).setup().get();
		// get() returns the screen that setup() ran.
		assertNotNull(activity);
		return activity;
	}
}
