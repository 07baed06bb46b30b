/*
 * Latest client version information added to the base status fields: a version string, a download
 * path, release notes and a force-update flag.
 */
package com.zallevan.officehelper.protocol.result;

/**
 * 移动客户端最新版本信息
 */
public class AppVersionInfo extends BaseResult {
	private String version; // 版本号
	private String url; // 下载地址(相对服务器地址)
	private String description; // 更新说明
	private boolean force; // 是否强制更新

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	/**
	 * A primitive boolean, so it reads as false when the server omits it.
	 */
	public boolean isForce() {
		return force;
	}

	public void setForce(boolean force) {
		this.force = force;
	}
}
