/*
 * Response listing WiFiInterface entries under the field rows rather than data; the list may be
 * null when unset.
 */
package com.zallevan.officehelper.protocol.result;

import com.zallevan.officehelper.model.WiFiInterface;
import java.util.List;

/**
 * 局域网信息返回
 */
public class WiFiInterfaceResult extends BaseResult {
	private List<WiFiInterface> rows;

	public List<WiFiInterface> getRows() {
		return rows;
	}

	public void setRows(List<WiFiInterface> rows) {
		this.rows = rows;
	}
}
