/*
 * Wraps an Android SQLiteOpenHelper around one local SQLite database. On a fresh install it
 * creates the whole schema, and on upgrade it steps an older schema forward one version block at a
 * time. Every data method gets its handle through the overridden getWritableDatabase, which keeps
 * the first opened connection in a static field, so all instances share that one connection for
 * both reads and writes. Callers pass raw SQL, or table names with ContentValues. Queries return
 * Cursors that the caller must close, while findAll and findByObject copy rows into objects by
 * matching column names to field names and calling their setters through reflection.
 */
package com.zallevan.officehelper.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;

import com.zallevan.officehelper.util.Util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 数据库
 * 
 */
public class DataBase extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "WSOH";
	/**
	 * Existing installs with a lower stored version get onUpgrade(old, 19). Raising this value is
	 * what makes a new upgrade block run, so a schema change needs both an edit in onCreate and a
	 * matching block in onUpgrade.
	 */
	public static final int DATABASE_VERSION = 19;
	public static final String CONTECT_TABLE = "contact_table";
	public static final String PERSONAL_CONTECT_TABLE = "personal_contact_table";
	public static final String GROUP_TABLE = "group_table";
	public static final String MESSAGE_TABLE = "message_content_table";
	/**
	 * Names a view, not a table. It joins MESSAGE_TABLE with MESSAGE_STATUS_TALBE, and a SQLite
	 * view without triggers cannot be written, so inserts and updates must target those two
	 * tables.
	 */
	public static final String MESSAGE_VIEW = "message_table";
	public static final String MESSAGE_STATUS_TALBE = "message_status_table";
	public static final String CALENDAR_TALBE = "calendar_table";
	public static final String WIFI_INTERFACE_TABLE = "wifi_interface_table";

	/**
	 * Static, so the connection opened by the first instance is reused by every later DataBase
	 * instance in the process, whatever Context each was built with. It is set once and is not
	 * cleared or closed anywhere in this class.
	 */
	private static SQLiteDatabase db = null;
	private Context context;

	/**
	 * Opens DATABASE_NAME at DATABASE_VERSION with the default cursor factory.
	 */
	public DataBase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * Only the factory argument is passed on; name and version are ignored, so this still opens
	 * DATABASE_NAME at DATABASE_VERSION.
	 */
	public DataBase(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
		super(context, DATABASE_NAME, factory, DATABASE_VERSION);
		this.context = context;
	}

	/**
	 * 创建表及表中字段名称
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Runs only when no database file exists yet, and builds the version-19 schema in one pass
		// without calling onUpgrade. Column types such as TNT, TXT, LONG and DATETIME contain none
		// of SQLite's INT, CHAR, TEXT, BLOB or REAL keywords, so those columns get NUMERIC
		// affinity, and a text value like "123" written to a TXT column is stored as the integer
		// 123.
		String contact_table_create = "create table " + CONTECT_TABLE + "("
				+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
				+ "name TEXT, job TEXT, dept TEXT, "
				+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT," +
				" adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, isAdmin TXT, jobType INT, pinyin TXT" + ")";
		String calendar_table_create = "create table " + CALENDAR_TALBE + "("
				+ "id INT, fid TEXT," + "rTitle TEXT, content TEXT, " + "startTime DATETIME, endTime DATETIME, "
				+ "isAllDay INT, autoDone TEXT, " + "belongs INT,calState INT,calType INT,contentType INT,"
				+ "calCreate TEXT,repeateString TEXT,meetingId TEXT,"
				+ "contentTypeID TEXT,createTime DATETIME,"
				+ "calendarShare TEXT,calendarFilesSet TEXT,calendarAppendSet TEXT,calendarAlertSet TEXT" + ")";

		String message_content_table_create = "create table " + MESSAGE_TABLE + "("
				+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
				+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT," +
				"groupId TEXT, isInsertMsg int,contentType TEXT" + ")";
		String message_status_table_create = "create table " + MESSAGE_STATUS_TALBE + "("
				+ "id INT,  type TEXT, senderId TEXT, " + "state TEXT, ownerId TEXT" + ")";
		// The view is an inner join on id, so a message row appears only when a status row with
		// the same id exists. Its state column comes from the status table, not from
		// MESSAGE_TABLE.state, and duplicate ids in either table multiply the joined rows.
		String message_view_create = "create view " + MESSAGE_VIEW + " as select " + MESSAGE_TABLE + ".id as id, "
				+ MESSAGE_TABLE + ".type as type, " + MESSAGE_TABLE + ".content as content, " + MESSAGE_TABLE
				+ ".timeStamp as timeStamp, " + MESSAGE_TABLE + ".senderId as senderId, " + MESSAGE_TABLE
				+ ".senderName as senderName, " + MESSAGE_STATUS_TALBE + ".state as state, " + MESSAGE_TABLE
				+ ".ext as ext, " + MESSAGE_TABLE + ".ownerId as ownerId, " + MESSAGE_TABLE + ".recipients as recipients," + 
				MESSAGE_TABLE + ".groupId as groupId," + MESSAGE_TABLE + ".isInsertMsg as isInsertMsg ,"  + MESSAGE_TABLE + ".contentType as contentType"
				+ " from " + MESSAGE_TABLE + ", " + MESSAGE_STATUS_TALBE + " where " + MESSAGE_TABLE
				+ ".id = " + MESSAGE_STATUS_TALBE + ".id";
		String message_group_table_create = "create table " + GROUP_TABLE + "(" + "id INT, name TEXT,"
				+ "adminId TEXT,"
				+ "icon TEXT, intro TEXT, createTime TEXT, members TEXT, state INT" + ")";
		// ipstartlong and ipendlong hold numbers beside the ipstart and ipend text columns.
		String wifi_interface_table_create = "create table " + WIFI_INTERFACE_TABLE + "("
				+ "isonlineurl TEXT, guesturl TEXT, refreshurl TEXT, accessurl TEXT, historyurl TEXT, offlineurl TEXT, "
				+ "ssid TEXT, ipstart TEXT, ipend TEXT, ipstartlong LONG, ipendlong LONG" + ")";

		// AUTOINCREMENT lets SQLite assign ids that are never reused in this table, so inserts
		// should leave id out; message_sort below works the same way.
		String message_cache_table = "create table message_cache(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,  type TEXT, content TEXT, state TEXT, ownerId TEXT"
				+ ")"; 
		String personal_contact_table_create = "create table " + PERSONAL_CONTECT_TABLE + "("
				+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
				+ "name TEXT, job TEXT, dept TEXT, "
				+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT," +
				" personalId TXT" + ")";
		String account_messgae_table = "create table account_message(id INT,name TEXT,fromuser TEXT,touser TEXT,sendtime TEXT,content TEXT,"
				+ "type INT,ext TEXT,token TEXT,state INT)";
		String account_table = "create table account_table(id TNT,account TEXT,type TNT,name TEXT,icon TEXT,intro TEXT,focus TNT,receive TNT,follow TNT,flag TNT, source TEXT)";
		String account_message_title = "create table account_msg_title(id TNT,account TEXT,type TNT,name TEXT,article TEXT,date TEXT,icon TEXT,mesCount TNT)";
		String message_sort_table = "create table message_sort(id INTEGER PRIMARY KEY AUTOINCREMENT,type TNT,groupId TEXT)";
		String collect_table_table = "create table collect_table(id TNT,type TNT,content TEXT,contentType TEXT,senderId TEXT,ext TNT,picpre TEXT," +
				"title TEXT,summary TEXT,account TEXT,msgType TNT,creator TEXT,createTime DATETIME)";
		
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
		// throws, none of the tables remain and the version number is not recorded.
		db.execSQL(contact_table_create);
		db.execSQL(message_content_table_create);
		db.execSQL(calendar_table_create);
		db.execSQL(message_status_table_create);
		db.execSQL(message_view_create);
		db.execSQL(message_group_table_create);
		db.execSQL(wifi_interface_table_create);
		db.execSQL(message_cache_table);
		db.execSQL(personal_contact_table_create);
		db.execSQL(account_messgae_table);
		db.execSQL(account_table);
		db.execSQL(account_message_title);
		db.execSQL(message_sort_table);
		db.execSQL(collect_table_table);
	}

	/**
	 * Each block runs when oldVersion is at or below its starting version and newVersion is at or
	 * above the next one, so the blocks apply cumulatively in order. For example, going from 9 to
	 * 19 runs the blocks ending at 10, 11, 12, 13, 15, 16, 17, 18 and 19. Dropping a table here
	 * discards its rows; nothing is copied into the rebuilt table.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		if (oldVersion <= 1 && newVersion >= 2) {
			// v2增加的表
			db.execSQL("drop table if exists " + MESSAGE_VIEW);
			String message_table_create = "create table " + MESSAGE_VIEW + "("
					+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
					+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT" + ")";

			db.execSQL(message_table_create);
		}
		if (oldVersion <= 2 && newVersion >= 3) {
			// v3修改的表
			db.execSQL("drop table if exists " + CONTECT_TABLE);
			String contact_table_create = "create table " + CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoWebURL TEXT, photoLocal TEXT, type TEXT, selected INT, " + "homePhone TEXT" + ")";

			db.execSQL(contact_table_create);
		}
		if (oldVersion <= 3 && newVersion >= 4) {
			// v4修改的表
			db.execSQL("drop table if exists " + MESSAGE_VIEW);
			String message_content_table_create = "create table " + MESSAGE_TABLE + "("
					+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
					+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT" + ")";
			db.execSQL(message_content_table_create);

			String message_status_table_create = "create table " + MESSAGE_STATUS_TALBE + "("
					+ "id INT,  type TEXT, senderId TEXT, " + "state TEXT, ownerId TEXT" + ")";
			db.execSQL(message_status_table_create);

			String message_view_create = "create view " + MESSAGE_VIEW + " as select " + MESSAGE_TABLE + ".id as id, "
					+ MESSAGE_TABLE + ".type as type, " + MESSAGE_TABLE + ".content as content, " + MESSAGE_TABLE
					+ ".timeStamp as timeStamp, " + MESSAGE_TABLE + ".senderId as senderId, " + MESSAGE_TABLE
					+ ".senderName as senderName, " + MESSAGE_STATUS_TALBE + ".state as state, " + MESSAGE_TABLE
					+ ".ext as ext, " + MESSAGE_TABLE + ".ownerId as ownerId, " + MESSAGE_TABLE + ".recipients as recipients" + " from "
					+ MESSAGE_TABLE + ", " + MESSAGE_STATUS_TALBE + " where " + MESSAGE_TABLE + ".id = "
					+ MESSAGE_STATUS_TALBE + ".id";

			db.execSQL(message_view_create);
		}
		if (oldVersion <= 4 && newVersion >= 5) {
			String wifi_interface_table_create = "create table " + WIFI_INTERFACE_TABLE + "("
					+ "isonlineurl TEXT, guesturl TEXT, refreshurl TEXT, accessurl TEXT, historyurl TEXT, offlineurl TEXT, "
					+ "ssid TEXT, ipstart TEXT, ipend TEXT, ipstartlong LONG, ipendlong LONG" + ")";

			db.execSQL(wifi_interface_table_create);
		}
		// MESSAGE_TABLE is recreated before the view is dropped and rebuilt, so the new view's
		// column list can include groupId.
		if (oldVersion <= 5 && newVersion >= 6) {
			String message_group_table_create = "create table " + GROUP_TABLE + "(" + "id INT, name TEXT,"
					+ "adminId TEXT,"
					+ " icon TEXT, intro TEXT, createTime TEXT, members TEXT, state INT" + ")";
			db.execSQL(message_group_table_create);
			//更改message_content_table的结构
			db.execSQL("drop table if exists " + MESSAGE_TABLE);
			String message_content_table_create = "create table " + MESSAGE_TABLE + "("
					+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
					+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT," +
					"groupId TEXT" + ")";
			db.execSQL(message_content_table_create);
			//更改message_table
			db.execSQL("drop view if exists " + MESSAGE_VIEW);
			String message_view_create = "create view " + MESSAGE_VIEW + " as select " + MESSAGE_TABLE + ".id as id, "
					+ MESSAGE_TABLE + ".type as type, " + MESSAGE_TABLE + ".content as content, " + MESSAGE_TABLE
					+ ".timeStamp as timeStamp, " + MESSAGE_TABLE + ".senderId as senderId, " + MESSAGE_TABLE
					+ ".senderName as senderName, " + MESSAGE_STATUS_TALBE + ".state as state, " + MESSAGE_TABLE
					+ ".ext as ext, " + MESSAGE_TABLE + ".ownerId as ownerId, " + MESSAGE_TABLE + ".recipients as recipients," + 
					MESSAGE_TABLE + ".groupId as groupId" + " from "
					+ MESSAGE_TABLE + ", " + MESSAGE_STATUS_TALBE + " where " + MESSAGE_TABLE + ".id = "
					+ MESSAGE_STATUS_TALBE + ".id";

			db.execSQL(message_view_create);
		}
		if (oldVersion <= 6 && newVersion >= 7) {
			String message_cache_table = "create table message_cache(" + "id INTEGER PRIMARY KEY AUTOINCREMENT,  type TEXT, content TEXT, state TEXT, ownerId TEXT"
					+ ")"; 
			db.execSQL(message_cache_table);
		}
		if (oldVersion <= 7 && newVersion >= 8) {
			// v8修改的表
			db.execSQL("drop table if exists " + CONTECT_TABLE);
			String contact_table_create = "create table " + CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, foucs TEXT, childCount INT" + ")";
			db.execSQL(contact_table_create);
			// v8新增的表
			String personal_contact_table_create = "create table " + PERSONAL_CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, foucs TEXT, childCount INT" + ")";
			db.execSQL(personal_contact_table_create);
		}
		if (oldVersion <= 8 && newVersion >= 9) {
			String account_messgae_table = "create table account_message(id INT,name TEXT,fromuser TEXT,touser TEXT,sendtime TEXT,content TEXT,"
					+ "type INT,ext TEXT,token TEXT,state INT)";
			String account_table = "create table account_table(id TNT,account TEXT,type TNT,name TEXT,icon TEXT,intro TEXT,focus TNT,receive TNT,follow TNT,flag TNT)";
			String account_message_title = "create table account_msg_title(id TNT,account TEXT,type TNT,name TEXT,article TEXT,date TEXT,icon TEXT,mesCount TNT)";
			db.execSQL(account_messgae_table);
			db.execSQL(account_table);
			db.execSQL(account_message_title);
		}
		if (oldVersion <= 9 && newVersion >= 10) {
			// v10修改的表
			db.execSQL("drop table if exists " + PERSONAL_CONTECT_TABLE);
			String personal_contact_table_create = "create table " + PERSONAL_CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, foucs TEXT, childCount INT, " +
					"personalId TXT" + ")";
			db.execSQL(personal_contact_table_create);
		}
		if (oldVersion <= 10 && newVersion >= 11) {
			// v11修改的表
			db.execSQL("drop table if exists " + PERSONAL_CONTECT_TABLE);
			String personal_contact_table_create = "create table " + PERSONAL_CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT, " +
					"personalId TXT" + ")";
			db.execSQL(personal_contact_table_create);
		}
		if (oldVersion <= 11 && newVersion >= 12) {
			//新增消息排序表
			String message_sort_table = "create table message_sort(id INTEGER PRIMARY KEY AUTOINCREMENT,type TNT,groupId TEXT)";
			db.execSQL(message_sort_table);
			//v12修改的表
			db.execSQL("drop table if exists " + CONTECT_TABLE);
			String contact_table_create = "create table " + CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT," +
					" adType INT" + ")";
			db.execSQL(contact_table_create);
		}
		// Dropping the calendar table discards every stored calendar row before the wider column
		// set is created.
		if (oldVersion <= 12 && newVersion >= 13) {
			//修改日历表
			db.execSQL("drop table if exists " + CALENDAR_TALBE);
			String calendar_table_create = "create table " + CALENDAR_TALBE + "("
					+ "id INT, fid TEXT," + "rTitle TEXT, content TEXT, " + "startTime DATETIME, endTime DATETIME, "
					+ "isAllDay INT, autoDone TEXT, " + "belongs INT,calState INT,calType INT,contentType INT,"
					+ "calCreate TEXT,repeateString TEXT,meetingId TEXT,"
					+ "contentTypeID TEXT,createTime DATETIME,"
					+ "calendarShare TEXT,calendarFilesSet TEXT,calendarAppendSet TEXT,calendarAlertSet TEXT" + ")";
			db.execSQL(calendar_table_create);
		}
		// The condition only needs oldVersion at most 14, so databases at 13 or 14 both rebuild
		// collect_table here. The drop comes first so that create does not fail on an existing
		// table.
		if (oldVersion <= 14 && newVersion >= 15) {
			db.execSQL("drop table if exists collect_table");
			String collect_table_table = "create table collect_table(id TNT,type TNT,content TEXT,contentType TEXT,senderId TEXT,ext TNT,picpre TEXT," +
			"title TEXT,summary TEXT,account TEXT,msgType TNT,creator TEXT,createTime DATETIME)";
			db.execSQL(collect_table_table);
		}
		
		// Rebuilds the message table, the view and the contact table together. Earlier messages
		// and contacts are lost, while MESSAGE_STATUS_TALBE keeps its rows.
		if (oldVersion <= 15 && newVersion >= 16) {
			//更改message_content_table的结构
			db.execSQL("drop table if exists " + MESSAGE_TABLE);
			String message_content_table_create = "create table " + MESSAGE_TABLE + "("
					+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
					+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT, recipientsName TEXT, " +
					"groupId TEXT, isInsertMsg int" + ")";
			db.execSQL(message_content_table_create);
			//更改message_table
			db.execSQL("drop view if exists " + MESSAGE_VIEW);
			String message_view_create = "create view " + MESSAGE_VIEW + " as select " + MESSAGE_TABLE + ".id as id, "
					+ MESSAGE_TABLE + ".type as type, " + MESSAGE_TABLE + ".content as content, " + MESSAGE_TABLE
					+ ".timeStamp as timeStamp, " + MESSAGE_TABLE + ".senderId as senderId, " + MESSAGE_TABLE
					+ ".senderName as senderName, " + MESSAGE_STATUS_TALBE + ".state as state, " + MESSAGE_TABLE
					+ ".ext as ext, " + MESSAGE_TABLE + ".ownerId as ownerId, " + MESSAGE_TABLE + ".recipients as recipients, " + 
					MESSAGE_TABLE + ".recipientsName as recipientsName," + MESSAGE_TABLE + ".groupId as groupId, "
					+ MESSAGE_TABLE + ".isInsertMsg as isInsertMsg" + " from "
					+ MESSAGE_TABLE + ", " + MESSAGE_STATUS_TALBE + " where " + MESSAGE_TABLE + ".id = "
					+ MESSAGE_STATUS_TALBE + ".id";

			db.execSQL(message_view_create);
			
			//修改联系人表
			db.execSQL("drop table if exists " + CONTECT_TABLE);
			String contact_table_create = "create table " + CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT," +
					" adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, isAdmin TXT, jobType INT" + ")";
			db.execSQL(contact_table_create);
			
		}
		if (oldVersion <= 16 && newVersion >= 17) {
			db.execSQL("drop table if exists " + CONTECT_TABLE);
			String contact_table_create = "create table " + CONTECT_TABLE + "("
					+ "id TEXT, pId TEXT, ipPhone TEXT, " + "mobileNumber TEXT, email TEXT, "
					+ "name TEXT, job TEXT, dept TEXT, "
					+ "photoUrl TEXT, type TEXT, selected INT, " + "homePhone TEXT, focus TEXT, childCount INT," +
					" adType INT, isDelete INT DEFAULT 0, enName TXT, enJob TXT, isAdmin TXT, jobType INT, pinyin TXT" + ")";
			db.execSQL(contact_table_create);
			
		}
		
		// The statement is built before the drop and run after it. The view is then rebuilt so
		// that it exposes contentType, giving the same view columns that onCreate builds.
		if (oldVersion <= 17 && newVersion >= 18) {
			String message_content_table_create = "create table " + MESSAGE_TABLE + "("
					+ "id INT, type TEXT, content TEXT, timeStamp TEXT, " + "senderId TEXT, senderName TEXT, "
					+ "state TEXT, ext TEXT, " + "ownerId TEXT, recipients TEXT," +
					"groupId TEXT, isInsertMsg int,contentType TEXT" + ")";
			db.execSQL("drop table if exists " + MESSAGE_TABLE);
			db.execSQL(message_content_table_create);
			
			db.execSQL("drop view if exists " + MESSAGE_VIEW);
			String message_view_create = "create view " + MESSAGE_VIEW + " as select " + MESSAGE_TABLE + ".id as id, "
					+ MESSAGE_TABLE + ".type as type, " + MESSAGE_TABLE + ".content as content, " + MESSAGE_TABLE
					+ ".timeStamp as timeStamp, " + MESSAGE_TABLE + ".senderId as senderId, " + MESSAGE_TABLE
					+ ".senderName as senderName, " + MESSAGE_STATUS_TALBE + ".state as state, " + MESSAGE_TABLE
					+ ".ext as ext, " + MESSAGE_TABLE + ".ownerId as ownerId, " + MESSAGE_TABLE + ".recipients as recipients," + 
					MESSAGE_TABLE + ".groupId as groupId," + MESSAGE_TABLE + ".isInsertMsg as isInsertMsg ," +
							 MESSAGE_TABLE + ".contentType as contentType"
					+ " from " + MESSAGE_TABLE + ", " + MESSAGE_STATUS_TALBE + " where " + MESSAGE_TABLE
					+ ".id = " + MESSAGE_STATUS_TALBE + ".id";

			db.execSQL(message_view_create);
		}
		// Replaces account_table with a version that adds source; existing account rows are
		// dropped, not migrated.
		if (oldVersion <= 18 && newVersion >= 19) {
			//关注号表新增source字段
			db.execSQL("drop table if exists account_table");
			String account_table = "create table account_table(id TNT,account TEXT,type TNT,name TEXT,icon TEXT,intro TEXT,focus TNT,receive TNT,follow TNT,flag TNT, source TEXT)";
			db.execSQL(account_table);

		}
	}

	/**
	 * Opening a writable handle makes SQLiteOpenHelper run onCreate or onUpgrade now, if needed,
	 * rather than on the first query. It returns true whenever it returns, since any failure
	 * surfaces as an exception.
	 */
	public boolean onCreate() {
		getWritableDatabase();
		return true;
	}

	/**
	 * Runs one statement that returns no rows; an SQLException propagates to the caller.
	 */
	public void execSQL(String sql) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(sql);
	}

	/**
	 * The args array fills the ? placeholders in order.
	 */
	public void execSQL(String sql, Object[] args) {
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL(sql, args);
	}

	/**
	 * The caller owns the returned Cursor and must close it.
	 */
	public Cursor rawQuery(String sql, String[] args){
		SQLiteDatabase db = getWritableDatabase();
		return db.rawQuery(sql, args);
	}
	/**
	 * Returns 0 whatever row id db.insert produces, and passes null in place of nullColumnHack.
	 * SQLiteDatabase.insert reports errors by returning -1 rather than throwing, and that value is
	 * not passed on.
	 */
	public long insert(String tableName, String nullColumnHack, ContentValues values) {
		SQLiteDatabase db = getWritableDatabase();
		db.insert(tableName, null, values);
		return 0;
	}

	/**
	 * tableName goes to setTables, so it may also be a join list such as "a, b". No limit or
	 * distinct is applied, and the caller must close the Cursor.
	 */
	public Cursor query(String tableName, String[] projection, String selection, String[] selectionArgs, String groupBy,
			String having, String sortOrder) {
		SQLiteDatabase db = getWritableDatabase();
		SQLiteQueryBuilder sb = new SQLiteQueryBuilder();
		sb.setTables(tableName);

		return sb.query(db, projection, selection, selectionArgs, groupBy, having, sortOrder);
	}

	/**
	 * Returns 0 regardless of how many rows changed. An SQLException from opening or updating is
	 * printed and not rethrown.
	 */
	public int update(String tableName, ContentValues values, String whereClause, String[] whereArgs) {
		SQLiteDatabase db;
		try {
			db = getWritableDatabase();
			db.update(tableName, values, whereClause, whereArgs);
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/**
	 * Returns the number of rows deleted; a null whereClause deletes every row of the table.
	 */
	public int delete(String tableName, String whereClause, String[] whereArgs) {
		SQLiteDatabase db = getWritableDatabase();
		return db.delete(tableName, whereClause, whereArgs);
	}

	/**
	 * 通用的执行sql语句
	 * 
	 * @param sql
	 * @return 返回一条以列为单位的数据
	 */
	public Cursor queryObject(String sql, String[] object) {
		// Works like rawQuery: the Cursor stays open for the caller to close.
		SQLiteDatabase db = getWritableDatabase();
		return db.rawQuery(sql, object);
	}

	/**
	 * 通用的执行sql语句
	 */
	public boolean execObject(String sql, Object[] values) {
		// Returns false instead of throwing when the statement raises SQLException, so callers
		// branch on the result.
		SQLiteDatabase db = getWritableDatabase();
		try {
			db.execSQL(sql, values);
		} catch (SQLException e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	/**
	 * 事务执行sql语句
	 * 
	 * @param sqlArray
	 *            每个HashMap以sql语句为键、绑定参数为值
	 */
	public void execTransaction(ArrayList<HashMap<String, String[]>> sqlArray) {
		// Runs every statement of every map in one transaction. Either all of them take effect,
		// or, if any throws, endTransaction rolls them all back and the exception reaches the
		// caller.
		SQLiteDatabase db = getWritableDatabase();
		// 开始一个原子操作
		db.beginTransaction();
		try {
			for (HashMap<String, String[]> sqlLists : sqlArray) {
				// Statements within one HashMap run in the map's unspecified key order, and one
				// map cannot hold the same SQL twice with different arguments, because a second
				// put replaces the first. The list order between maps is kept, so inserting two
				// rows with the same SQL string needs two maps.
				Set<String> allSql = sqlLists.keySet();
				Iterator<String> it = allSql.iterator();
				while (it.hasNext()) {
					String sqlKey = it.next();
					db.execSQL(sqlKey, sqlLists.get(sqlKey));
				}
			}
			// Without this mark, endTransaction would roll back even after every statement
			// succeeded.
			db.setTransactionSuccessful(); // 设置原子操作是否成功
		} finally {
			db.endTransaction(); // 结束原子操作
		}
	}

	/**
	 * Reads column 0 of the first row, as returned by "select count(*) ...". On an empty result
	 * getLong throws, and the finally block still closes the cursor.
	 */
	public long getCount(String sql, String[] object) {
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, object);
		try {
			cursor.moveToFirst();
			return cursor.getLong(0);
		} finally {
			cursor.close();
		}
	}

	/**
	 * Drops tableName if it exists; a failure is printed, not thrown.
	 */
	@SuppressWarnings("unused")
	private void dropTable(String tableName) {
		SQLiteDatabase db = getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + tableName;
		try {
			db.execSQL(sql);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns one new instance of clazz per row, filling each field declared directly on clazz
	 * whose name equals a result column. Fields inherited from superclasses are not seen.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public List findAll(Class clazz, String sql, String[] object) {
		// newInstance needs an accessible no-argument constructor. Any exception ends the loop,
		// and the list returns only the objects already completed, without the one being filled.
		List list = new ArrayList();
		SQLiteDatabase db = getWritableDatabase();
		Cursor cursor = db.rawQuery(sql, object);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// 获得实体类实例
					Object cls = clazz.newInstance();
					// 获得实体类属性字段
					Field[] fields = clazz.getDeclaredFields();
					for (Field field : fields) {
						String key = field.getName();
						// 如果是序列化则不参加对应
						if (key.equals("serialVersionUID")) {
							continue;
						}
						// Column names must equal field names exactly: field ipPhone reads column
						// ipPhone, and a query alias such as "mobileNumber as phone" would only
						// fill a field named phone.
						int index = cursor.getColumnIndex(key);
						// 如果不存在,则不参加对应
						if (index == -1) {
							continue;
						}

						// The setter name is "set" plus the field name with its first letter
						// upper-cased, so field name leads to setName(String). A missing setter
						// throws NoSuchMethodException, which ends the whole read.
						Method setMethod = clazz.getDeclaredMethod(
								"set" + key.substring(0, 1).toUpperCase() + key.substring(1), field.getType());
						Util.print("fieldType:" + field.getType().toString());
						// Class.toString gives "int" or "long" for primitives and "class
						// java.lang.Integer" for boxed types, hence the endsWith checks. Fields of
						// type boolean, double or any other unmatched type keep their defaults.
						if (field.getType().toString().equals("int")
								|| field.getType().toString().endsWith("Integer")) {
							setMethod.invoke(cls, cursor.getInt(cursor.getColumnIndex(key)));
						} else if (field.getType().toString().endsWith("String")){
							setMethod.invoke(cls, cursor.getString(cursor.getColumnIndex(key)));
						} else if(field.getType().isArray()){
							// Array fields receive getBlob's byte[], so the setter must accept
							// byte[], or invoke throws.
							setMethod.invoke(cls, cursor.getBlob(cursor.getColumnIndex(key)));
						}else if(field.getType().toString().endsWith("Long")|| field.getType().toString().endsWith("long")){
							setMethod.invoke(cls,cursor.getLong(cursor.getColumnIndex(key)));
						}
					}
					// Reached only after every matching field of the row has been set.
					list.add(cls);
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return list;
	}

	/**
	 * 根据某个字段，获取一个实体类
	 * 
	 * @param clazz
	 *            实体类
	 * @param sql
	 *            查询sql
	 * @param id
	 *            查询参数
	 * @return 实体类
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public Object findByObject(Class clazz, String sql, String[] id) {
		// Returns a single instance that every row overwrites, so with several rows the last row's
		// values win. With no rows the result is a freshly constructed object with default fields
		// rather than null; if newInstance fails, null is returned.
		Object cls = null;
		SQLiteDatabase db = getWritableDatabase();
		try {
			// 获得实体类实例
			cls = clazz.newInstance();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		Cursor cursor = db.rawQuery(sql, id);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					// 获得实体类属性字段
					Field[] fields = clazz.getDeclaredFields();
					for (Field field : fields) {
						String key = field.getName();
						// 如果是序列化则不参加对应
						if (key.equals("serialVersionUID")) {
							continue;
						}
						int index = cursor.getColumnIndex(key);
						// 如果不存在,则不参加对应
						if (index == -1) {
							continue;
						}

						Method setMethod = clazz.getDeclaredMethod(
								"set" + key.substring(0, 1).toUpperCase() + key.substring(1), field.getType());
						// Uses the same type matching as findAll, except that array fields are not
						// filled here.
						if (field.getType().toString().equals("int")
								|| field.getType().toString().endsWith("Integer")) {
							setMethod.invoke(cls, cursor.getInt(cursor.getColumnIndex(key)));
						} else if(field.getType().toString().endsWith("long")|| field.getType().toString().endsWith("Long")){
							setMethod.invoke(cls,cursor.getLong(cursor.getColumnIndex(key)));
						} else if (field.getType().toString().endsWith("String")) {
							setMethod.invoke(cls, cursor.getString(cursor.getColumnIndex(key)));
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				cursor.close();
			}
		}
		return cls;
	}

	/**
	 * Reads share the single writable connection and never get a separate read-only handle.
	 */
	@Override
	public SQLiteDatabase getReadableDatabase() {
		return getWritableDatabase();
	}

	@Override
	public SQLiteDatabase getWritableDatabase() {
		// The first call opens the database through SQLiteOpenHelper, running onCreate or
		// onUpgrade if needed. Later calls return the cached static handle without checking
		// whether it is still open.
		if (db == null) {
			db = super.getWritableDatabase();
		}
		return db;
	}
}
