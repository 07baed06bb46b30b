/*
 * Stores one list entry per public account in the account_msg_title table: name, icon, latest
 * article, date and message count. Entries are read back as PublicAccountMsgList objects.
 * savePubAccount inserts only when getAccountById finds no row with the id. savePubAccounts
 * replaces the table in one transaction, and both save paths write through saveAccount. The date
 * is stored as a decimal string and parsed back with Long.parseLong.
 */
package com.zallevan.officehelper.pubaccount.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.protocol.result.PublicAccountMsgList;

import java.util.ArrayList;
import java.util.List;

public class PubAccountTitleDataUpdate {
	private DataBase mDataBase;
	private Context mContext;

	public PubAccountTitleDataUpdate(Context context) {
		mContext = context;
		mDataBase = new DataBase(mContext, "WSOH", null, DataBase.DATABASE_VERSION);
	}

	/**
	  * 保存公众号信息（仅在不存在时添加）
	  * @param account
	 */
	public void savePubAccount(PublicAccountMsgList account) {
		// An existing row with the same id is left as it is, and the new values are dropped.
		PublicAccountMsgList pubAccount = getAccountById(account.getId());
		if(pubAccount==null){
			//账号不存在，添加
			SQLiteDatabase db = mDataBase.getWritableDatabase();
			saveAccount(account, db);
		}
	}
	
	/**
	 * 根据Id获取公众号信息
	 * @param id
	 * @return
	 */
	public PublicAccountMsgList getAccountById(int id) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from account_msg_title where id=?",
				new String[] {String.valueOf(id)});
		PublicAccountMsgList account = new PublicAccountMsgList();
		// Returns null when no row matches. The account column is written but not read back here,
		// so getAccount keeps its default value.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			account.setId(cursor.getInt(cursor.getColumnIndex("id")));
			account.setName(cursor.getString(cursor.getColumnIndex("name")));
			account.setType(cursor.getInt(cursor.getColumnIndex("type")));
			account.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			account.setArticle(cursor.getString(cursor.getColumnIndex("article")));
			// There is no try block in this method, so a NumberFormatException from a null or
			// non-numeric date reaches the caller.
			account.setDate(Long.parseLong(cursor.getString(cursor.getColumnIndex("date"))));
			account.setMesCount(cursor.getInt(cursor.getColumnIndex("mesCount")));
			cursor.close();
		}else {
			cursor.close();
			account = null;
		} 
		return account;
	}
	
	/**
	 * 保存获取的公众号列表
	 * @param PubAccounts
	 * @return
	 */
	public boolean savePubAccounts(List<PublicAccountMsgList> PubAccounts) {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		try {
			db.beginTransaction();
			// Clearing and refilling happen in one transaction, so an exception rolls back to the
			// previous rows and returns false.
			db.execSQL("delete from account_msg_title");
			for (PublicAccountMsgList publicAccount : PubAccounts) {
				saveAccount(publicAccount, db);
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
	 * 保存单个公众号
	 * @param publicAccount
	 * @param db
	 */
	private void saveAccount(PublicAccountMsgList publicAccount, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", publicAccount.getId());
		values.put("account", publicAccount.getAccount());
		values.put("type", publicAccount.getType());
		values.put("name", publicAccount.getName());
		values.put("icon", publicAccount.getIcon());
		values.put("article", publicAccount.getArticle());
		// The date is stored as text, for example 12345 becomes "12345". The readers must parse it
		// back.
		values.put("date", String.valueOf(publicAccount.getDate()));
		values.put("mesCount", publicAccount.getMesCount());
		db.insert("account_msg_title", null, values);
	}
	
	/**
	 * 获取保存的公众号列表
	 * @return
	 */
	public List<PublicAccountMsgList> getPubAccounts() {
		SQLiteDatabase db = mDataBase.getWritableDatabase();
		// Returns every row without filtering by type, unlike PubAccountDataUpdate.getPubAccounts,
		// which keeps only types 0 and 1.
		Cursor cursor = db.rawQuery("select * from account_msg_title", new String[] {});
		List<PublicAccountMsgList> PublicAccounts = new ArrayList<PublicAccountMsgList>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PublicAccountMsgList publicAccount = new PublicAccountMsgList();
					publicAccount.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					publicAccount.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					publicAccount.setType(cursor.getInt(cursor.getColumnIndex("type")));
					publicAccount.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					publicAccount.setArticle(cursor.getString(cursor
							.getColumnIndex("article")));
					// A date that cannot be parsed is caught below, and the entries read before it
					// are still returned.
					publicAccount.setDate(Long.parseLong(cursor.getString(cursor
							.getColumnIndex("date"))));
					publicAccount.setMesCount((cursor.getInt(cursor
							.getColumnIndex("mesCount"))));
					PublicAccounts.add(publicAccount);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return PublicAccounts;
	}
}
