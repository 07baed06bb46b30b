/*
 * Stores public-account messages in the account_message table and reads them back as MessageData.
 * saveMsg writes one row on its own. saveMsgs writes a batch inside one transaction through
 * savePubMsg, and can clear the table first. Readers return all messages oldest first, or pages of
 * ten newest first. Helper queries return the smallest and largest id, and a per-sender count,
 * over rows whose type is not 0. sendtime is stored as a decimal string and read back with
 * Long.parseLong.
 */
package com.zallevan.officehelper.pubaccount.data;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.MessageData;

import java.util.ArrayList;
import java.util.List;

public class PubAccountMsgDataUpdate {
	private DataBase mDataBase;
	private Context mContext;

	public PubAccountMsgDataUpdate(Context context) {
		mContext = context;
		mDataBase = new DataBase(mContext, "WSOH", null, DataBase.DATABASE_VERSION);
	}

	/**
	  * 保存单条消息
	  * @param messageData
	 */
	public void saveMsg(MessageData messageData) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		String insertSql = "INSERT INTO account_message"
                + "(id,name,fromuser,touser,sendtime,content,type,ext,token,state)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?)";
		// getSendStatus goes into the state column. execSQL throws SQLException on failure, and
		// nothing here catches it.
		db.execSQL(insertSql,
                new Object[]{messageData.getId(), messageData.getName(), messageData.getFrom(),
                        messageData.getTo(), String.valueOf(messageData.getSendtime()),
                        messageData.getContent(), messageData.getType(), messageData.getExt(),
                        messageData.getToken(), messageData.getSendStatus()});
	}

	/**
     * 保存服务器获取的群消息
     *
     * @param messageDatas 消息列表
     * @param isdelete     是否删除数据库原有数据
     * @return
     */
	public boolean saveMsgs(List<MessageData> messageDatas, boolean isdelete) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		try {
			db.beginTransaction();
			// true replaces all stored messages; false appends to them. On an exception the
			// rollback also undoes this delete.
			if (isdelete) {
				db.execSQL("delete from account_message");
			}
			for (MessageData messageData : messageDatas) {
				savePubMsg(messageData, db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(this.getClass().toString(), e.toString());
			return false;
		} finally {
			db.endTransaction();
		}
		return true;
	}

	/**
	 * Takes the already open database so that saveMsgs can run every insert inside its own
	 * transaction. It writes the same SQL and values as saveMsg.
	 */
	public void savePubMsg(MessageData messageData, SQLiteDatabase db) {
		String insertSql = "INSERT INTO account_message"
                + "(id,name,fromuser,touser,sendtime,content,type,ext,token,state)"
                + " VALUES (?,?,?,?,?,?,?,?,?,?)";
		db.execSQL(insertSql,
                new Object[]{messageData.getId(), messageData.getName(), messageData.getFrom(),
                        messageData.getTo(), String.valueOf(messageData.getSendtime()),
                        messageData.getContent(), messageData.getType(), messageData.getExt(),
                        messageData.getToken(), messageData.getSendStatus()});
	}

	/**
     * 获取数据库保存的所有群消息
     *
     * @return
     */
	public List<MessageData> getPubMsgs() {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		Cursor cursor = db.rawQuery("select * from account_message order by sendtime ASC", new String[]{});
		List<MessageData> messageDatas = new ArrayList<MessageData>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MessageData messageData = new MessageData();
					messageData.setId(cursor.getString(cursor.getColumnIndex("id")));
					messageData.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
					messageData.setTo(cursor.getString(cursor.getColumnIndex("touser")));
					messageData.setName(cursor.getString(cursor.getColumnIndex("name")));
					messageData.setType(cursor.getInt(cursor.getColumnIndex("type")));
					messageData.setContent(cursor.getString(cursor.getColumnIndex("content")));
					// Long.parseLong throws on a null or non-numeric sendtime. The catch below
					// then returns the messages read so far. The state column is not read back, so
					// the send status keeps its default value.
					messageData.setSendtime(Long.parseLong(cursor.getString(cursor.getColumnIndex("sendtime"))));
					messageData.setExt(cursor.getString(cursor.getColumnIndex("ext")));
					messageData.setToken(cursor.getString(cursor.getColumnIndex("token")));
					messageDatas.add(messageData);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return messageDatas;
	}

	/**
     * 获取群公众号信息数据库中最大的id
     *
     */
	public int getAccountMsgMaxId() {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// An aggregate query yields one row even when nothing matches, so the result comes from
		// getInt(0). The value stays 0 only if the cursor is empty. getAccountMsgMinId works the
		// same way with min.
		Cursor cursor = db.rawQuery("select max("
				+ "id" + ") from account_message where type<>0", new String[]{});
		int index = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			index = cursor.getInt(0);
		}
		cursor.close();
		return index;
	}

	/**
     * 获取群公众号信息数据库中最小的id
     *
     */
	public int getAccountMsgMinId() {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		Cursor cursor = db.rawQuery("select min("
				+ "id" + ") from account_message where type<>0", new String[]{});
		int index = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			index = cursor.getInt(0);
		}
		cursor.close();
		return index;
	}

    /**
     * 获取某一群公众号的未读
     *
     * @return
     */
	public int getAccountMsgCount(String pubAccount) {
		// A null sender returns 0 without querying.
		if (pubAccount == null)
			return 0;
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		Cursor cursor = db
				.rawQuery(
                        "select count(*) from account_message where state<>-1 and type<>0 and fromuser=?",
                        new String[]{pubAccount});
		int count = 0;
		if (cursor.getCount() > 0) {
			cursor.moveToFirst();
			count = cursor.getInt(0);
		}
		cursor.close();
		return count;
	}

	/**
     * 根据消息ID获取消息的语音地址
     *
     * @return
     */
	private String getMessageWavUrl(String messageId) {
		// Returns the content of the first row with that message id. It returns null when no row
		// matches or when the query throws SQLException.
		SQLiteDatabase db = mDataBase.getReadableDatabase();
		String wavUrl = null;
		try {
			Cursor cursor = db
					.rawQuery("select content from account_message where id = ?",
                            new String[]{messageId});
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				wavUrl = cursor.getString(cursor
						.getColumnIndex("content"));
			}
		} catch (SQLException e) {
		}
		return wavUrl;
	}
	
	/**
     * 按发送时间倒序分页获取群消息，每页10条
     *
     * @param count 偏移量
     * @return
     */
	public List<MessageData> getPubMsgsOrder(int count) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// count is the row offset and each page holds at most 10 rows. For example, count 20
		// returns the 21st to 30th newest messages.
		Cursor cursor = db.rawQuery("select * from account_message order by sendtime DESC limit ?,10", new String[]{String.valueOf(count)});
		List<MessageData> messageDatas = new ArrayList<MessageData>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					MessageData messageData = new MessageData();
					// Maps columns exactly as getPubMsgs does, including the same parse-failure
					// handling for sendtime.
					messageData.setId(cursor.getString(cursor.getColumnIndex("id")));
					messageData.setFrom(cursor.getString(cursor.getColumnIndex("fromuser")));
					messageData.setTo(cursor.getString(cursor.getColumnIndex("touser")));
					messageData.setName(cursor.getString(cursor.getColumnIndex("name")));
					messageData.setType(cursor.getInt(cursor.getColumnIndex("type")));
					messageData.setContent(cursor.getString(cursor.getColumnIndex("content")));
					messageData.setSendtime(Long.parseLong(cursor.getString(cursor.getColumnIndex("sendtime"))));
					messageData.setExt(cursor.getString(cursor.getColumnIndex("ext")));
					messageData.setToken(cursor.getString(cursor.getColumnIndex("token")));
					messageDatas.add(messageData);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return messageDatas;
	}
}
