/*
 * Opens the client's SQLite database under the app files directory, in a folder named after the
 * package, creating the directory first. It defines the legacy user table, a newer user table with
 * an auto_token column, and an analytics event table. Constructing the helper also runs a one-time
 * step, guarded by a preference flag, that creates the newer user table and copies the legacy
 * users into it.
 */
package com.velvonex.core.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvonex.core.common.bean.SdkInfo;
import com.velvonex.core.utils.LogUtil;
import com.velvonex.core.utils.PreferenceUtil;

import java.io.File;

class DbHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "jh_user.db";
	public static final String TABLE_NAME_USER_OLD = "user";

	public static final String TABLE_NAME_USER = "userNew";

	public static final String TABLE_NAME_ANALYSIS_EVENT = "AnalysisEvent" ;
	private static final int DB_VERSION = 2;

   /**
    * The newer user table adds a required auto_token column; "if not exists" lets this run on both
    * fresh and existing databases.
    */
   public static final String CREATE_NEW_TABLE_USE = "create table if not exists "+ TABLE_NAME_USER +"(id INTEGER PRIMARY KEY AUTOINCREMENT,user_account varchar(32) not null , password varchar(32) not null,time int not null, auto_token TEXT not null);";

	private static String TAG = SQLiteOpenHelper.class.getName();


	DbHelper(Context context) {
		// The name passed is an absolute path, so the file lives outside the default databases
		// folder.
		super(context, getMyDatabaseName(context), null, DB_VERSION);
		LogUtil.d(TAG,"DbHelper");
		createNewTableUser(context) ;
	}

	private void createNewTableUser(Context context){
		synchronized (DbHelper.class){
			// The flag defaults to false, so the copy runs on first construction; it is only set
			// after the copy returns, so a copy that throws is retried next time.
			boolean isDbSynsed = PreferenceUtil.getBoolean(context, "is_db_synsed",false) ;
			if(!isDbSynsed){
				LogUtil.d(TAG,"createNewTableUser");
				// On a fresh database this call runs onCreate first, which already makes userNew,
				// so the following create statement is a no-op.
				SQLiteDatabase db =getWritableDatabase() ;
				db.execSQL(CREATE_NEW_TABLE_USE);
				UserDao.copyOldUserTable(db);
				PreferenceUtil.putBoolean(context, "is_db_synsed",true);
			}
		}
	}

	private static String getMyDatabaseName(Context context){
		String dbDir = context.getFilesDir().getAbsolutePath() + File.separator + ".velvonex" + File.separator + SdkInfo.getInstance().getPackageName(context);
		String dbPath = dbDir + File.separator + DB_NAME;
		File file = new File(dbDir);
		if (!file.exists()) {
			// The directory must exist before the helper opens the file at this path.
			file.mkdirs();
		}
		return dbPath;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		String sql;
		sql = "create table if not exists "+TABLE_NAME_USER_OLD+"(id INTEGER PRIMARY KEY AUTOINCREMENT,user_account varchar(32) not null , password varchar(32) not null,time int not null);";
		db.execSQL(sql);
		LogUtil.d("DbHelper  onCreate");
		sql = CREATE_NEW_TABLE_USE ;
		db.execSQL(sql);
		sql = "create table if not exists "+ TABLE_NAME_ANALYSIS_EVENT +" (id INTEGER PRIMARY KEY AUTOINCREMENT,createTime int not null , event varchar(64) not null, userName varchar(64) not null , isUploader bit(1) not null);";
		db.execSQL(sql);

	}

	/**
	 * Only logs, with no schema change.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.d("DbHelper  onUpgrade-->oldVersion:"+oldVersion+"-->newVersion:"+newVersion);
	}

	/**
	 * An empty override stops the platform default from throwing when the stored version is higher
	 * than this one.
	 */
	@Override
	public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {

	}

	/**
	 * Drops only the legacy table; userNew is kept, along with its rows.
	 */
	private void resetDb(SQLiteDatabase db) {
	    String drp_table = "drop table if exists "+TABLE_NAME_USER_OLD;
		db.execSQL(drp_table);
		db.execSQL(CREATE_NEW_TABLE_USE);
	}
}
