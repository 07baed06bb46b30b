/*
 * Keeps the local group_table in the "WSOH" database in step with the server's group data.
 * startGroup fetches all of the user's groups, and the getGroupResult callback replaces the table,
 * rebuilds the static BaseActivityWithPattern.groupMap and broadcasts "messageupdatecomplate".
 * updateGroupByServer fetches one group and updates or inserts its row, and checkToUpdateGroup
 * picks between deleting and refetching. The read methods turn rows back into Group objects,
 * display maps or GroupPro search results. Members are stored as a JSON text column, which
 * getGroups and getContactsByGroupMembers parse again.
 */
package com.zallevan.officehelper.message.group;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.zallevan.officehelper.activity.message.GroupData;
import com.zallevan.officehelper.base.BaseActivity;
import com.zallevan.officehelper.base.BaseActivityWithPattern;
import com.zallevan.officehelper.base.MyApplication;
import com.zallevan.officehelper.constants.AppSession;
import com.zallevan.officehelper.constants.PrefName;
import com.zallevan.officehelper.constants.ProtocolType;
import com.zallevan.officehelper.contact.ContactDataUpdate;
import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.Contacts;
import com.zallevan.officehelper.model.Group;
import com.zallevan.officehelper.protocol.result.GroupPro;
import com.zallevan.officehelper.protocol.result.GroupResult;
import com.zallevan.officehelper.protocol.result.GroupsResult;
import com.zallevan.officehelper.protocol.result.Member;
import com.zallevan.officehelper.protocol.send.BaseSend;
import com.zallevan.officehelper.protocol.send.RequestGroup;
import com.zallevan.officehelper.server.RequestResult;
import com.zallevan.officehelper.server.impl.HttpProtocolService;
import com.zallevan.officehelper.util.ContentValueUtil;
import com.zallevan.officehelper.util.JsonUtil;
import com.zallevan.officehelper.util.StringUtil;
import com.zallevan.officehelper.util.Util;

import java.io.IOException;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupDataUpdate {
    private Context mContext;
    private DataBase mDatabaseHelper;
    /**
     * Text buffer for saveGroupSql and saveJsonToSql; nothing in this class assigns it, so it
     * stays null unless set from elsewhere.
     */
    private StringBuilder groupDataString;
    /**
     * Handles the getMyGroups response. The failure and error callbacks do nothing, so a failed
     * fetch leaves the table, the map and the listeners unchanged.
     */
    private RequestResult getGroupResult = new RequestResult() {
        @Override
        public void onFailure(CharSequence failure) {
        }

        @Override
        public void onSuccess(Object result) {
            GroupsResult groupsResult = (GroupsResult) result;
            if (null != groupsResult) {
                List<GroupPro> groups = groupsResult.getGroups();
                // The map is cleared before the table write, and insertGroups clears it again when
                // it commits. It is then rebuilt from the server list, not from the database, so
                // the map is refreshed even if the table write rolled back.
                BaseActivityWithPattern.groupMap.clear();
                // 更新数据库
                insertGroups(groups);
                BaseActivityWithPattern.groupMap = GroupData.getGroupData(groups);
                // 发送广播,通知群组信息更新
                Intent intent1 = new Intent("messageupdatecomplate");
                // Receivers must register for this exact action string to learn that the group
                // data is fresh.
                mContext.sendBroadcast(intent1);
            }
        }

        @Override
        public void OnErrorResult(CharSequence error) {
        }
    };

    public GroupDataUpdate(Context context) {
        mContext = context;
        // Every method except searchGroups goes through this helper, opened with name "WSOH", no
        // cursor factory and version 1.
        mDatabaseHelper = new DataBase(mContext, "WSOH", null, 1);
    }

    /**
     * Inserts only when no row with this id exists, so an existing row is left as it is. The new
     * row gets state 0, and createTime is stored as its decimal text.
     */
    public void saveGroup(Group group) {
        Group group_base = getGroupById(group.getId());
        if (group_base == null) {
            SQLiteDatabase db_w = mDatabaseHelper.getWritableDatabase();
            String sql = "insert into group_table(id, name, adminId,icon, intro, createTime, members,state) values(?,?,?,?,?,?,?,0)";
            db_w.execSQL(sql, new Object[]{group.getId(), group.getName(),
                    group.getAdminId(), group.getIcon(), group.getIntro(),
                    String.valueOf(group.getCreateTime()), group.getMembers()});
        }
    }

    /**
     * Returns the first row matching the id, or null if there is none. createTime and state are
     * read as strings and parsed, so a null or non-numeric value throws NumberFormatException out
     * to the caller.
     */
    public Group getGroupById(String id) {
        SQLiteDatabase db_w = mDatabaseHelper.getWritableDatabase();
        String sql = "select * from group_table where id=?";
        Cursor temp_cursor = db_w.rawQuery(sql, new String[]{id});
        Group temp_current_group = new Group();
        if (temp_cursor.getCount() > 0) {
            temp_cursor.moveToFirst();
            temp_current_group.setId(temp_cursor.getString(temp_cursor
                    .getColumnIndex("id")));
            temp_current_group.setName((temp_cursor.getString(temp_cursor
                    .getColumnIndex("name"))));
            temp_current_group.setAdminId((temp_cursor.getString(temp_cursor
                    .getColumnIndex("adminId"))));
            temp_current_group.setIcon((temp_cursor.getString(temp_cursor
                    .getColumnIndex("icon"))));
            temp_current_group.setIntro((temp_cursor.getString(temp_cursor
                    .getColumnIndex("intro"))));
            temp_current_group
                    .setCreateTime(Long.parseLong(temp_cursor.getString(temp_cursor
                            .getColumnIndex("createTime"))));
            temp_current_group.setMembers((temp_cursor.getString(temp_cursor
                    .getColumnIndex("members"))));
            temp_current_group
                    .setState(Integer.parseInt(temp_cursor.getString(temp_cursor
                            .getColumnIndex("state"))));
            temp_cursor.close();
        } else {
            temp_cursor.close();
            temp_current_group = null;
        }
        return temp_current_group;
    }

    /**
     * Overwrites every column except state for the row with this id. An unknown id matches no row,
     * so nothing changes and nothing is inserted.
     */
    public void udateGroup(Group group) {
        SQLiteDatabase db_w = mDatabaseHelper.getWritableDatabase();
        String sql = "update group_table set name=?, adminId=?,icon=?, intro=?, createTime=?, members=? where id=?";
        db_w.execSQL(
                sql,
                new Object[]{group.getName(), group.getAdminId(),
                        group.getIcon(), group.getIntro(),
                        String.valueOf(group.getCreateTime()), group.getMembers(), group.getId()});
    }

    /**
     * 对群组表进行更新名称
     *
     * @param groupName
     * @param groupId
     */
    public void updateGroupName(String groupName, String groupId) {
        // Changes only the name column, and only for the row whose id matches.
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String sql = "update group_table set name=? where id=?";
        db.execSQL(sql, new Object[]{groupName, groupId});
    }

    public void deleteGroup(String groupId) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        String sql = "delete from group_table where id=?";
        db.execSQL(sql, new Object[]{groupId});
    }

    /**
     * 清空群组表并重新写入
     */
    public boolean updateGroupName(List<GroupPro> groups) {
        boolean result;
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        try {
            db.execSQL("delete from group_table");
            result = true;
            for (GroupPro group : groups) {
                ContentValues cv = new ContentValues();
                cv.put("id", group.getId());
                cv.put("name", group.getName());
                cv.put("adminId", group.getAdminId());
                cv.put("icon", group.getIcon());
                cv.put("intro", group.getIntro());
                cv.put("createTime", group.getCreateTime());
                // 群组成员转为JSON
                String memberString = "";
                // A null member list throws here and is caught by the outer handler, which makes
                // the result false. An empty list keeps members as "".
                if (group.getMembers().size() > 0) {
                    try {
                        ObjectMapper om = new ObjectMapper();
                        StringWriter resultString = new StringWriter();
                        om.writeValue(resultString, group.getMembers());
                        memberString = resultString.toString();
                    } catch (IOException e) {
                        // If serialization fails, this group is still inserted, with an empty
                        // members column.
                        e.printStackTrace();
                    }
                }
                cv.put("members", memberString);
                // Unlike the other insert paths, this keeps the group's own state instead of
                // forcing 0.
                cv.put("state", group.getState());
                db.insert("group_table", null, cv);
            }
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Writes each group into groupDataString as quoted SQL values. Fields are joined by "','", and
     * each row ends with "' union all select '", so the text starts and ends inside an open quote.
     * For id g1 and name A it begins "g1','A','".
     */
    private void saveGroupSql(List<GroupPro> group) {
        for (GroupPro currentGroup : group) {
            groupDataString.append(currentGroup.getId()).append("','");
            groupDataString.append(currentGroup.getName()).append("','");
            groupDataString.append(currentGroup.getAdminId()).append("','");
            groupDataString.append(currentGroup.getIcon()).append("','");
            groupDataString.append(currentGroup.getIntro()).append("','");
            groupDataString.append(currentGroup.getCreateTime()).append("','");
            // 保存群成员
            String memberString = "";
            if (currentGroup.getMembers().size() > 0) {
                try {
                    ObjectMapper om = new ObjectMapper();
                    StringWriter resultString = new StringWriter();
                    om.writeValue(resultString, currentGroup.getMembers());
                    memberString = resultString.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            groupDataString.append(memberString).append("','");
            // State is always written as 0 here, and the union-all tail lets the next group's
            // values follow as another select row.
            groupDataString.append("0").append("' union all select '");
        }
    }

    /**
     * Same row format as saveGroupSql, but read from JSON objects. If a key is missing, getString
     * throws after the earlier fields of that object were appended; that object is logged and the
     * loop goes on.
     */
    private void saveJsonToSql(JSONArray myGroupsListJsonArray) {
        for (int i = 0; i < myGroupsListJsonArray.length(); i++) {
            try {
                JSONObject tempJson = myGroupsListJsonArray.getJSONObject(i);
                groupDataString.append(tempJson.getString("id")).append("','");
                groupDataString.append(tempJson.getString("name")).append("','");
                groupDataString.append(tempJson.getString("adminId"))
                        .append("','");
                groupDataString.append(tempJson.getString("icon")).append("','");
                groupDataString.append(tempJson.getString("intro"))
                        .append("','");
                groupDataString.append(tempJson.getString("createTime"))
                        .append("','");
                groupDataString.append(tempJson.getString("members"))
                        .append("','");
                // State is forced to 0 here as well, whatever the JSON holds.
                groupDataString.append("0").append("' union all select '");
            } catch (JSONException e) {
                Log.e(getClass().toString(), e.toString());
            }
        }
    }

    /**
     * Lists only groups whose id occurs as groupId in a message_table row of type 61. Each map
     * carries userId (the group id), userName, icon and group, which is the member count plus "人".
     * A members column holding three entries gives "3人"; a blank one gives "0人".
     */
    public List<Map<String, String>> getGroups() {
        List<Map<String, String>> data = new ArrayList<Map<String, String>>();
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        Cursor tempCursor = null;
        try {
            String sql = "select * from group_table where id in(Select groupId From message_table where type=61 group by groupId)";
            tempCursor = db.rawQuery(sql, new String[]{});
            if (tempCursor.getCount() > 0) {
                tempCursor.moveToFirst();
                while (!tempCursor.isAfterLast()) {
                    Map<String, String> tempMap = new HashMap<String, String>();
                    tempMap.put("userId",
                            tempCursor.getString(tempCursor.getColumnIndex("id")));
                    String membersString = tempCursor.getString(tempCursor
                            .getColumnIndex("members"));
                    String groupText = "0人";
                    if (StringUtil.isNotBlank(membersString)) {
                        // Invalid member JSON throws here, so the loop stops and the rows gathered
                        // so far are returned.
                        JSONArray array = new JSONArray(membersString);
                        groupText = array.length() + "人";
                    }
                    tempMap.put("userName", tempCursor.getString(tempCursor
                            .getColumnIndex("name")));
                    tempMap.put("icon", tempCursor.getString(tempCursor
                            .getColumnIndex("icon")));
                    tempMap.put("group", groupText);
                    data.add(tempMap);
                    tempCursor.moveToNext();
                }
                tempCursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (tempCursor != null) {
                tempCursor.close();
            }
        }
        return data;
    }

    /**
     * Requests the user's group list. The token comes from the "currenttoken" preference, or
     * "notoken" if it is absent, and the base URL from "serverURL", with a built-in default. The
     * reply goes to getGroupResult.
     */
    public void startGroup() {
        SharedPreferences pref = MyApplication.getPref();
        BaseSend base = new BaseSend();
        base.setToken(pref.getString("currenttoken", "notoken"));
        String langString = "";
        // Any Chinese locale, for example zh_TW with language "zh", is sent as "zh_CN"; every
        // other language is sent as "en".
        if ("zh".equals(Locale.getDefault().getLanguage())) {
            langString = "zh_CN";
        } else {
            langString = "en";
        }
        base.setLang(langString);
        String getMessageUrl = pref.getString("serverURL", "https://m.server.example") + "/helper/group/getMyGroups";
        HttpProtocolService.sendProtocol(getMessageUrl, base, "GET",
                ProtocolType.GROUPS, getGroupResult);
    }

    /**
     * Replaces the whole table inside one transaction. If any row throws, nothing is committed and
     * the old rows stay. groupMap is cleared only once the transaction is marked successful.
     */
    public void insertGroups(List<GroupPro> groups) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "insert into group_table(id, name, adminId,icon, intro, createTime, members,state) values(?,?,?,?,?,?,?,0)";
        try {
            db.beginTransaction();
            db.execSQL("delete from group_table");
            for (GroupPro pro : groups) {
                // Each server group goes through GroupData.getGroup, so members are stored in
                // whatever form that Group's getMembers returns.
                Group group = GroupData.getGroup(pro);
                db.execSQL(sql, new Object[]{group.getId(), group.getName(),
                        group.getAdminId(), group.getIcon(), group.getIntro(),
                        String.valueOf(group.getCreateTime()), group.getMembers()});
            }
            db.setTransactionSuccessful();
            BaseActivityWithPattern.groupMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Returns every row as a Group. A parse error in any row stops the loop and returns only the
     * groups read before it.
     */
    public List<Group> getAllGroup() {
        SQLiteDatabase db_w = mDatabaseHelper.getReadableDatabase();
        List<Group> list = new ArrayList<Group>();
        Cursor temp_cursor = null;
        try {
            String sql = "select * from group_table";
            temp_cursor = db_w.rawQuery(sql, new String[]{});
            if (temp_cursor.getCount() > 0) {
                temp_cursor.moveToFirst();
                while (!temp_cursor.isAfterLast()) {
                    Group group = new Group();
                    group.setId(temp_cursor.getString(temp_cursor
                            .getColumnIndex("id")));
                    group.setName((temp_cursor.getString(temp_cursor
                            .getColumnIndex("name"))));
                    group.setAdminId((temp_cursor.getString(temp_cursor
                            .getColumnIndex("adminId"))));
                    group.setIcon((temp_cursor.getString(temp_cursor
                            .getColumnIndex("icon"))));
                    group.setIntro((temp_cursor.getString(temp_cursor
                            .getColumnIndex("intro"))));
                    group.setCreateTime(Long.parseLong(temp_cursor
                            .getString(temp_cursor
                                    .getColumnIndex("createTime"))));
                    group.setMembers(temp_cursor.getString(temp_cursor
                            .getColumnIndex("members")));
                    group.setState(Integer.parseInt(temp_cursor
                            .getString(temp_cursor.getColumnIndex("state"))));
                    list.add(group);
                    temp_cursor.moveToNext();
                }
                temp_cursor.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (temp_cursor != null) {
                temp_cursor.close();
            }
        }
        return list;
    }

    /**
     * Runs the given raw SQL strings in one transaction. When isDelet is true, contact_table is
     * emptied first in the same transaction, so a failing statement also undoes the clear. Errors
     * are printed and not rethrown.
     */
    public void saveDatas(List<String> datas, boolean isDelet) {
        SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
        try {
            db.beginTransaction();
            if (isDelet) {
                clearContacts(db);
            }
            for (String sql : datas) {
                db.execSQL(sql);
            }
            db.setTransactionSuccessful();
        } catch (Exception e) {
            Util.print(e.toString());
        } finally {
            db.endTransaction();
        }
    }

    protected void clearContacts(SQLiteDatabase db_w) {
        String sql = "delete from contact_table";
        db_w.execSQL(sql);
    }

    /**
     * @description 从服务器获取群信息并更新本地群记录
     */
    public void updateGroupByServer(String groupId, OnGroupUpdateByServerComplate listener) {
        // onSuccess stores the returned group and then passes it to the listener.
        RequestResult remindMessageResult = new RequestResult() {

            @Override
            public ProtocolType getType() {
                return ProtocolType.GROUPUPDATE;
            }

            @Override
            public void onSuccess(Object result) {
                // Each callback calls the RequestResult base first and then does this class's own
                // work.
                super.onSuccess(result);
                GroupResult temp_result = (GroupResult) result;
                Group group = GroupData.getGroup(temp_result.getGroup());
                // A null from GroupData.getGroup skips storage, but the listener is still called
                // with null.
                udateOrInsertGroup(group);
                if (null != listener) {
                    listener.onCompate(group);
                }
            }

            @Override
            public void onFailure(CharSequence failure) {
                super.onFailure(failure);
                // The try block absorbs the NullPointerException raised when listener is null, as
                // with checkToUpdateGroup's call.
                try {
                    listener.onFailed(failure.toString());
                } catch (Exception e1) {
                }
            }

            @Override
            public void OnErrorResult(CharSequence error) {
                super.OnErrorResult(error);
                if (null != listener) {
                    // An error result reaches the listener as an empty message, unlike onFailure,
                    // which forwards the failure text.
                    listener.onFailed("");
                }
            }
        };
        RequestGroup updateGroupSend = new RequestGroup();
        updateGroupSend.setGroupId(groupId);
        // The group id travels in the RequestGroup body of a GET to the server URL plus the
        // USER_ROOM_GET_GROUPID path.
        String requestUrl = PrefName.getServerUrl() + AppSession.USER_ROOM_GET_GROUPID;
        HttpProtocolService.sendProtocol(requestUrl, updateGroupSend, "GET", ProtocolType.GROUPUPDATE, remindMessageResult);
    }

    /**
     * Updates the row if the id is already stored, otherwise inserts it. Both paths leave state
     * alone on update and write 0 on insert.
     */
    protected void udateOrInsertGroup(Group group) {
        if (group != null) {
            // group记录是否存在
            if (isGroupExist(group.getId())) {
                udateGroup(group);
            } else {
                insertGroup(group);
            }
        }
    }

    /**
     * Checks for the row by loading it through getGroupById, so a stored row whose createTime or
     * state cannot be parsed throws here instead.
     */
    private boolean isGroupExist(String id) {
        return getGroupById(id) != null;
    }

    /**
     * Inserts one row in its own transaction and clears BaseActivity.groupMap on success; on an
     * exception nothing is written.
     */
    private void insertGroup(Group group) {
        SQLiteDatabase db = mDatabaseHelper.getReadableDatabase();
        String sql = "insert into group_table(id, name, adminId,icon, intro, createTime, members,state) values(?,?,?,?,?,?,?,0)";
        try {
            db.beginTransaction();
            db.execSQL(sql, new Object[]{group.getId(), group.getName(),
                    group.getAdminId(), group.getIcon(), group.getIntro(),
                    String.valueOf(group.getCreateTime()), group.getMembers()});
            db.setTransactionSuccessful();
            BaseActivity.groupMap.clear();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }

    /**
     * @param flag 0 不处理, 6、8 删除本地群记录, 其他从服务器更新群记录
     * @description 是否更新群记录
     */
    public void checkToUpdateGroup(String groupId, int flag) {
        // For example, flag 6 deletes the local row, while flag 3 refetches the group from the
        // server with no listener.
        switch (flag) {
            case 0:
                break;
            case 6:
            case 8:
                deleteGroup(groupId);
                break;
            default:
                updateGroupByServer(groupId, null);
                break;
        }
    }

    /**
     * @param key 查询关键字
     * @description 在本地群中查询
     */
    public List<GroupPro> searchGroups(String key) {
        // Matches names containing the key anywhere, through LIKE with the key wrapped in %. The
        // key "dev" becomes "%dev%", and any % or _ in the key acts as a wildcard. Results are
        // sorted by name.
        List<GroupPro> groups = new ArrayList<>();
        // Unlike the other methods, this opens a separate DataBase helper through its
        // single-argument constructor.
        DataBase dataBase = new DataBase(this.mContext);
        SQLiteDatabase db = dataBase.getReadableDatabase();
        String[] keyStrs = new String[1];
        for (int i = 0; i < keyStrs.length; i++) {
            keyStrs[i] = "%" + key + "%";
        }
        if (db != null) {
            Cursor cursor = db
                    .rawQuery(
                            "select * from group_table where name like ? order by name asc",
                            keyStrs);
            if (cursor.getCount() > 0) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    GroupPro currentGroup = ContentValueUtil.mapperData(GroupPro.class, cursor);
                    // The members column is parsed back into Member objects and replaces whatever
                    // mapperData set for members.
                    List<Member> members = (List<Member>) JsonUtil.jsonToArray(Member.class, cursor.getString(cursor
                            .getColumnIndex("members")));
                    currentGroup.setMembers(members);
                    groups.add(currentGroup);
                    cursor.moveToNext();
                }
            }
            // The cursor is closed on both the empty and the non-empty path.
            cursor.close();
        }
        return groups;
    }

    /**
     * 群成员 返回联系人实体类数据
     */
    public static List<Contacts> getContactsByGroupMembers(String members) {
        // Reads members as a JSON array of objects and collects each userId in order.
        // '[{"userId":"u1"},{"userId":"u2"}]' gives u1 and u2, which are then looked up through
        // ContactDataUpdate. Returns null when the JSON is invalid or an entry has no userId.
        List<String> userIds = new ArrayList<>();
        List<Contacts> contactsList = null;
        try {
            JSONArray array = new JSONArray(members);
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                String userId = o.getString("userId");
                userIds.add(userId);
            }
            contactsList = ContactDataUpdate.getInstance().getContactsListByIds(userIds);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return contactsList;
    }

    /**
     * @description 群详情操作以后对Group实体的回调
     */
    public interface OnGroupUpdateByServerComplate {
        void onCompate(Group group);

        void onFailed(String text);
    }
}
