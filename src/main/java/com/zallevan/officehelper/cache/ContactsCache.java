/*
 * Memory cache in front of the local contacts database: single lookups, display names and the full
 * personal list are each read once from ContactDataUpdate and kept until cleared. A single lookup
 * falls back to a direct department query when the person lookup finds nothing. Names are keyed
 * per language, so switching language never returns a name cached for another. clearCache drops
 * everything; removeCacheByUserId drops one id's entries and the whole personal list.
 */
package com.zallevan.officehelper.cache;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ContactsCache
 * 企业通讯录联系人的内存缓存，未命中时从本地数据库（ContactDataUpdate）读取并缓存。
 * 通讯录更新后调用 clearCache，单个联系人变更后调用 removeCacheByUserId。
 */
public class ContactsCache {
    private static ContactsCache mContactsCache;

    /** 联系人，key 为 id；只缓存查到的联系人 */
    private final Map<String, Contacts> mContactsMap = new ConcurrentHashMap<String, Contacts>();
    /** 显示名，key 为 语言 + ":" + id */
    private final Map<String, String> mNameMap = new ConcurrentHashMap<String, String>();
    /** 全部个人联系人（不含已删除的） */
    private volatile List<Contacts> mAllPersonal;

    public static synchronized ContactsCache getInstance() {
        if (mContactsCache == null) {
            mContactsCache = new ContactsCache();
        }
        return mContactsCache;
    }

    /**
     * 按 id 取联系人（人员或部门）；空 id 或本地没有时返回 null。
     */
    public Contacts getContactsByUserId(String userId) {
        if (StringUtil.isBlank(userId)) {
            return null;
        }
        // A miss is not remembered, so an id found nowhere hits the database on every call.
        Contacts contacts = mContactsMap.get(userId);
        if (contacts == null) {
            contacts = ContactDataUpdate.getInstance().getContacts(userId);
            if (contacts == null) {
                contacts = getDept(userId);
            }
            if (contacts != null) {
                mContactsMap.put(userId, contacts);
            }
        }
        return contacts;
    }

    /** 部门行没有 jobType，ContactDataUpdate.getContacts 查不到，这里按 id 单独查部门 */
    private Contacts getDept(String deptId) {
        // Each call opens a readable database through a new DataBase helper; the cursor is closed
        // in finally even when mapping throws.
        SQLiteDatabase db = new DataBase(MyApplication.getContext()).getReadableDatabase();
        Cursor cursor = db.rawQuery("select * from " + DataBase.CONTECT_TABLE + " where id=? and type=?",
                new String[]{deptId, ContactDataUpdate.CONTACTS_TYPE_DEPT});
        try {
            if (cursor.moveToFirst()) {
                return ContentValueUtil.mapperData(Contacts.class, cursor);
            }
            return null;
        } finally {
            cursor.close();
        }
    }

    /**
     * 按 id 取当前语言下的名字（中文取 name，否则取 enName）；空 id 返回 null，本地没有时返回 ""。
     */
    public String getNameById(String userId) {
        if (StringUtil.isBlank(userId)) {
            return null;
        }
        // If the current language string is en, id 42 gives the key en:42, which is kept apart
        // from a zh:42 entry for the same id.
        String key = LanguageSetting.getCurrLangStr() + ":" + userId;
        String name = mNameMap.get(key);
        if (name == null) {
            name = ContactDataUpdate.getInstance().getNameById(userId);
            // Blank names are not cached, so such ids are looked up again each time.
            if (StringUtil.isNotBlank(name)) {
                mNameMap.put(key, name);
            }
        }
        return name;
    }

    /**
     * 全部个人联系人（不含已删除的），返回新列表，调用方可以修改。
     */
    public List<Contacts> getAllPersonal() {
        List<Contacts> all = mAllPersonal;
        if (all == null) {
            all = ContactDataUpdate.getInstance().getContactsPeoples();
            mAllPersonal = all;
        }
        return new ArrayList<Contacts>(all);
    }

    /** 清空全部缓存 */
    public void clearCache() {
        mContactsMap.clear();
        mNameMap.clear();
        mAllPersonal = null;
    }

    /** 删除一个联系人的缓存 */
    public void removeCacheByUserId(String userId) {
        if (StringUtil.isBlank(userId)) {
            return;
        }
        mContactsMap.remove(userId);
        // Name keys exist per language for the same id, so each key ending in ":" plus the id is
        // removed; ConcurrentHashMap allows removal while iterating its key set.
        for (String key : mNameMap.keySet()) {
            if (key.endsWith(":" + userId)) {
                mNameMap.remove(key);
            }
        }
        // The whole personal list is dropped because it may hold the changed contact.
        mAllPersonal = null;
    }
}
