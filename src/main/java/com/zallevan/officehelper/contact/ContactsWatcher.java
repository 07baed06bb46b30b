/*
 * Callback a watcher receives when the local phone contacts cache changes.
 */
package com.zallevan.officehelper.contact;

/**
 * 本地手机通讯录缓存变化的监听者
 */
public interface ContactsWatcher {

	void onLocalContactsCacheChange();
}
