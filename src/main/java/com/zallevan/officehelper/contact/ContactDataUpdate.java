/*
 * Keeps the app's company directory in the SQLite table contact_table and answers lookups against
 * it. It also keeps personal contacts in personal_contact_table and a sorted, letter-indexed list
 * of the phone's own contacts. A refresh goes from checkContactsVersion to
 * startDownloadContactsFile, which downloads and unzips the server files on a worker thread and
 * imports each one through getFromAssetsValues and saveDatasValues. It then posts saveFinish to
 * the shared handler, which fires the ContactsUpdated callback stored in mContactsUpdated. Query
 * methods map rows to Contacts, Node trees or maps, and static helpers choose among a contact's
 * three phone numbers. A single instance is reached through getInstance.
 */
package com.zallevan.officehelper.contact;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;

import com.pinyin4android.PinyinUtil;
import com.zallevan.officehelper.activity.contact.ContactsLists;
import com.zallevan.officehelper.activity.smartphone.NumberSelectType;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.cache.ContactsCache;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.PersonalContactData;
import com.zallevan.officehelper.protocol.result.CheckContactsVersionResult;
import com.zallevan.officehelper.protocol.result.ContactsResult;
import com.zallevan.officehelper.server.HttpRequest;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.setting.LanguageSetting;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.FileUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;
import com.zallevan.officehelper.util.ZipUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class ContactDataUpdate implements ContactsWatched {

    /**
     * Shared across all instances and created on first use by getContactsListCache. It holds the
     * sorted phone-contact list that getAllLocalContact returns.
     */
    private static ContactsListCache mContactsListCache;

    /**
     * Fills the cache on a background thread. The finish callback is posted to the handler, so
     * watchers are told about the new list on the handler's thread. The failure callback is left
     * empty.
     */
    public void initContactsListCache() {
        getContactsListCache().initCache(new ContactsListCache.OnInitContactsFinish() {
            @Override
            public void onInitFailed() {
            }

            @Override
            public void onInitFinish() {
                notifyWatchersLocalContact();
            }
        });
    }

    /**
     * Looks the number up through the platform PhoneLookup filter URI and returns the display name
     * of the first match. Returns null when nothing matches.
     */
    public String getLocalUerName(String ipphone) {
        String contactPerson = null;
        ContentResolver resolver = mContext.getContentResolver();
        Cursor phoneCursor = resolver.query(
                Uri.withAppendedPath(
                        ContactsContract.PhoneLookup.CONTENT_FILTER_URI, ipphone),
                new String[]{"_id", "number", "display_name", "type", "label"}, null,
                null, null);
        if (phoneCursor.getCount() == 0) {
            contactPerson = null;
        } else if (phoneCursor.getCount() > 0) {
            phoneCursor.moveToFirst();
            // Index 2 is display_name in the projection above, so reordering that array changes
            // which column is returned.
            int index = 2;
            contactPerson = phoneCursor.getString(index);
        }
        phoneCursor.close();
        return contactPerson;
    }

    /**
     * Reads the shared cache without loading it. The list reflects the last completed
     * initLocalLists run, so call initContactsListCache first.
     */
    public List<PersonalContactData> getAllLocalContact() {
        return getContactsListCache().getContactsLists().getLocalContacts();
    }

    /**
     * Lazily creates the one ContactsListCache, whose constructor is private and reachable only
     * from here.
     */
    private static ContactsListCache getContactsListCache() {
        if (mContactsListCache == null) {
            mContactsListCache = new ContactsListCache();
        }
        return mContactsListCache;
    }

    /**
     * Bound to the looper of the thread that initializes this class. Every completion callback in
     * this file (saveFinish, onInitFinish) is posted here, so it runs on that thread and not on
     * the worker threads.
     */
    private static Handler handler = new Handler(Looper.myLooper());

    /**
     * Listener set through setOnContactUpdatePushed. gotCtrlMsg notifies it after a pushed
     * directory change or photo change.
     */
    private ContactsUpdatedPushed mContactsUpdatedPushed;

    /**
     * Callback of the most recent download. startDownloadContactsFile overwrites it on each call,
     * and saveFinish and the failure paths of getContactsResult invoke it.
     */
    private ContactsUpdated mContactsUpdated;

    /**
     * Value of the type column for department rows, which getContactRow gives a childCount.
     */
    public static final String CONTACTS_TYPE_DEPT = "0";

    /**
     * Value of the type column for person rows. getContactRow counts these, and searchContacts and
     * getContactsPeoples filter on the same value.
     */
    public static final String CONTACTS_TYPE_PERSONAL = "1";

    /**
     * Goes through the version check, so the table is downloaded again only when the server
     * version differs or the table is empty.
     */
    public void updateContacts(ContactsUpdated contactsUpdated) {
        checkContactsVersion(contactsUpdated);
    }

    /**
     * Handles a response that carries the whole directory as one nested Contacts tree. Success
     * flattens and saves it on a new thread. Failure and error show a toast and still fire the
     * callback, so a waiting caller always resumes.
     */
    private RequestResult getContactsResult = new RequestResult() {

        @Override
        public void onSuccess(Object object) {
            Util.print("loginInitData", "got data from server:  " + Calendar.getInstance().getTimeInMillis());
            ContactsResult resultData = (ContactsResult) object;
            final Contacts contacts = resultData.getContacts();
            Util.print("loginInitData", "start save data:  " + Calendar.getInstance().getTimeInMillis());
            // Flattening and the database writes run off the calling thread. Only the completion
            // is posted back through the handler.
            Thread thread = new Thread() {

                @Override
                public void run() {
                    List<ContentValues> valueses = getContactsValues(contacts);
                    saveContacts(valueses);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            saveFinish();
                        }
                    });
                }
            };
            thread.start();
        }

        @Override
        public void onFailure(CharSequence failure) {
            Util.sendToast(mContext, failure);
            Util.print(failure);
            // Called even though nothing was saved, so the caller's update step finishes on
            // failure too.
            if (mContactsUpdated != null) {
                mContactsUpdated.updated();
            }
        }

        @Override
        public void OnErrorResult(CharSequence error) {
            Util.sendToast(mContext, error);
            Util.print(error);
            if (mContactsUpdated != null) {
                mContactsUpdated.updated();
            }
        }
    };

    /**
     * Final step of every update path. It logs the time and fires whichever callback
     * mContactsUpdated holds at that moment.
     */
    private void saveFinish() {
        Util.print("loginInitData", "save data finish:  " + Calendar.getInstance().getTimeInMillis());
        if (mContactsUpdated != null) {
            mContactsUpdated.updated();
        }
    }

    /**
     * Flattens the tree in post-order: getContactRow appends a node's row after all of its
     * descendants' rows.
     */
    private List<ContentValues> getContactsValues(Contacts contacts) {
        List<ContentValues> valuesList = new ArrayList<>();
        getContactRow(contacts, valuesList);
        return valuesList;
    }

    /**
     * Replaces the whole table in one transaction. If an exception occurs,
     * setTransactionSuccessful is skipped and endTransaction rolls back both the delete and the
     * inserts, so the old rows stay.
     */
    private void saveContacts(List<ContentValues> valuesList) {
        if (valuesList == null) {
            Util.print("contacts is null");
            return;
        } else {
            DataBase dataBase = new DataBase(this.mContext);
            SQLiteDatabase db = dataBase.getWritableDatabase();
            try {
                db.beginTransaction();
                clearContacts(db);
                for (ContentValues contentValues : valuesList) {
                    db.insert("contact_table", null, contentValues);
                }
                // SQLiteDatabase.insert returns -1 on a constraint failure instead of throwing, so
                // such rows are left out while the transaction still commits.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Util.print(e.toString());
            } finally {
                db.endTransaction();
            }
        }
    }

    /**
     * Recursively adds one row per node and returns the number of persons in the subtree. A person
     * returns its children's count plus one. A department stores its total in childCount and
     * returns it. Example: a department with two persons and a sub-department holding one person
     * gets childCount 3. The sub-department gets childCount 1.
     */
    private int getContactRow(Contacts contacts, List<ContentValues> valuesList) {
        ContentValues values = ContentValueUtil.getDataValues(contacts);
        List<Contacts> subContactsList = contacts.getContactsList();
        int count = 0;
        if (subContactsList != null) {
            for (Contacts con : subContactsList) {
                count += getContactRow(con, valuesList);
            }
        }
        // Drops the nested list entry so that only flat fields reach the insert.
        values.remove("contactsList");
        if (CONTACTS_TYPE_PERSONAL.equals(contacts.getType())) {
            count++;
        } else {
            values.put("childCount", count);
        }
        // Every row gets adType 1, the same value the file import writes.
        values.put("adType", 1);
        valuesList.add(values);
        return count;
    }

    /**
     * Deletes every row. Callers run it inside their own transaction, so a rollback restores the
     * rows.
     */
    protected void clearContacts(SQLiteDatabase db) {
        db.execSQL("delete from contact_table");
    }

    /**
     * Unlike getContactsWithoutDelete, this returns rows flagged isDelete. Each call opens its own
     * DataBase helper.
     */
    public Contacts getContacts(String contId) {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        return getContacts(contId, db);
    }

    public Contacts getContactsWithoutDelete(String contId) {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        return getContactsWithoutDelete(contId, db);
    }

    /**
     * Returns the first non-deleted row for the id, or null. A blank id matches the row whose id
     * is empty, and that branch has no jobType filter. A non-blank id also needs jobType=1.
     */
    private Contacts getContactsWithoutDelete(String contId, SQLiteDatabase db) {
        Contacts contacts = new Contacts();
        Cursor result;
        if (StringUtil.isBlank(contId)) {
            result = db.query("contact_table", new String[]{"*"}, "id='' and isDelete=0", null, null, null, null);
        } else {
            result = db.query("contact_table", new String[]{"*"}, "id = ? and isDelete=0 and jobType=1",
                    new String[]{contId}, null, null, null);
        }
        if (result.getCount() <= 0) {
            result.close();
            return null;
        }
        result.moveToFirst();
        contacts = ContentValueUtil.mapperData(Contacts.class,
                result);
        // Every mapped contact defaults to the mobile number. checkNumberType can later switch it
        // to another type.
        contacts.setSelectType(NumberSelectType.MOBILEPHONE);

        result.close();
        return contacts;
    }

    /**
     * Same lookup as getContactsWithoutDelete but without the isDelete filter, so deleted people
     * are still found. getContactsListByIds and getRecentlyContacts rely on this.
     */
    private Contacts getContacts(String contId, SQLiteDatabase db) {
        Contacts contacts = new Contacts();
        Cursor result;
        if (StringUtil.isBlank(contId)) {
            result = db.query("contact_table", new String[]{"*"}, "id='' and jobType=1", null, null, null, null);
        } else {
            result = db.query("contact_table", new String[]{"*"}, "id = ? and jobType=1",
                    new String[]{contId}, null, null, null);
        }
        if (result.getCount() <= 0) {
            result.close();
            return null;
        }
        result.moveToFirst();
        contacts = ContentValueUtil.mapperData(Contacts.class,
                result);
        contacts.setSelectType(NumberSelectType.MOBILEPHONE);

        result.close();
        return contacts;
    }

    /**
     * Opens a readable database and delegates. Returns null, not an empty list, when there are no
     * children.
     */
    public List<Contacts> getContactsListByPId(String pid) {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        return getContactsListByPId(pid, db);
    }

    /**
     * Children of one parent, excluding rows with an empty id and deleted rows. For a non-blank
     * pid, ordering by type desc puts persons ("1") before departments ("0"). A blank pid gets no
     * ordering.
     */
    private List<Contacts> getContactsListByPId(String pid, SQLiteDatabase db) {
        List<Contacts> contactsList = new ArrayList<Contacts>();
        Cursor result;
        if (StringUtil.isBlank(pid)) {
            result = db.query("contact_table", new String[]{"*"}, "pId='' and id<>'' and isDelete=0", null, null, null, null);
        } else {
            result = db.query("contact_table", new String[]{"*"}, "pId = ? and id<>'' and isDelete=0",
                    new String[]{pid}, null, null, "type desc");
        }
        if (result.getCount() <= 0) {
            result.close();
            return null;
        }
        result.moveToFirst();
        while (!result.isAfterLast()) {
            Contacts contacts = ContentValueUtil.mapperData(Contacts.class,
                    result);
            contacts.setSelectType(NumberSelectType.MOBILEPHONE);
            contactsList.add(contacts);
            result.moveToNext();
        }
        result.close();
        return contactsList;
    }

    /**
     * Builds the whole subtree under pid in one read transaction, so every level is read from the
     * same snapshot. A null pid is normalized to empty, which selects top-level rows.
     */
    public List<Node> getTreeChildNodes(String pid) {
        if (StringUtil.isBlank(pid)) {
            pid = "";
        }
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        db.beginTransaction();
        List<Node> nodeList = getNodes(pid, db);
        db.setTransactionSuccessful();
        db.endTransaction();
        return nodeList;
    }

    /**
     * Depth-first recursion. A node without children gets a null child list, because
     * getContactsListByPId returns null there, and this method returns null in turn.
     */
    private List<Node> getNodes(String pid, SQLiteDatabase db) {
        List<Node> nodeList = new ArrayList<>();
        List<Contacts> contactsList = getContactsListByPId(pid, db);
        if (contactsList == null) {
            return null;
        }
        for (Contacts contacts : contactsList) {
            Node node = contactToNode(contacts);
            String id = contacts.getId();
            List<Node> childNodeList = getNodes(id, db);
            node.setChild(childNodeList);
            nodeList.add(node);
        }
        return nodeList;
    }

    /**
     * Returns null when the id has no non-deleted row, because contactToNode passes null through.
     */
    public Node getNodesById(String id) {
        Util.print("get contact node by id: " + id);
        Contacts contacts = getContactsWithoutDelete(id);
        return contactToNode(contacts);
    }

    /**
     * One level only: the nodes returned have no child list filled in, unlike getTreeChildNodes.
     */
    public List<Node> getChildNodesById(String pid) {
        Util.print("get contact node by pid: " + pid);
        List<Contacts> contactsList = getContactsListByPId(pid);
        if (contactsList == null) {
            return null;
        }
        List<Node> nodes = new ArrayList<>();
        for (Contacts contacts : contactsList) {
            Node node = contactToNode(contacts);
            nodes.add(node);
        }
        return nodes;
    }

    /**
     * Copies the fields the tree view shows and keeps the source Contacts on the node for later
     * use.
     */
    private Node contactToNode(Contacts contacts) {
        if (contacts == null) {
            return null;
        }
        Node node = new Node();
        node.setName(contacts.getName());
        node.setId(contacts.getId());
        node.setJob(contacts.getJob());
        node.setPhone(contacts.getIpPhone());
        node.setImage(contacts.getPhotoUrl());
        node.setType(contacts.getType());
        node.setChildCount(contacts.getChildCount());
        node.setContacts(contacts);
        return node;
    }

    /**
     * Ranks people by message count with the current user. First come up to limit senders, then up
     * to limit recipients not already present, so at most 2*limit ids. Ids without a jobType=1 row
     * are dropped by getContactsListByIds. Any exception yields null.
     */
    public List<Contacts> getCommenContacts(int limit) {
        List<String> ids = new ArrayList<>();
        try {
            DataBase dataBase = new DataBase(this.mContext);
            SQLiteDatabase db = dataBase.getReadableDatabase();
            String userId = PrefName.getCurrUserId();
            Cursor result = db.rawQuery("select count(*) as count,senderId from message_table where ownerId = ? and senderId <> ? and senderId <> \"system\" group by senderId order by count DESC limit ?",
                    new String[]{userId, userId,
                    ((Integer) limit).toString()});
            if (result.getCount() > 0) {
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    String id = result.getString(1);
                    ids.add(id);
                    result.moveToNext();
                }
            }
            result.close();
            Cursor resultSend = db.rawQuery("select count(*) as count,recipients from message_table where ownerId = ? and recipients <> ? and senderId <> \"system\" group by recipients order by count DESC limit ?",
                    new String[]{userId, userId,
                    ((Integer) limit).toString()});
            if (resultSend.getCount() > 0) {
                resultSend.moveToFirst();
                while (!resultSend.isAfterLast()) {
                    String id = resultSend.getString(1);
                    // Skips recipients already gathered as senders, so sender ranking wins the
                    // order.
                    if (!ids.contains(id)) {
                        ids.add(id);
                    }
                    resultSend.moveToNext();
                }
            }
            resultSend.close();
            return getContactsListByIds(ids);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Appends each favMsgContacts entry whose id is not in contactsList, keeping the incoming
     * order. Example: [a,b] merged with [b,c] gives [a,b,c]. The check is made against the
     * original list only, so two equal ids inside favMsgContacts are both added.
     */
    protected void mergCommContact(List<Contacts> contactsList, List<Contacts> favMsgContacts) {
        List<Contacts> tempToAdd = new ArrayList<>();
        if (favMsgContacts != null) {
            for (Contacts cont : favMsgContacts) {
                boolean exists = false;
                for (Contacts cont2 : contactsList) {
                    if (cont.getId().equals(cont2.getId())) {
                        exists = true;
                        break;
                    }
                }
                if (!exists) {
                    tempToAdd.add(cont);
                }
            }
        }
        contactsList.addAll(tempToAdd);
    }

    /**
     * Returns contacts in the order of ids and silently drops unknown ids. A null list gives null
     * and an empty list gives an empty list. Running all lookups in one transaction makes them
     * read one snapshot.
     */
    public List<Contacts> getContactsListByIds(List<String> ids) {
        if (ids == null) {
            return null;
        }
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        List<Contacts> contactsList;
        contactsList = new ArrayList<Contacts>();
        db.beginTransaction();
        for (String id : ids) {
            Contacts contacts = getContacts(id, db);
            if (contacts != null) {
                contactsList.add(contacts);
            }
        }
        db.setTransactionSuccessful();
        db.endTransaction();
        return contactsList;
    }

    /**
     * Splits on ';' or ','. For example "u1;u2,u3" becomes [u1,u2,u3]. An empty token goes to
     * getContacts as a blank id.
     */
    public List<Contacts> getContactsListByIds(String idsStr) {
        if (StringUtil.isBlank(idsStr)) {
            return null;
        }
        String[] ids = idsStr.split("[;,]");
        List<String> idList = new ArrayList<>();
        for (String id : ids) {
            idList.add(id);
        }
        return getContactsListByIds(idList);
    }

    /**
     * Returns the photoUrl of the first row with that id, whatever its type or isDelete flag.
     * Returns null when the id is blank or not found.
     */
    public String getUserImageUrl(String userId) {
        String imageUrl = null;
        if (StringUtil.isBlank(userId)) {
            return null;
        }
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        String sql = "select photoUrl from contact_table where id=?";
        Cursor result = db.rawQuery(sql, new String[]{StringUtil.null2blank(userId)});
        if (result.getCount() > 0) {
            result.moveToFirst();
            imageUrl = result.getString(result.getColumnIndex("photoUrl"));
        }
        result.close();
        return imageUrl;
    }

    /**
     * Picks name or enName by the current language. Returns null for a blank id and a fresh empty
     * string when no row matches.
     */
    public String getNameById(String userId) {
        if (StringUtil.isBlank(userId)) {
            return null;
        }
        String name = new String();
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        String sql = "select * from contact_table where id=?";
        Cursor result = db.rawQuery(sql, new String[]{userId});
        if (result.getCount() > 0) {
            result.moveToFirst();
            if (LanguageSetting.isCurrentChinese()) {
                name = result.getString(result.getColumnIndex("name"));
            } else {
                name = result.getString(result.getColumnIndex("enName"));
            }
        }
        result.close();
        return name;
    }

    /**
     * Null-safe wrapper that reads dept and job from the contact.
     */
    public static CharSequence getJobStr(Contacts cont) {
        if (cont == null) {
            return null;
        }
        String dept = cont.getDept();
        String job = cont.getJob();
        return getJobStr(dept, job);
    }

    /**
     * Splits dept on '=', ',' or '-' and keeps the tokens at odd positions, from last to first,
     * each trimmed and followed by a space, then appends job. Example: dept "a=X,b=Y" gives tokens
     * [a,X,b,Y], so the result is "Y X " plus job.
     */
    public static CharSequence getJobStr(String dept, String job) {
        if (dept == null || job == null) {
            return null;
        }
        String regex = "[=,-]";
        String[] str = dept.split(regex);
        StringBuilder jobStrBuilder = new StringBuilder();
        for (int i = str.length - 1; i >= 0; i--) {
            if (i % 2 == 1 && StringUtil.isNotBlank(str[i])) {
                jobStrBuilder.append(str[i].trim()).append(" ");
            }
        }
        jobStrBuilder.append(job);
        return jobStrBuilder.toString();
    }

    /**
     * Reads every personal contact. Unlike the directory queries, it returns an empty list rather
     * than null when the table is empty.
     */
    public List<Contacts> getPersonalContactsList() {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        List<Contacts> contactsList;
        contactsList = new ArrayList<Contacts>();
        Cursor result = db.query("personal_contact_table", new String[]{"*"}, null, null, null, null, null);
        if (result.getCount() <= 0) {
            result.close();
            return contactsList;
        }
        result.moveToFirst();
        while (!result.isAfterLast()) {
            Contacts contacts = ContentValueUtil.mapperData(Contacts.class, result);
            contacts.setSelectType(NumberSelectType.MOBILEPHONE);
            Util.print(contacts.getName());
            contactsList.add(contacts);
            result.moveToNext();
        }
        result.close();
        return contactsList;
    }

    /**
     * Inserts all given contacts in one transaction and skips those already stored with the same
     * name and mobile number. An earlier insert is visible inside the transaction, so a duplicate
     * within the same list is skipped too.
     */
    public void savePerContacts(List<Contacts> perContacts) {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        db.beginTransaction();
        ContentValues values = new ContentValues();
        for (Contacts contacts : perContacts) {
            if (isPersoanlImported(db, contacts)) {
                continue;
            }
            values = ContentValueUtil.getDataValues(contacts);
            db.insert("personal_contact_table", null, values);
        }
        db.setTransactionSuccessful();
        db.endTransaction();
    }

    /**
     * Null name or mobile number is compared as blank, so matching happens on the null2blank form
     * of both fields.
     */
    private boolean isPersoanlImported(SQLiteDatabase db, Contacts contacts) {
        Cursor result = db.query("personal_contact_table", new String[]{"*"}, "name = ? and mobileNumber = ?",
                new String[]{StringUtil.null2blank(contacts.getName()),
                        StringUtil.null2blank(contacts.getMobileNumber())}, null, null, null);
        boolean flag = false;
        if (result.getCount() > 0) {
            flag = true;
        }
        result.close();
        return flag;
    }

    /**
     * Splits on ';' only, unlike getContactsListByIds. Each id is replaced by its name when one is
     * found and kept as is otherwise. Example: "u1;u2" with only u1 named NameA gives "NameA; u2".
     */
    public String getNamesByIds(String idsStr) {
        if (StringUtil.isBlank(idsStr)) {
            return null;
        }
        StringBuffer sb = new StringBuffer();
        String[] ids = idsStr.split(";");
        for (String id : ids) {
            String name = getNameById(id);
            if (!StringUtil.isBlank(name)) {
                id = name;
            }
            sb.append(id).append("; ");
        }
        // Cuts the trailing "; " added after the last entry.
        return sb.toString().substring(0, sb.length() - 2);
    }

    /**
     * Removes rows by personalId, so the contact must carry the id given when it was stored.
     */
    public void deletePersonalContact(Contacts delete) {
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        db.delete("personal_contact_table", "personalId = ?", new String[]{delete.getPersonalId()});
    }

    /**
     * Writes to every row with that id. Nothing is returned, so a missing id is not reported.
     */
    public void updateFocus(String focus, String id) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        String sql = "update contact_table set focus=? where id=?";
        db.execSQL(sql, new Object[]{focus, id});
    }

    /**
     * Substring search over six columns among non-deleted persons with jobType 1. The criteria is
     * wrapped as %criteria% and bound, so a '%' or '_' it contains acts as a LIKE wildcard.
     * Example: "13" matches any ipPhone, mobile, home phone, pinyin, name or job containing 13.
     * The result is sorted by ContactsSearchComparator.
     */
    public List<Contacts> searchContacts(String criteria) {
        List<Contacts> contactsList = new ArrayList<>();
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        String like = "%";
        // Exactly six bind values, one for each '?' in the query below. Adding a column to the
        // query needs a matching bind value.
        String criterias[] = new String[6];
        for (int i = 0; i < criterias.length; i++) {
            criterias[i] = like + criteria + like;
        }
        if (db != null) {
            String sql = "select * from contact_table where type=\"1\" and jobType=1 and isDelete=0 and (ipPhone like ? or mobileNumber like ? "
                    + "or homePhone like ? or pinyin like ? or ";
            // The language decides whether the last two placeholders search name and job or enName
            // and enJob.
            if (LanguageSetting.isCurrentChinese()) {
                sql += "name like ? or job like ?)";
            } else {
                sql += "enName like ? or enJob like ?)";
            }
            Cursor cursor = db.rawQuery(sql, criterias);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Contacts contacts = ContentValueUtil.mapperData(Contacts.class, cursor);
                    contacts.setSelectType(NumberSelectType.MOBILEPHONE);
                    contactsList.add(contacts);
                    cursor.moveToNext();
                }
            }
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }


        // For this one fixed search term, the row with id bossuser is appended through
        // getContacts, which ignores isDelete.
        if ("老板".equals(criteria)) {
            Contacts laoban = getContacts("bossuser");
            if (laoban != null) {
                contactsList.add(laoban);
            }
        }
        return sortContacts(contactsList, criteria);
    }

    private List<Contacts> sortContacts(List<Contacts> contactsList, String criteria) {
        ContactsSearchComparator comparator = new ContactsSearchComparator(criteria);
        Collections.sort(contactsList, comparator);
        return contactsList;
    }

    public void updateFavorite(Contacts contact) {
    }

    /**
     * A Boolean bind argument is stored as 1 or 0, which is the value isFavorite compares against.
     */
    public void updateFavorite(boolean isFavorite, String id) {
        if (StringUtil.isNotBlank(id)) {
            SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
            String sql = "update contact_table set favorite=? where id=?";
            db.execSQL(sql, new Object[]{isFavorite, id});
        }
    }

    /**
     * Reads the favorite column of the first row with that id. A blank id, a missing row or any
     * value other than 1 gives false.
     */
    public boolean isFavorite(String id) {
        if (StringUtil.isBlank(id)) {
            return false;
        }
        boolean isFav = false;
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        if (db != null) {
            Cursor result = db.query("contact_table", new String[]{"*"}, "id = ?",
                    new String[]{id}, null, null, null);
            if (result.getCount() != 0) {
                result.moveToFirst();
                int status = (result.getInt(result.getColumnIndex("favorite")));
                result.close();
                return status == 1;
            }
            result.close();
        }
        return isFav;
    }

    /**
     * Every row with favorite=1, whether deleted or not, each defaulting to the mobile number.
     */
    private List<Contacts> getFavoriteFromContacts() {
        List<Contacts> contactsList = new ArrayList<>();
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from contact_table where favorite=1", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    Contacts contacts = ContentValueUtil.mapperData(Contacts.class, cursor);
                    contacts.setSelectType(NumberSelectType.MOBILEPHONE);
                    contactsList.add(contacts);
                    cursor.moveToNext();
                }
            }
            cursor.close();
        }
        return contactsList;
    }

    /**
     * 是否是常用联系人
     */
    public boolean isMsgFavorite(String id) {
        // Each call runs both message-count queries again with a cap of MAX_FAVORITE_COUNT, so a
        // contact counts as frequent when it is among those top senders or recipients.
        boolean isFav = false;
        if (id != null) {
            List<Contacts> contactsList = getCommenContacts(MAX_FAVORITE_COUNT);
            if (contactsList == null) {
                return isFav;
            }
            for (Contacts cont : contactsList) {
                if (id.equals(cont.getId())) {
                    isFav = true;
                    break;
                }
            }
        }
        return isFav;
    }

    /**
     * Counts all rows, departments and deleted ones included. COUNT(*) always yields one row, so
     * the normal result is that count.
     */
    public int getContactsCount() {
        final DataBase dataBase = new DataBase(mContext);
        final SQLiteDatabase db = dataBase.getReadableDatabase();
        Cursor cur = db.rawQuery("SELECT COUNT(*) FROM contact_table", null);
        if (cur.getCount() > 0) {
            int count = 0;
            if (cur.moveToFirst()) {
                count = cur.getInt(0);
            }
            cur.close();
            return count;
        } else {
            cur.close();
        }
        return -1;
    }

    /**
     * Asks the server for its current directory version. A download starts when that differs from
     * the stored version or the table is empty. Otherwise the callback fires at once. On failure
     * or error a download starts with version 0, so a successful import then stores 0 and the next
     * check differs unless the server also reports 0.
     */
    public void checkContactsVersion(final ContactsUpdated updated) {
        HttpProtocolService.sendProtocol(PrefName.getServerUrl() + "/helper/contacts/getLatestContactsVersion",
                null, "GET", ProtocolType.CHECKCONTACTVERSION, new RequestResult() {

                    @Override
                    public ProtocolType getType() {
                        return super.getType();
                    }

                    @Override
                    public void onSuccess(Object object) {
                        super.onSuccess(object);
                        CheckContactsVersionResult result = (CheckContactsVersionResult) object;
                        if (result != null) {
                            long v = PrefName.getContactsLastUpdateTime();
                            if (result.getData() != v
                                    || ContactDataUpdate.getInstance().getContactsCount() <= 0) {
                                startDownloadContactsFile(updated, result.getData());
                            } else {
                                Util.print("contacts no need update: " + result.getData());
                                if (updated != null) {
                                    updated.updated();
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(CharSequence failure) {
                        super.onFailure(failure);
                        startDownloadContactsFile(updated, 0);
                    }

                    @Override
                    public void OnErrorResult(CharSequence error) {
                        super.OnErrorResult(error);
                        startDownloadContactsFile(updated, 0);
                    }
                });

    }

    /**
     * Stores the callback for saveFinish, then on a new thread downloads the zip for the current
     * token and language, unpacks it and imports every extracted file. saveFinish is posted even
     * when an exception is thrown, so the caller is always called back.
     */
    private void startDownloadContactsFile(final ContactsUpdated updated, final long lastUpdate) {
        mContactsUpdated = updated;
        new Thread(new Runnable() {
            @Override
            public void run() {
                long T1 = System.currentTimeMillis();
                List<ContentValues> valuesList = new ArrayList<>();
                try {
                    String lang = LanguageSetting.getCurrLangStr();
                    Util.print("开始下载通讯录zip文件");
                    String zipfilePath = HttpRequest
                            .downFile(PrefName.getServerUrl() + "/helper/contacts/getCacheFile?token="
                                    + PrefName.getToken() + "&lang=" + lang);
                    Util.print("下载通讯录zip文件完成");
                    // Clears the extraction folder first, so files left from an earlier download
                    // are not imported again.
                    File file = new File(FileUtil.getCacheFilePath() + "/contact/");
                    FileUtil.deleteDir(file);
                    ZipUtils.upZipFile(new File(zipfilePath), file.getPath());
                    // flag means "clear the table on the next save". For a file that fails to
                    // parse, saveDatasValues gets null, its loop throws inside its own try, and
                    // the transaction rolls back with any clear. flag then stays true, so the next
                    // file that parses does the clear.
                    boolean flag = true;
                    boolean imported = true;
                    Util.print("通讯录写入本地数据库");
                    // The first file that is read clears contact_table and later files append to it.
                    // Each file is saved in its own transaction, so a failure on a later file
                    // leaves earlier files' rows in place. Files are processed in listFiles()
                    // order, which the platform does not guarantee.
                    for (File xlsx : file.listFiles()) {
                        List<ContentValues> valuesxlsx = getFromAssetsValues(xlsx);
                        saveDatasValues(valuesxlsx, flag);
                        if (valuesxlsx == null) {
                            imported = false;
                        } else {
                            flag = false;
                        }
                    }
                    Util.print("通讯录本地数据库写入完成");
                    // getFromAssetsValues and saveDatasValues catch their own exceptions. The
                    // version is stored only when every file was read.
                    if (imported) {
                        PrefName.saveContactsLastUpdateTime(lastUpdate);
                    }
                    // The in-memory ContactsCache is cleared after the import so later lookups see
                    // the new table.
                    ContactsCache.getInstance().clearCache();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                long T2 = System.currentTimeMillis();
                long cc = (T2 - T1);
                Util.print("runing time:" + cc);
                Util.print("runing time object:  " + valuesList.size());
                // Returns to the handler thread, where saveFinish fires the stored callback.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        saveFinish();
                    }
                });
            }
        }).start();
    }

    /**
     * Set only by the private constructor, which the holder calls with the application context.
     */
    private Context mContext;

    /**
     * Private, so the holder's INSTANCE is the only object. Its context outlives any one screen.
     */
    private ContactDataUpdate(Context context) {
        super();
        this.mContext = context;
    }

    /**
     * Parses one UTF-8 file of semicolon-separated lines into rows. A name containing "department"
     * selects the department layout: id, name, optional pId, optional enName, childCount.
     * Otherwise the person layout is id, name, photoUrl, ipPhone, mobile, home phone, email, job,
     * parent, then optional fields. Any uncaught exception makes the whole file return null.
     */
    public List<ContentValues> getFromAssetsValues(File xlsx) {
        FileInputStream f = null;
        try {
            f = new FileInputStream(xlsx);
            InputStreamReader inputreader = new InputStreamReader(f, "utf8");
            BufferedReader bufReader = new BufferedReader(inputreader);
            String line = "";
            List<ContentValues> valuesList = null;
            boolean isdepartment = false;
            if (xlsx.getName().contains("department")) {
                isdepartment = true;
            }
            valuesList = new ArrayList<>();
            String enName = "";
            String enJob = "";
            String isDelete = "0";
            String isAdmin = "0";
            String jobType = "";
            while ((line = bufReader.readLine()) != null) {
                ContentValues values = new ContentValues();
                // The -1 limit keeps trailing empty fields. For example "a;b;;" gives four fields,
                // not two, so blank optional columns still count toward the length checks.
                String[] strs = line.split(";", -1);
                if (isdepartment) {
                    try {
                        // Field 3 is optional for departments. If it is missing, the exception is
                        // swallowed and the line is still stored.
                        enName = strs[3];
                    } catch (Exception e) {
                    }
                    values.put("id", strs[0]);
                    if (strs.length > 2) {
                        values.put("pId", strs[2]);
                    }
                    values.put("name", strs[1]);
                    values.put("type", "0");
                    values.put("selected", "0");
                    values.put("focus", "0");
                    // Field 4 is required. A department line with fewer than five fields throws
                    // here, which is caught by the outer catch, so the whole file returns null.
                    values.put("childCount", strs[4]);
                    values.put("adType", "1");
                    values.put("enName", enName);
                } else {
                    // Fields 9 to 13 are optional and are read in order; the first missing one
                    // stops the rest. A line that lacks them gets the defaults set here.
                    jobType = "";
                    isAdmin = "0";
                    isDelete = "0";
                    enName = "";
                    enJob = "";
                    try {
                        jobType = strs[9];
                        isAdmin = strs[10];
                        isDelete = strs[11];
                        enName = strs[12];
                        enJob = strs[13];
                    } catch (Exception e) {
                    }
                    // A person line with fewer than nine fields is skipped instead of failing the
                    // file. The optional reads above cannot fail the file either.
                    if (strs.length < 9) {
                        continue;
                    }
                    values.put("id", strs[0]);
                    // Field 8 fills both pId and dept. getJobStr later splits that same dept text,
                    // and queryDatas matches pId by suffix.
                    values.put("pId", strs[8]);
                    values.put("ipPhone", strs[3]);
                    values.put("mobileNumber", strs[4]);
                    values.put("email", strs[6]);
                    values.put("name", strs[1]);
                    values.put("job", strs[7]);
                    values.put("dept", strs[8]);
                    values.put("photoUrl", strs[2]);
                    values.put("type", "1");
                    values.put("selected", "0");
                    values.put("homePhone", strs[5]);
                    values.put("focus", "0");
                    values.put("childCount", "0");
                    values.put("adType", "1");
                    values.put("jobType", jobType);
                    values.put("isAdmin", isAdmin);
                    values.put("isDelete", isDelete);
                    values.put("enName", enName);
                    values.put("enJob", enJob);
                    // Stored so that searchContacts can match names typed as pinyin.
                    values.put("pinyin", PinyinUtil.toPinyin(mContext, strs[1]));
                }
                valuesList.add(values);
            }
            return valuesList;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            if (f != null) {
                try {
                    f.close();
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Saves one file in one transaction. isClear wipes the table first, inside the same
     * transaction, so an exception rolls back both the wipe and the inserts.
     */
    public void saveDatasValues(List<ContentValues> datas, boolean isClear) {
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase db = dataBase.getWritableDatabase();
        try {
            db.beginTransaction();
            if (isClear) {
                clearContacts(db);
            }
            for (ContentValues contentValues : datas) {
                db.insert("contact_table", null, contentValues);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Util.print(e.toString());
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Counts non-deleted persons. With a parent id, pId LIKE '%'+parentId matches any pId ending
     * in it. For example "12" matches pId "12" and "312". Without one, all persons are counted. An
     * SQLiteException gives -1.
     */
    public int queryDatas(String parentId) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        Cursor result = null;
        try {
            String sql = null;
            if (StringUtil.isNotBlank(parentId)) {
                String like = "%";
                sql = "select count(*) as idCount from contact_table where type='1' "
                        + " and pId like ? and isDelete=0";
                result = db.rawQuery(sql, new String[]{like + parentId});
            } else {
                sql = "select count(*) as idCount from contact_table where type='1' and isDelete=0";
                result = db.rawQuery(sql, null);
            }
            int count = 0;
            result.moveToFirst();
            if (result.getCount() > 0) {
                count = result.getInt(0);
            }
            return count;
        } catch (SQLiteException e) {
            e.printStackTrace();
            return -1;
        } finally {
            if (result != null) {
                result.close();
            }
        }
    }

    /**
     * Only the stored photo URL changes. gotCtrlMsg clears the matching cache entry afterwards.
     */
    public void updateWebUrl(String url, String id) {
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        String sql = "update contact_table set photoUrl=? where id=?";
        db.execSQL(sql, new Object[]{url, id});
    }

    /**
     * Lists non-blank numbers in the order mobile, home, IP phone. That is the same order
     * getValidNumberTypes uses, so index i of both arrays refers to the same number. A null
     * contact gives null here but an empty array there.
     */
    public static String[] getValidNumbers(Contacts contact) {
        if (contact == null) {
            return null;
        }
        List<String> numbers = new ArrayList<>();
        if (StringUtil.isNotBlank(contact.getMobileNumber())) {
            numbers.add(contact.getMobileNumber());
        }
        if (StringUtil.isNotBlank(contact.getHomePhone())) {
            numbers.add(contact.getHomePhone());
        }
        if (StringUtil.isNotBlank(contact.getIpPhone())) {
            numbers.add(contact.getIpPhone());
        }
        return numbers.toArray(new String[0]);
    }

    /**
     * A null contact, or one without numbers, gives an empty array, which hasNumber relies on.
     */
    public static Integer[] getValidNumberTypes(Contacts contact) {
        List<Integer> numbers = new ArrayList<>();
        if (contact != null) {
            if (StringUtil.isNotBlank(contact.getMobileNumber())) {
                numbers.add(NumberSelectType.MOBILEPHONE);
            }
            if (StringUtil.isNotBlank(contact.getHomePhone())) {
                numbers.add(NumberSelectType.HOMEPHONE);
            }
            if (StringUtil.isNotBlank(contact.getIpPhone())) {
                numbers.add(NumberSelectType.IPPHONE);
            }
        }
        return numbers.toArray(new Integer[0]);
    }

    /**
     * @param type 0 网络电话 1 手机 2 座机
     */
    public static String getNumberByType(Contacts contacts, int type) {
        // Unknown types fall back to the mobile number.
        String number;
        switch (type) {
            case NumberSelectType.IPPHONE:// 网络电话
                number = contacts.getIpPhone();
                break;
            case NumberSelectType.MOBILEPHONE:// 手机
                number = contacts.getMobileNumber();
                break;
            case NumberSelectType.HOMEPHONE:// 座机
                number = contacts.getHomePhone();
                break;
            default:
                number = contacts.getMobileNumber();
                break;
        }
        return number;
    }

    /**
     * Keeps type when that number is non-blank. Otherwise it tries mobile, then home, then IP
     * phone. Example: a request for IP phone with blank IP and mobile but a home number returns
     * HOMEPHONE. With no number at all the requested type comes back unchanged. An unknown type is
     * kept when the mobile number is set, because getNumberByType falls back to mobile.
     */
    public static int checkNumberType(Contacts contacts, int type) {
        // type == 1 手机
        if (!isValidNumbertype(contacts, type)) {
            if (isValidNumbertype(contacts, NumberSelectType.MOBILEPHONE)) {
                type = NumberSelectType.MOBILEPHONE;
            } else if (isValidNumbertype(contacts, NumberSelectType.HOMEPHONE)) {
                type = NumberSelectType.HOMEPHONE;
            } else if (isValidNumbertype(contacts, NumberSelectType.IPPHONE)) {
                type = NumberSelectType.IPPHONE;
            }
        }
        return type;
    }

    /**
     * A number is valid when it is non-blank according to StringUtil.isBlank.
     */
    private static boolean isValidNumbertype(Contacts contacts, int type) {
        return !StringUtil.isBlank(getNumberByType(contacts, type));
    }

    /**
     * True when at least one of the three numbers is non-blank. A null contact gives false.
     */
    public static boolean hasNumber(Contacts contacts) {
        Integer[] types = getValidNumberTypes(contacts);
        if (types.length != 0) {
            return true;
        } else {
            return false;
        }
    }

    public List<Map<String, String>> getRecentlyContacts() {
        // Each map has the keys userId, userName, icon and an empty group. An exception is caught
        // and the rows gathered so far are returned.
        SQLiteDatabase db = new DataBase(mContext).getWritableDatabase();
        List<Map<String, String>> datas = new ArrayList<Map<String, String>>();
        Cursor result = null;
        Map<String, String> tempMap;
        String sql = null;
        try {
            // Collects type-10 messages sent by the current user, one per groupId, and looks up
            // each groupId as a contact id. A groupId with no jobType=1 contact is skipped.
            sql = "Select senderName,groupId From message_table"
                    + " where type=10 and  senderId=? and "
                    + "ownerId=? group by groupId";
            result = db.rawQuery(sql, new String[]{PrefName.getCurrUserId(), PrefName.getCurrUserId()});
            if (result.getCount() > 0) {
                result.moveToFirst();
                while (!result.isAfterLast()) {
                    tempMap = new HashMap<>();
                    String userId = result.getString(result.getColumnIndex("groupId"));
                    // getContacts requires jobType=1 but accepts deleted rows, so deleted people
                    // can still appear here.
                    Contacts contacts = ContactDataUpdate.getInstance().getContacts(userId);
                    if (contacts == null) {
                        result.moveToNext();
                        continue;
                    }
                    tempMap.put("userId", userId);
                    tempMap.put("userName", contacts.getName());
                    tempMap.put("icon", contacts.getPhotoUrl());
                    tempMap.put("group", "");
                    datas.add(tempMap);
                    result.moveToNext();
                }
            }
            return datas;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (result != null) {
                result.close();
            }
        }
        return datas;
    }

    /**
     * Returns the first non-deleted row whose isAdmin equals the text 'admin', or null. The file
     * import stores field 10 there, defaulting to "0".
     */
    public Contacts getAdminContact() {
        Contacts contacts = null;
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        if (db != null) {
            Cursor cursor = db.rawQuery("select * from contact_table"
                    + " where isAdmin='admin' and isDelete=0", null);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                contacts = ContentValueUtil.mapperData(Contacts.class, cursor);
            }
            try {
                cursor.close();
            } catch (Exception e) {
            }
        }
        return contacts;
    }

    /**
     * Replaces any earlier listener. gotCtrlMsg calls it for both kinds of push.
     */
    public void setOnContactUpdatePushed(ContactsUpdatedPushed updatePushed) {
        this.mContactsUpdatedPushed = updatePushed;
    }

    /**
     * Handles a pushed JSON message keyed by its integer type. Type 1 runs the normal version
     * check and download, then clears ContactsCache and tells the pushed listener. Type 2 updates
     * one user's photo. Other types, and JSON that does not parse, are ignored.
     */
    public void gotCtrlMsg(String content) {
        JSONObject contentJson;
        try {
            contentJson = new JSONObject(content);
            int type = contentJson.getInt("type");
            switch (type) {
                case 1:
                    //通讯录有改变
                    updateContacts(new ContactsUpdated() {
                        @Override
                        public void updated() {
                            ContactsCache.getInstance().clearCache();
                            if (mContactsUpdatedPushed != null) {
                                mContactsUpdatedPushed.updated();
                            }
                            Util.print("通讯录更新完成，刷新界面");
                        }
                    });
                    Util.print("收到通讯录变更推送，开始更新通讯录");
                    break;
                case 2:
                    //头像更新
                    String userId;
                    String newUrl;
                    try {
                        userId = contentJson.getString("userId");
                        newUrl = contentJson.getString("path");
                        // The old URL is read from the cache before the update and before the
                        // entry is removed. If the lookup fails, the exception exits this case
                        // before the database or the listener is touched.
                        String oldUrl = ContactsCache.getInstance().getContactsByUserId(userId).getPhotoUrl();
                        // update db
                        updateWebUrl(newUrl, userId);
                        Util.print("收到头像变更推送：" + userId + "---" + newUrl);
                        if (mContactsUpdatedPushed != null) {
                            mContactsUpdatedPushed.photoUpdate(userId, newUrl);
                        }
                        // remove cache
                        ContactsCache.getInstance().removeCacheByUserId(userId);
                        Util.print("删除历史头像缓存：" + PrefName.getServerUrl() + oldUrl);
                    } catch (Exception e1) {
                        break;
                    }
                    break;
                default:
                    break;
            }

        } catch (Exception e1) {
            return;
        }
    }

    /**
     * Every non-deleted person row of any jobType, each defaulting to the mobile number.
     */
    public List<Contacts> getContactsPeoples() {
        DataBase dataBase = new DataBase(mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        List<Contacts> contactsList = new ArrayList<>();
        Cursor result = db.query("contact_table", new String[]{"*"}, "type = ? and isDelete=0",
                new String[]{"1"}, null, null, null);
        if (result.getCount() > 0) {
            result.moveToFirst();
            while (!result.isAfterLast()) {
                Contacts contacts = ContentValueUtil.mapperData(Contacts.class, result);
                contacts.setSelectType(NumberSelectType.MOBILEPHONE);
                contactsList.add(contacts);
                result.moveToNext();
            }
        }
        result.close();
        return contactsList;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once even across threads.
     */
    private static class ContactDataUpdateHolder {
        private static final ContactDataUpdate INSTANCE = new ContactDataUpdate(MyApplication.getContext());
    }

    public static final ContactDataUpdate getInstance() {

        return ContactDataUpdateHolder.INSTANCE;
    }

    private StringBuilder contactDataString;

    /**
     * Cap passed to getCommenContacts by isMsgFavorite. It applies to senders and recipients
     * separately.
     */
    private static final int MAX_FAVORITE_COUNT = 20;

    private String contactPhotoPath;

    private static final String PREF_BOOL_FORCE_DOWNLOAD_CONTACTS = "force_download_contacts_modify_child_count";

    public static final String ONLINE_TYPE = "onlinetype";

    public static final String ONLINE_USER_TYPE = "onlineusertype";

    public static final String ACTIVE_TYPE = "activetype";

    public static final String ACTIVE_COUNT = "100";

    /**
     * Fired through saveFinish after a download attempt, whether or not the import succeeded, and
     * directly when no update is needed.
     */
    public interface ContactsUpdated {
        void updated();
    }

    /**
     * updated follows a pushed directory refresh. photoUpdate gives the user id and the new photo
     * path from the push.
     */
    public interface ContactsUpdatedPushed {
        void updated();

        void photoUpdate(String userId, String url);
    }

    /**
     * Null entries are skipped when notifying.
     */
    private List<ContactsWatcher> watchers = new ArrayList<ContactsWatcher>();

    /**
     * No duplicate check: a watcher added twice is notified twice.
     */
    @Override
    public void addWatcher(ContactsWatcher watcher) {
        this.watchers.add(watcher);
    }

    /**
     * Removes one occurrence of the watcher, per List.remove(Object).
     */
    public void removeWatcher(ContactsWatcher watcher) {
        this.watchers.remove(watcher);
    }

    /**
     * Iterates the live list, so a watcher that adds or removes watchers from its callback makes
     * ArrayList throw ConcurrentModificationException.
     */
    @Override
    public void notifyWatchersLocalContact() {
        for (ContactsWatcher watcher : watchers) {
            if (watcher != null) {
                watcher.onLocalContactsCacheChange();
            }
        }
    }

    /**
     * Holds the phone-contact lists. Only getContactsListCache creates it, through the private
     * constructor.
     */
    public static class ContactsListCache {
        private ContactsListCache() {
        }

        private ContactsLists contactsLists = new ContactsLists();

        public ContactsLists getContactsLists() {
            return contactsLists;
        }

        /**
         * Loads on a new thread. onInitFinish is posted to the shared handler only when a listener
         * is given, so a null listener just fills the list.
         */
        public void initCache(final OnInitContactsFinish onInitContactsFinish) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    initLocalLists();
                    if (onInitContactsFinish != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onInitContactsFinish.onInitFinish();
                            }
                        });
                    }
                }
            }).start();
        }

        /**
         * Replaces the local list with the sorted phone contacts that have a number. A null source
         * leaves null in the list.
         */
        public void initLocalLists() {
            contactsLists.setLocalContacts(sortDataByKey(PhoneContact.getPersonalContactWithNumber()));
        }

        /**
         * 对数据按照首字母排序，并加入字母索引项
         */
        private List<PersonalContactData> sortDataByKey(List<PersonalContactData> data) {
            // Adds 26 letter headers, sorts by sort_key with a Chinese collator, then removes
            // headers followed by another header or by nothing. Example: headers A, B, C and one
            // contact sorting after B give A, B, contact, C. A and C are dropped, leaving B,
            // contact.
            if (data == null) {
                return null;
            }
            //add abc 2 data
            data = addABC2Data(data);
            // sort in abc order
            ContactComparator cmp = new ContactComparator();
            Collections.sort(data, cmp);
            // remove letter entries that have no contacts after them
            int i = 0;
            // A do-while is safe here because addABC2Data has just added 26 entries, so the list
            // is never empty.
            do {
                boolean isNext = ((i + 1 < data.size()) &&
                        data.get(i + 1).getType() == 1)
                        || (i + 1 == data.size());
                if (data.get(i).getType() == 1
                        && isNext) {
                    data.remove(i);
                    // Steps back after a removal, because the next element has shifted into index
                    // i and must be checked.
                    i--;
                }
                i++;
            } while (i < data.size());
            return data;
        }

        private List<PersonalContactData> addABC2Data(List<PersonalContactData> data) {

            // Codes 65 to 90 are the ASCII letters A to Z. Each header uses its letter as both
            // sort key and display text.
            for (int i = 65; i < 91; i++) {
                PersonalContactData perData = new PersonalContactData();
                perData.setSort_key(String.valueOf((char) i));
                perData.setDisplay_name_alt(String.valueOf((char) i));
                // Type 1 marks a letter header here, which the pruning loop above tests. It is
                // separate from the directory type codes.
                perData.setType(1);
                data.add(perData);
            }
            return data;
        }

        public class ContactComparator implements Comparator<PersonalContactData> {
            @Override
            public int compare(PersonalContactData arg0, PersonalContactData arg1) {
                // A null sort key on either side yields 0, so such entries compare equal to
                // anything.
                int mResultCode = 0;
                String user0 = arg0.getSort_key();
                String user1 = arg1.getSort_key();

                if (null != user0 && null != user1) {
                    // A collator for Locale.CHINA orders letters and Chinese text together in the
                    // index order.
                    Collator myCollator = Collator.getInstance(Locale.CHINA);
                    if (myCollator.compare(user0, user1) < 0) {
                        mResultCode = -1;
                    } else if (myCollator.compare(user0, user1) > 0) {
                        mResultCode = 1;
                    } else {
                        mResultCode = 0;
                    }
                }

                return mResultCode;
            }
        }

        /**
         * initCache calls only onInitFinish, on the handler thread. onInitFailed is left to
         * implementations.
         */
        public interface OnInitContactsFinish {
            void onInitFinish();

            void onInitFailed();
        }
    }


}
