/*
 * Keeps a local SQLite database with three independent tables, ads, impression and phone_number,
 * and offers insert, query, count, update and delete helpers for each. Each instance builds its
 * own MyDBHelper, but the handle set by open() sits in a static field shared by every instance.
 * Methods that use that handle (the inserts, updateAdsRow and the select-star readers) need open()
 * first. The counts, deletes, drops, getADSRows and getIMPRows fetch a database from the helper
 * themselves. Cursors returned here stay open until the caller closes them.
 */
package sqlitedatabase;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class Advertise {

	/**
	 * Used only to build the helper in the constructor.
	 */
	private final Context ct;
	/**
	 * Static, so the last open() on any instance sets it for all of them, and close() on one
	 * instance closes the handle the others read through this field. It stays null until the first
	 * open(), and every method that reads it throws a NullPointerException before that.
	 */
	private static SQLiteDatabase sqlitedb;
	/**
	 * Per-instance helper; the count, delete and drop methods ask it for a database on each call
	 * instead of using sqlitedb.
	 */
	private MyDBHelper helper;
	/**
	 * Every instance passes this same name, so all of them work on one database file.
	 */
	private static final String DATABASE_NAME = "mobile_ads";
	/**
	 * When the stored database has a lower version than this, MyDBHelper.onUpgrade drops and
	 * recreates all three tables on the next open, and every stored row is lost.
	 */
	private static final int DATABASE_VERSION = 4;
	// -------------------------------------------Ads Table-------------------------------------------------------
	private static final String TABLE_ADS = "ads";
	/**
	 * Autoincrement integer key. The id column next to it is plain text with no unique constraint,
	 * so several ads rows can share an id.
	 */
	private static final String COLMN_PID = "primary_id";
	private static final String COLMN_ID = "id";
	private static final String COLMN_EXPDATE = "expdate";
	private static final String COLMN_IMPRESSION = "impressions";
	/**
	 * The only not-null column in the ads table; an insert with a null path fails, and insertEntry
	 * then returns -1.
	 */
	private static final String COLMN_PATH = "path";
	private static final String COLMN_TYPE = "type";
	private static final String COLMN_REPEAT = "repeat";
	private static final String COLMN_CHECKSUM = "checksum";
	/**
	 * Created in the table and written by insertEntry. It is not in ADS_KEYS, so getADSRows
	 * returns no title. updateAdsRow does not set it, so an update keeps the stored title.
	 */
	private static final String COLMN_TITLE = "ads_title";

	// Ads DB Tbale Fields array
	public static final String [] ADS_KEYS = {
											  COLMN_PID,
											  COLMN_ID,
											  COLMN_PATH,
											  COLMN_REPEAT,
											  COLMN_IMPRESSION,
											  COLMN_EXPDATE,
											  COLMN_TYPE,
											  COLMN_CHECKSUM
											  };

	
	// Ads Table Create statement
	private static final String CREATE_ADS_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_ADS
			+ " (" + COLMN_PID + " integer primary key autoincrement, " 
			+ COLMN_ID + " text, "
			+ COLMN_PATH + " text not null,"
			+ COLMN_REPEAT + " text, " 
			+ COLMN_IMPRESSION + " text, " 
			+ COLMN_EXPDATE	+ " text, " 
			+ COLMN_TYPE + " text, " 
			+ COLMN_CHECKSUM + " text, " 
			+ COLMN_TITLE + " text " 
			+ "); ";
	
	
	
	
	
	// -------------------------------------------Impression Table---------------------------------------------
	private static final String TABLE_IMP = "impression";
	/**
	 * Autoincrement key of the impression table; deleteIMPEntry matches on it.
	 */
	private static final String IMP_PID = "primary_id";
	private static final String IMP_APPID = "app_id";
	private static final String IMP_APPKEY = "app_key";
	private static final String IMP_USERID = "user_id";
	private static final String IMP_ADSID = "ads_id";
	/**
	 * Declared with type date, which SQLite gives NUMERIC affinity: a value that reads as a number
	 * is stored as a number, and other strings stay text.
	 */
	private static final String IMP_REGDATE = "req_date";
	private static final String IMP_DURATION = "duration";
	/**
	 * IMP_KEYS lists latitude before longitude, while the create statement puts longitude first.
	 * Cursors from getIMPRows and getAllIMPEntries therefore hold these two at swapped indexes, so
	 * read them by column name.
	 */
	private static final String IMP_LAT = "latitude";
	private static final String IMP_LONG = "longitude";
	private static final String IMP_COUNTRY_NAME = "country_name";
	private static final String IMP_COUNTRY_CODE = "country_code";
	private static final String IMP_POSTAL_CODE = "post_code";
	private static final String IMP_ADMIN_AREA = "admin_area";
	private static final String IMP_SUB_ADMIN_AREA = "sub_admin_area";
	private static final String IMP_LOCALITY = "locality";
	private static final String IMP_CALLER = "caller";

	
	
	// ImpressionDB Table Fields array
	public static final String [] IMP_KEYS = {
											  IMP_PID,
											  IMP_APPKEY,
											  IMP_APPID,
											  IMP_USERID,
											  IMP_ADSID,
											  IMP_REGDATE,
											  IMP_DURATION,
											  IMP_LAT,
											  IMP_LONG,
											  IMP_COUNTRY_NAME,
											  IMP_COUNTRY_CODE,
											  IMP_POSTAL_CODE,
											  IMP_ADMIN_AREA,
											  IMP_SUB_ADMIN_AREA,
											  IMP_LOCALITY,
											  IMP_CALLER
											  };
	
	// Impression Table Create statement
	private static final String	CREATE_IMP_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_IMP 
			+ " (" + IMP_PID + " integer primary key autoincrement, " 
			+ IMP_APPKEY + " text, " 
			+ IMP_APPID	+ " text,"
			+ IMP_USERID + " text, "
			+ IMP_ADSID	+ " text, "
			+ IMP_REGDATE + " date, "
			+ IMP_DURATION + " text,"
			+ IMP_LONG + " text, "
			+ IMP_LAT + " text, "
			+ IMP_COUNTRY_NAME + " text, " 
			+ IMP_COUNTRY_CODE + " text, "
			+ IMP_POSTAL_CODE + " text, "
			+ IMP_ADMIN_AREA + " text, "
			+ IMP_SUB_ADMIN_AREA + " text, "
			+ IMP_LOCALITY + " text, "
			+ IMP_CALLER + " text " 
			+ ");";
	
	
	
	
	// -----------------------------------------Phone Table--------------------------------------------------------
	
	
	private static final String TABLE_PHONE = "phone_number";
	/**
	 * Autoincrement key of the phone table.
	 */
	private static final String PHONE_ID = "id";
	/**
	 * The column has the same name as its table. It has no unique constraint, so the same number
	 * can be stored more than once.
	 */
	private static final String PHONE_NUMBER = "phone_number";

	
	// Phone Table Create statement
	private static final String	CREATE_PHONE_TABLE = "CREATE TABLE IF NOT EXISTS "
			+ TABLE_PHONE 
			+ " ("+ PHONE_ID + " integer primary key autoincrement, " 
			+ PHONE_NUMBER + " text "
			+ ");";
	
	
	
	
	

	/**
	 * Building the helper does not open the file; onCreate or onUpgrade run at the first
	 * getWritableDatabase or getReadableDatabase call.
	 */
	public Advertise(Context c) {
		this.ct = c;
		helper = new MyDBHelper(ct, DATABASE_NAME, null, DATABASE_VERSION);

	}

	/**
	 * Returns this so a caller can chain it, as in new Advertise(ctx).open().
	 */
	public Advertise open() {

		// The first call here may create or upgrade the schema through MyDBHelper.
		sqlitedb = helper.getWritableDatabase();
		return this;
	}

	/**
	 * Needs a prior open(); afterwards every method that reads sqlitedb works on a closed handle
	 * until open() runs again.
	 */
	public void close() {
		sqlitedb.close();
	}

	/**
	 * Counts ads rows by fetching every row and reading the cursor size, then closes the cursor;
	 * it gives the same number as getAdsRowCount.
	 */
	public int getRowCount() {

		String selectQuery = "SELECT * FROM " + TABLE_ADS;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;
	}

	/**
	 * Needs open(). It returns the new primary_id, or -1 when SQLiteDatabase.insert fails, for
	 * example on a null path.
	 */
	public long insertEntry(String strId, String strPath, String strRepeat,
			String strImpression, String strExpDate, String strType,
			String strChecksum, String ads_title) {

		ContentValues contentValues = new ContentValues();

		contentValues.put(COLMN_ID, strId);
		contentValues.put(COLMN_PATH, strPath);
		contentValues.put(COLMN_REPEAT, strRepeat);
		contentValues.put(COLMN_IMPRESSION, strImpression);
		contentValues.put(COLMN_EXPDATE, strExpDate);
		contentValues.put(COLMN_TYPE, strType);
		contentValues.put(COLMN_CHECKSUM, strChecksum);
		contentValues.put(COLMN_TITLE, ads_title);

		return sqlitedb.insert(TABLE_ADS, null, contentValues);
	}

	/**
	 * Needs open(). Returns every column of every ads row in table order, positioned before the
	 * first row.
	 */
	public Cursor getAllEntries() {
		Log.w("Updation", "Data Base Version is being Updated");
		String selectQuery = "select * FROM " + TABLE_ADS;
		return sqlitedb.rawQuery(selectQuery, null);
	}
	
	/**
	 * Runs a DISTINCT query over ADS_KEYS on all rows. Because primary_id is in the projection and
	 * differs per row, every row comes back.
	 */
	public Cursor getADSRows() {


		SQLiteDatabase db = helper.getWritableDatabase();
		String where = null;
		Cursor c = db.query(true, TABLE_ADS, ADS_KEYS, where, null, null,
				null, null, null);
		if (c != null) {

			// Leaves the cursor on its first row so the caller can read at once; on an empty table
			// there is no row, so check getCount before reading.
			c.moveToFirst();

		}
		return c;

	}
	
	/**
	 * Removes every ads row through execSQL; a SQLException reaches the caller, unlike in
	 * deleteAllEntries.
	 */
	public void deleteAdsRecord() {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql_delete = "DELETE FROM ads";
		db.execSQL(sql_delete);

	}

	/**
	 * Matches the path column, not id, and removes every row with that path.
	 */
	public void deleteAdsRecordById(String video_id) {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql_delete = "DELETE FROM ads WHERE path = ?";
		// String.valueOf turns a null argument into the text "null", so a null call only deletes
		// rows whose path is that literal text.
		db.execSQL(sql_delete, new Object[] { String.valueOf(video_id) });

		Log.w("Success deleted","123");
        
	}
	/**
	 * Counts all ads rows and closes its cursor before returning.
	 */
	public int getAdsRowCount() {
		String selectQuery = "SELECT * FROM ads";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;

	}
	
	/**
	 * Needs open(). Matches the non-unique id column, so the cursor can hold several rows. A null
	 * argument becomes the text "null".
	 */
	public Cursor getAdsRecord(String ads_id){
		Log.w("Updation", "Data Base Version is being Updated");
		String selectQuery = "select * FROM "+TABLE_ADS+" where id = ?";
		return sqlitedb.rawQuery(selectQuery, new String[] { String.valueOf(ads_id) });

	}
	
	/**
	 * Needs open(). It rewrites all rows whose id equals strId and leaves ads_title as it was. It
	 * returns the number of rows changed, which is 0 when no row has that id.
	 */
	public long updateAdsRow(String strId, String strPath, String strRepeat,
			String strImpression, String strExpDate, String strType, String strChecksum) {

		ContentValues contentValues = new ContentValues();

		contentValues.put(COLMN_ID, strId);
		contentValues.put(COLMN_PATH, strPath);
		contentValues.put(COLMN_REPEAT, strRepeat);
		contentValues.put(COLMN_IMPRESSION, strImpression);
		contentValues.put(COLMN_EXPDATE, strExpDate);
		contentValues.put(COLMN_TYPE, strType);
		contentValues.put(COLMN_CHECKSUM, strChecksum);
		

		return sqlitedb.update(TABLE_ADS, contentValues, COLMN_ID + " = ?", new String[] { strId });
	}
	
	/**
	 * Needs open(). It returns all rows whose path equals fileName and runs the same query as
	 * getAdsID.
	 */
	public Cursor getSelectedEntries(String fileName){
		String selectQuery = "select * FROM "+TABLE_ADS+" where path= ?";
		return sqlitedb.rawQuery(selectQuery, new String[] { String.valueOf(fileName) });
	}
	
	
	/**
	 * Empties the ads table while the table itself stays.
	 */
	public void deleteAllEntries() {
		Log.w("Deleting Record","I am deleting all data from server");
		// Any SQLException is swallowed, so the method returns normally whether or not rows were
		// removed.
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(TABLE_ADS, null, null);
		} catch (SQLException e) {
		}
	}

	/**
	 * Only onCreate recreates the ads table, and it runs when the database file is first made or
	 * through onUpgrade. Until then, ads queries fail.
	 */
	public void dropTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "drop table " + TABLE_ADS;
		try {
			db.execSQL(sql);

		} catch (SQLException e) {
		}
	}
	
	/**
	 * Needs open(). Despite its name it returns whole rows, matched on path rather than on id.
	 */
	public Cursor getAdsID(String ads_name) {
		Log.w("Updation", "Data Base Version is being Updated");
		String selectQuery = "select * FROM " + TABLE_ADS + " where path = ?";
		return sqlitedb.rawQuery(selectQuery, new String[] { String.valueOf(ads_name) });
	}
	
	/**
	 * Needs open(). Each argument goes into the column its name suggests, including longitude and
	 * latitude kept apart. It returns the new primary_id or -1.
	 */
	public long insertIMPEntry(String str_appKey, String str_appId,String str_userId,
								String strAdsId, String strRegDate,  String strDuration,
								String strLongtitue, String strLatitute, String strCountryName,
								String strCountryCode, String strPostalCode, String strAdminArea,
								String strSubAdminArea, String strLocality, String strCaller) {

		ContentValues contentValues = new ContentValues();
		
		contentValues.put(IMP_APPKEY, str_appKey);
		contentValues.put(IMP_APPID, str_appId);
		contentValues.put(IMP_USERID, str_userId);
		contentValues.put(IMP_ADSID, strAdsId);
		contentValues.put(IMP_REGDATE, strRegDate);
		contentValues.put(IMP_DURATION, strDuration);
		contentValues.put(IMP_LONG, strLongtitue);
		contentValues.put(IMP_LAT, strLatitute);
		contentValues.put(IMP_COUNTRY_NAME, strCountryName);
		contentValues.put(IMP_COUNTRY_CODE, strCountryCode);
		contentValues.put(IMP_POSTAL_CODE, strPostalCode);
		contentValues.put(IMP_ADMIN_AREA, strAdminArea);
		contentValues.put(IMP_SUB_ADMIN_AREA, strSubAdminArea);
		contentValues.put(IMP_LOCALITY, strLocality);
		contentValues.put(IMP_CALLER, strCaller);
		
		
		
		return sqlitedb.insert(TABLE_IMP, null, contentValues);
	}
	
	
	
	/**
	 * DISTINCT query over all IMP_KEYS for one user. primary_id makes every row unique, so nothing
	 * is merged. A null user_id becomes the text "null".
	 */
	public Cursor getIMPRows(String user_id) {


		SQLiteDatabase db = helper.getWritableDatabase();
		String where = " user_id = ?";
		Cursor c = db.query(true, TABLE_IMP, IMP_KEYS, where, new String[] { String.valueOf(user_id) }, null,
				null, null, null);
		if (c != null) {

			// Puts the cursor on the first matching row; with no match there is nothing to read.
			c.moveToFirst();

		}
		return c;

	}
	
	
	
	/**
	 * Needs open(). Returns every impression row with its columns in table order.
	 */
	public Cursor getAllIMPEntries() {
		Log.w("Updation", "Data Base Version is being Updated");
		String selectQuery = "select * FROM " + TABLE_IMP;
		return sqlitedb.rawQuery(selectQuery, null);
	}


	/**
	 * Empties the impression table and swallows any SQLException.
	 */
	public void deleteAllIMPEntries() {
		Log.w("Deleting Record","I am deleting all data from server");
		try {
			SQLiteDatabase db = helper.getWritableDatabase();
			db.delete(TABLE_IMP, null, null);
		} catch (SQLException e) {
		}
	}
	
	/**
	 * As with dropTable, the impression table stays missing until onCreate runs again.
	 */
	public void dropIMPTable() {
		SQLiteDatabase db = helper.getWritableDatabase();
		String sql = "drop table " + TABLE_IMP;
		try {
			db.execSQL(sql);

		} catch (SQLException e) {
		}
	}
	
	/**
	 * Deletes one impression row by its primary_id, once it is sent.
	 */
	public void deleteIMPEntry(String primary_id) {
		// Matches the autoincrement key, so at most one row is removed. It uses the helper
		// directly and so works without open().
		helper.getWritableDatabase().delete(TABLE_IMP, IMP_PID + " = ?", new String[] { primary_id });
	}

	/**
	 * Removes every impression row, like deleteAllIMPEntries, but lets a SQLException reach the
	 * caller.
	 */
	public void deleteRecord() {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql_delete = "DELETE FROM impression";
		db.execSQL(sql_delete);


	}

	/**
	 * Counts all impression rows and closes its cursor.
	 */
	public int getIMPRowCount() {

		String selectQuery = "SELECT * FROM " + TABLE_IMP;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;

	}
	
	/**
	 * Counts impression rows for one user. A null user_id becomes the text "null" and counts only
	 * rows holding that text.
	 */
	public int getIMPRowCount(String user_id) {

		String selectQuery = "SELECT * FROM " + TABLE_IMP+" WHERE user_id = ?";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(user_id) });
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;

	}
	
	
	// ----------------------------------------------Phone Backup--------------------

	public long insertPhoneNUmber(String phone_number) {

		// Needs open(). It stores the number without checking for an existing copy and returns the
		// new id or -1.
		ContentValues contentValues = new ContentValues();

		contentValues.put(PHONE_NUMBER, phone_number);
		

		return sqlitedb.insert(TABLE_PHONE,null, contentValues);
	}
	
	/**
	 * Counts all stored phone rows, duplicates included.
	 */
	public int getPhoneRowCount() {

		String selectQuery = "SELECT * FROM " + TABLE_PHONE;
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, null);
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;

	}
	
	/**
	 * Needs open(). Returns every phone row, id first, then the number.
	 */
	public Cursor getAllPhone() {
		Log.w("Updation", "Data Base Version is being Updated");
		String selectQuery = "select * FROM " + TABLE_PHONE;
		return sqlitedb.rawQuery(selectQuery, null);
	}
	
	/**
	 * Returns how many rows hold exactly this number; 0 means it is absent and 2 means it was
	 * stored twice.
	 */
	public int getPhoneCount(String phone_number) {

		String selectQuery = "SELECT * FROM " + TABLE_PHONE+" WHERE phone_number = ?";
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor c = db.rawQuery(selectQuery, new String[] { String.valueOf(phone_number) });
		c.moveToFirst();
		int total = c.getCount();
		c.close();
		return total;

	}
	
	

	
	
	/**
	 * Removes every phone row through execSQL; errors reach the caller.
	 */
	public void deletePhone() {

		SQLiteDatabase db = helper.getWritableDatabase();
		String sql_delete = "DELETE FROM "+TABLE_PHONE+"";
		db.execSQL(sql_delete);

	}
	
	
	

	/**
	 * Static nested helper that holds no reference to an Advertise instance; it reads only the
	 * outer class's static schema strings.
	 */
	private static class MyDBHelper extends SQLiteOpenHelper {

		public MyDBHelper(Context context, String name,
				SQLiteDatabase.CursorFactory factory, int version) {
			super(context, name, factory, version);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// Each statement uses IF NOT EXISTS, so a table that already exists is left as it is.
			// The three tables do not reference one another, so their order does not matter.
			db.execSQL(CREATE_ADS_TABLE);
			db.execSQL(CREATE_IMP_TABLE);
			db.execSQL(CREATE_PHONE_TABLE);
			Log.w("Tabel create :", "success");
			

		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			Log.w("Updation1 " + oldVersion, "Data Base Version is being Updated " + newVersion);
			// Each drop happens before onCreate, so each table is rebuilt empty with the current
			// schema; no rows are carried over.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_ADS);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_IMP);
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_PHONE);
			onCreate(db);
		}

	}

}
