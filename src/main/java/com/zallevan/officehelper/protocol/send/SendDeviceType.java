/*
 * Describes this client to the server. Client type and version are read from PlatformUtil and
 * AppUtil when each instance is constructed, and the product type is fixed at "HELPER". The
 * setters can override all three values.
 */
package com.zallevan.officehelper.protocol.send;

import com.zallevan.officehelper.util.AppUtil;
import com.zallevan.officehelper.util.PlatformUtil;

public class SendDeviceType {

	private String clientType = PlatformUtil.getClientInfo();
	private String appProdType = "HELPER";
	private String version = AppUtil.getCurrentVersion();

	public String getClientType() {
		return clientType;
	}

	public void setClientType(String clientType) {
		this.clientType = clientType;
	}

	public String getAppProdType() {
		return appProdType;
	}

	public void setAppProdType(String appProdType) {
		this.appProdType = appProdType;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
}
