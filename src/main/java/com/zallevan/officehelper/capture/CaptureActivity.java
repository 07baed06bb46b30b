/*
 * Handles decoded QR text from the inherited scanner screen. Text containing the seat-order path
 * opens WorkSpaceBookingActivity, with the full text in the workspaceUrl extra. Any other text
 * only shows a prompt. The booking screen's result code is passed back to this screen's caller,
 * and this screen then finishes.
 */
package com.zallevan.officehelper.capture;

import android.content.Intent;
import android.widget.Toast;

import com.lib.qrcode.QrcodeScanActivity;
import com.zallevan.officehelper.activity.workspace.WorkSpaceBookingActivity;

/**
 * 智能座位的扫码界面：用二维码扫描界面扫工位码（链接含 helper/seat/order），
 * 打开工位预订，预订成功后以 RESULT_OK 返回调用者。
 */
public class CaptureActivity extends QrcodeScanActivity {

	private static final String WORKSPACE_URL_RESOURCE = "helper/seat/order";
	/**
	 * Matched in onActivityResult, so only the booking screen's result closes this scanner.
	 */
	private static final int REQUEST_CODE_BOOKING = 1;

	@Override
	protected void onQrContent(String content) {
		if (content.contains(WORKSPACE_URL_RESOURCE)) {
			Intent intent = new Intent(this, WorkSpaceBookingActivity.class);
			intent.putExtra("workspaceUrl", content);
			startActivityForResult(intent, REQUEST_CODE_BOOKING);
		} else {
			Toast.makeText(this, "请扫描工位二维码", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CODE_BOOKING) {
			// 预订结果交回调用者（取消预订时返回 RESULT_CANCELED）
			setResult(resultCode);
			finish();
		}
	}
}
