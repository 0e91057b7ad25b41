/*
 * Keeps voice messages in a local SQLite table named voice and gives callers thin insert, delete,
 * update and query wrappers over it. One open helper is shared by every instance and created under
 * a lock on the first open, while each instance keeps its own writable handle. open must run
 * before any data method, because those methods use the handle directly and it is null until then.
 * A change to DB_VERSION drops the table and builds it again, losing stored messages.
 */
package cn.rallatra.voicemail.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

/**
 * 数据库管理
 */
public class MyDataBase {
	private static final String TAG = MyDataBase.class.getSimpleName();

	private static final int DB_VERSION = 1;
	private static final String DB_NAME = "voicemail.db";

	public static final String VOICE_ID = "_id";// 自增ID
	public static final String VOICE_MOBILE = "mobile";//对应的手机号
	public static final String VOICE_CALLER="caller";//来电方
	public static final String VOICE_LEAVE_WORD_TIME="leave_word_time";//留言时间
	public static final String VOICE_LEAVE_WORD_TIMES="leave_word_times";//留言时长
	public static final String VOICE_LEAVE_WORD_PATH="leave_word_path";//留言路径
	public static final String VOICE_FLAG="flag";//状态
	public static final String VOICE_PATHID="pathid";//语音id
	public static final String TABLE_VOICE = "voice";
	private static String SQL_CREATE_VOICE_TABLE = "CREATE TABLE IF NOT EXISTS "
					+ TABLE_VOICE + " ("
					+ VOICE_ID + " INTEGER PRIMARY KEY AUTOINCREMENT,"
					+ VOICE_MOBILE + " VARCHAR(60),"
					+ VOICE_CALLER + " VARCHAR(60),"
					+ VOICE_LEAVE_WORD_TIME + " VARCHAR(60),"
					+ VOICE_LEAVE_WORD_TIMES + " VARCHAR(60),"
					+ VOICE_LEAVE_WORD_PATH + " VARCHAR(200),"
					+ VOICE_FLAG + " INTEGER,"
					+ VOICE_PATHID + " INTEGER)"; 
	
	/**
	 * Static, so all instances share one helper; INSTANCE_LOCK guards only its creation.
	 */
	private static DatabaseOpenHelper mHelper = null;
	private static Object INSTANCE_LOCK = new Object();// 锁
	private SQLiteDatabase mSQLiteDatabase = null;//数据库
	private Context context;// 上下文


	public MyDataBase(Context ctx) {
		this.context = ctx;
	}

	/**
	 * 打开数据库
	 */
	public void open() {
		try {
			synchronized (INSTANCE_LOCK) {
				if (mHelper == null) {
					mHelper = new DatabaseOpenHelper(context);
				}
			}
			// Reuses the handle while it is open and asks the helper again after a close, so open
			// may be called repeatedly.
			if (mSQLiteDatabase == null || !mSQLiteDatabase.isOpen()) {
				mSQLiteDatabase = mHelper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 关闭数据库
	 */
	public void close() {
		if (mHelper != null) {
			// Closing the helper closes the database it handed out, which affects every instance
			// sharing it.
			mHelper.close();
		}
	}

	/**
	 * 插入数据
	 * 
	 * @param database
	 * @param contentValues
	 */
	public long insertData(String database, ContentValues contentValues) {
		// The caller column is passed as the null column hack, so an empty ContentValues still
		// inserts a row; the result is the new row id, or -1 on failure.
		return mSQLiteDatabase.insert(database, VOICE_CALLER, contentValues);
	}

	/**
	 * 删除方法
	 * 
	 * @param table
	 * @param f
	 * @param id
	 * @return
	 */
	public boolean deleteData(String table, String f, String id) {

		// The value is bound as a parameter; the result is true when at least one row was removed.
		return mSQLiteDatabase.delete(table, f + "=?",
				new String[] { String.valueOf(id) }) > 0;
	}

	/**
	 * 修改方法，即按照某一字段来更新其他字段
	 * 
	 * @param table
	 * @param f
	 * @param id
	 * @param args
	 * @return boolean
	 */
	public boolean updateData(String table, String f, long id,
			ContentValues args) {
		// Builds the condition by joining the column name, an equals sign and the number, e.g.
		// pathid=7, and reports true when at least one row changed.
		return mSQLiteDatabase.update(table, args, f + "=" + id,
				null) > 0;
	}

	/**
	 * 获取方法，查询所有
	 * 
	 * @param table
	 * @param key
	 * @param selection
	 * @return
	 */
	public Cursor getAllDatas(String table, String[] key, String selection) {
		// Rows come back newest first, with leave_word_time compared as text.
		return mSQLiteDatabase.query(table, key, selection, null, null, null,
				VOICE_LEAVE_WORD_TIME+" desc");
	}


	/**
	 * 创建数据库管理类
	 */
	private class DatabaseOpenHelper extends SQLiteOpenHelper {

		public DatabaseOpenHelper(Context context) {
			super(context, DB_NAME, null, DB_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			Log.i(TAG, "创建数据库");
			db.execSQL(SQL_CREATE_VOICE_TABLE);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// Drops the table and then recreates it empty.
			db.execSQL("DROP TABLE IF EXISTS "+TABLE_VOICE);
			onCreate(db);
		}

	}
}
