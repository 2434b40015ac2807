/*
 * Creates and versions the local SQLite database with three tables: lipei, mail and chat. Each
 * table is keyed by an autoincrement table_id, and every other column is TEXT. An upgrade drops
 * every table and builds them again, so stored rows do not survive a version change.
 */
package com.garbedor.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库
 * 
 */
public class DBHelper extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "shengdao.db";// 数据库名
	public final static String LIPEI = "lipei";// 理赔
	public final static String MAIL = "mail";// 邮件
	public final static String CHAT = "chat";// 聊天
	private static final int DATABASE_VERSION = 1;

	/**
	 * Opening is lazy: the file and tables appear on the first getReadableDatabase or
	 * getWritableDatabase call, not in this constructor.
	 */
	public DBHelper(Context context) {
		// CursorFactory设置为null,使用默认值
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	// 数据库第一次被创建时onCreate会被调用
	@Override
	public void onCreate(SQLiteDatabase db) {
		String LipeiSQL = "CREATE TABLE " + LIPEI
				+ "(table_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,cid TEXT,date_time TEXT,status TEXT,video TEXT,demage_image TEXT,demage_three_image TEXT,certificate_three TEXT,three TEXT,certificate TEXT,ispackage TEXT )";
		String MailSQL = "CREATE TABLE " + MAIL
				+ "(table_id INTEGER PRIMARY KEY AUTOINCREMENT,id TEXT,mail_id TEXT,title TEXT,content TEXT,mail_date TEXT,read_date TEXT,type TEXT,status TEXT)";
		String ChatSQL = "CREATE TABLE " + CHAT
				+ "(table_id INTEGER PRIMARY KEY AUTOINCREMENT,tel TEXT,pic TEXT)";
		db.execSQL(ChatSQL);
		db.execSQL(LipeiSQL);
		db.execSQL(MailSQL);
	}

	// 如果DATABASE_VERSION值被改为2,系统发现现有数据库版本不同,即会调用onUpgrade
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// IF EXISTS lets each drop succeed even when the table is absent, so the rebuild through
		// onCreate always starts from empty tables.
		db.execSQL(dropSql(LIPEI));
		db.execSQL(dropSql(MAIL));
		db.execSQL(dropSql(CHAT));
		onCreate(db);
	}

	/**
	 * 删除数据表语句
	 */
	public String dropSql(String name) {
		return "DROP TABLE IF EXISTS " + name;
	}
}
