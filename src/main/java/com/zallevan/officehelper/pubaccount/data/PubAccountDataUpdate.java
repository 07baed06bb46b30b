/*
 * Keeps public accounts in the local SQLite table account_table and reads them back as
 * PublicAccount objects. Each instance opens its own DataBase helper on the "WSOH" database.
 * savePubAccount inserts an account only when getAccountById finds no row with its id.
 * savePubAccounts replaces the whole table in one transaction, and both save paths write through
 * saveAccount. The list readers keep only rows whose type is 0 or 1, while the update methods
 * change a single column of the row with a given id.
 */
package com.zallevan.officehelper.pubaccount.data;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.zallevan.officehelper.database.DataBase;
import com.zallevan.officehelper.model.PublicAccount;

import java.util.ArrayList;
import java.util.List;

public class PubAccountDataUpdate {
	private DataBase mDatabaseHelper;
	private Context mContext;

	public PubAccountDataUpdate(Context context) {
		mContext = context;
		// Every data class in this package opens the same database name and version, so they all
		// work on the same file.
		mDatabaseHelper = new DataBase(mContext, "WSOH", null, DataBase.DATABASE_VERSION);
	}

	/**
	  * 保存公众号信息（仅在不存在时添加）
	  * @param account
	 */
	public void savePubAccount(PublicAccount account) {
		// Duplicates are detected by id only; when a row already exists it is left as it is and
		// the new values are not written.
		PublicAccount pubAccount = getAccountById(account.getId());
		if(pubAccount==null){
			//账号不存在，添加
			SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
			// This insert runs outside any transaction. SQLiteDatabase.insert returns -1 instead
			// of throwing when the row cannot be written.
			saveAccount(account, db);
		}
	}
	
	/**
	 * 根据Id获取公众号信息
	 * @param id
	 * @return
	 */
	public PublicAccount getAccountById(int id) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		Cursor cursor = db.rawQuery(
				"select * from account_table where id=?",
				new String[] {String.valueOf(id)});
		PublicAccount account = new PublicAccount();
		// Returns null when no row matches. If several rows share the id, only the first one is
		// read. The source column is not copied here, so getSource keeps its default value.
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			account.setId(cursor.getInt(cursor.getColumnIndex("id")));
			account.setName(cursor.getString(cursor.getColumnIndex("name")));
			account.setType(cursor.getInt(cursor.getColumnIndex("type")));
			account.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			account.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
			account.setFocus(cursor.getInt(cursor.getColumnIndex("focus")));
			account.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
			account.setAccount(cursor.getString(cursor.getColumnIndex("account")));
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
	public boolean savePubAccounts(List<PublicAccount> PubAccounts) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		try {
			db.beginTransaction();
			// The delete and all the inserts share one transaction. If any step throws, the
			// transaction is never marked successful and the old rows come back. An empty list
			// clears the table and returns true.
			db.execSQL("delete from account_table");
			for (PublicAccount publicAccount : PubAccounts) {
				saveAccount(publicAccount, db);
			}
			db.setTransactionSuccessful();
		} catch (Exception e) {
			Log.e(this.getClass().toString(), e.toString());
			return false;
		} finally {
			// Runs on the return-false path as well; only a transaction marked successful is
			// committed.
			db.endTransaction();
		}
		return true;
	}

	/**
	 * 保存单个公众号
	 * @param publicAccount
	 * @param db
	 */
	private void saveAccount(PublicAccount publicAccount, SQLiteDatabase db) {
		ContentValues values = new ContentValues();
		values.put("id", publicAccount.getId());
		values.put("account", publicAccount.getAccount());
		values.put("type", publicAccount.getType());
		values.put("name", publicAccount.getName());
		values.put("icon", publicAccount.getIcon());
		values.put("intro", publicAccount.getIntro());
		values.put("focus", publicAccount.getFocus());
		values.put("receive", publicAccount.getReceive());
		// source is written here, but of the readers only getPubAccountByName reads it back.
		values.put("source", publicAccount.getSource());
		db.insert("account_table", null, values);
	}
	
	/**
	 * 获取保存的公众号列表
	 * @return
	 */
	public List<PublicAccount> getPubAccounts() {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Only rows with type 0 or 1 are returned. source is not read, so getSource keeps its
		// default value.
		Cursor cursor = db.rawQuery("select * from account_table where type in(0,1)", new String[] {});
		List<PublicAccount> PublicAccounts = new ArrayList<PublicAccount>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PublicAccount publicAccount = new PublicAccount();
					publicAccount.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					publicAccount.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					publicAccount.setType(cursor.getInt(cursor.getColumnIndex("type")));
					publicAccount.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					publicAccount.setIntro(cursor.getString(cursor
							.getColumnIndex("intro")));
					publicAccount.setFocus(cursor.getInt(cursor.getColumnIndex("focus")));
					publicAccount.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
					publicAccount.setAccount((cursor.getString(cursor
							.getColumnIndex("account"))));
					PublicAccounts.add(publicAccount);
					cursor.moveToNext();
				}
			}
		} catch (Exception e) {
			// If reading fails partway through, the accounts mapped so far are still returned, and
			// the cursor is closed in finally.
			e.printStackTrace();
		} finally {
			cursor.close();
		}
		return PublicAccounts;
	}

	/**
	 * 根据标题模糊查询出公众号列表
	 * @param title
	 * @return
	 */
	public List<PublicAccount> getPubAccountByName(String title) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();

		// The title is wrapped in % on both sides for a substring match, so "news" matches "Daily
		// news". A null title becomes "%null%". Any % or _ in the title acts as a wildcard.
		Cursor cursor = db.rawQuery("select * from account_table where type in(0,1) "+"and name like ?", new String[] { "%"+title+"%" });
		List<PublicAccount> PublicAccounts = new ArrayList<PublicAccount>();
		try {
			if (cursor.getCount() > 0) {
				cursor.moveToFirst();
				while (!cursor.isAfterLast()) {
					PublicAccount publicAccount = new PublicAccount();
					publicAccount.setId(cursor.getInt(cursor
							.getColumnIndex("id")));
					publicAccount.setName(cursor.getString(cursor
							.getColumnIndex("name")));
					publicAccount.setType(cursor.getInt(cursor
							.getColumnIndex("type")));
					publicAccount.setIcon(cursor.getString(cursor
							.getColumnIndex("icon")));
					publicAccount.setIntro(cursor.getString(cursor
							.getColumnIndex("intro")));
					publicAccount.setFocus(cursor.getInt(cursor.getColumnIndex("focus")));
					publicAccount.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
					publicAccount.setAccount((cursor.getString(cursor
							.getColumnIndex("account"))));
					publicAccount.setSource((cursor.getString(cursor
							.getColumnIndex("source"))));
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
	public void updateFocus(int focus,int id) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		String updateSql = "update account_table set "+"focus=?"+" where id=?";
		// If no row has that id, nothing changes and no error is raised. updateReceiveState
		// behaves the same way for the receive column.
		db.execSQL(updateSql,new Object[]{focus,id});
	}
	public void updateReceiveState(int receive,int id) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		String updateSql = "update account_table set "+"receive=?"+" where id=?";
		db.execSQL(updateSql,new Object[]{receive,id});
	}

	public PublicAccount getAccountByAccount(String account) {
		SQLiteDatabase db = mDatabaseHelper.getWritableDatabase();
		// Looks up the account by the account column instead of by id, and maps columns the same
		// way as getAccountById.
		Cursor cursor = db.rawQuery(
				"select * from account_table where account=?",
				new String[] {account});
		PublicAccount publicAccount = new PublicAccount();
		if(cursor.getCount()>0){
			cursor.moveToFirst();
			publicAccount.setId(cursor.getInt(cursor.getColumnIndex("id")));
			publicAccount.setName(cursor.getString(cursor.getColumnIndex("name")));
			publicAccount.setType(cursor.getInt(cursor.getColumnIndex("type")));
			publicAccount.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
			publicAccount.setIntro(cursor.getString(cursor.getColumnIndex("intro")));
			publicAccount.setFocus(cursor.getInt(cursor.getColumnIndex("focus")));
			publicAccount.setReceive(cursor.getInt(cursor.getColumnIndex("receive")));
			publicAccount.setAccount(cursor.getString(cursor.getColumnIndex("account")));
			cursor.close();
		}else {
			cursor.close();
			publicAccount = null;
		}
		return publicAccount;
	}
}
