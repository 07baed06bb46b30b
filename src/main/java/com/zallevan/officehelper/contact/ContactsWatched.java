/*
 * Contract for a contacts cache that registers watchers and notifies them.
 */
package com.zallevan.officehelper.contact;

/**
 * 被监听的本地通讯录缓存：登记监听者，缓存重建后通知它们
 */
public interface ContactsWatched {

	void addWatcher(ContactsWatcher watcher);

	void notifyWatchersLocalContact();
}
