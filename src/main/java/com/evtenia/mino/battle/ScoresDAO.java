/*
 * Stores scores in one SQLite table through SQLiteOpenHelper. Each public operation opens the
 * database, runs its statement or query and closes it again. The synchronized methods, and the
 * background thread's lock on the same DAO, keep these open and close cycles from overlapping.
 * getBest returns rows highest score first as Score objects. leaveBest trims the table to the top
 * n rows on a separate thread.
 */
package com.evtenia.mino.battle;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class ScoresDAO extends SQLiteOpenHelper {
	
	private static final String TABLE = "scores";
	private static final String DB_NAME = "DB";
	
	private static final String FLD_KEY = "_id";
	private static final String FLD_NAME = "name";
	private static final String FLD_SCORE = "score";
	private static final String FLD_ME = "me";
	
	private SQLiteDatabase db;
	
	/**
	 * Appended straight after the table name, so the leading space is required; getBest and the
	 * trimming subquery share it.
	 */
	private String ORDER_BY = " ORDER BY score DESC";

	public ScoresDAO(Context context) {
		// Data.DATABASE_VERSION is 1. Raising it runs onUpgrade, which discards all stored scores.
		super(context, DB_NAME, null, Data.DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// The column order _id, name, score, me matters because getBest reads SELECT * results by
		// index 0 to 3.
		String sql = "CREATE TABLE IF NOT EXISTS " + 
						TABLE + " (" + 
						FLD_KEY + " INTEGER PRIMARY KEY AUTOINCREMENT," +
						FLD_NAME + " TEXT," +
						FLD_SCORE  + " INTEGER," +
						FLD_ME + " INTEGER" +
					");";
		Log.d(DB_NAME, sql);
		db.execSQL(sql);

	}

	/**
	 * Any version change drops and rebuilds the table rather than migrating rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String sql = "DROP TABLE IF EXISTS " + TABLE + ";";
		Log.d(DB_NAME, sql);
		db.execSQL(sql);
		onCreate(db);

	}
	
	/**
	 * onCreate runs only when the database file is first created, so after this the table stays
	 * missing until createTable is called.
	 */
	public synchronized void dropTable(){
		db = getWritableDatabase();
		String sql = "DROP TABLE IF EXISTS " + TABLE + ";";
		Log.d(DB_NAME, sql);
		db.execSQL(sql);
		db.close();
	}
	
	public synchronized void createTable(){
		db = getWritableDatabase();
		onCreate(db);
		db.close();
	};
	
	/**
	 * Removes every row but keeps the table; AUTOINCREMENT keeps counting, so new ids do not
	 * restart at 1.
	 */
	public synchronized void clearTable(){
		db = getWritableDatabase();
		String sql = "DELETE FROM " + TABLE + ";";
		Log.d(DB_NAME, sql);
		db.execSQL(sql);
		db.close();
	};
	
	public synchronized void insertRow(Score s){
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(FLD_NAME, s.name);
		values.put(FLD_SCORE, s.score);
		// SQLite has no boolean type, so the flag is stored as 1 or 0 and getBest compares it with
		// 1.
		values.put(FLD_ME, s.me ? 1 : 0);
		
		Log.d(DB_NAME, "inserting row...");
		// The id SQLite assigns is not written back into s, so update needs a Score that came from
		// getBest.
		db.insert(TABLE, null, values);
		db.close();	
	}
	
	public synchronized void update(Score s){
		db = getWritableDatabase();
		ContentValues values = new ContentValues();
		
		values.put(FLD_NAME, s.name);
		values.put(FLD_SCORE, s.score);
		values.put(FLD_ME, s.me ? 1 : 0);
		
		Log.d(DB_NAME, "updating row...");
		
		// _id is an INTEGER PRIMARY KEY and so aliases ROWID, which lets the id read in getBest
		// match here.
		db.update(TABLE, values, "ROWID = " + s.id, null);
		db.close();	
	}
	
	public synchronized Score[] getBest(int n){
		db = getReadableDatabase();
		
		// For example, n = 10 yields at most 10 rows, highest score first; rows with equal scores
		// come back in no guaranteed order.
		String sql = "SELECT * FROM " +TABLE+ ORDER_BY + " LIMIT "+ n + ";";
		Log.d(DB_NAME, sql);
		
		Cursor cursor = db.rawQuery(sql, null);
		
		// The array is sized from the cursor, so an empty table yields a zero-length array rather
		// than null.
		Score[] s = new Score[cursor.getCount()];
		
		int c = 0;
		if(cursor.moveToFirst()){
			do{
				
				s[c] = new Score(
						cursor.getInt(0),
						cursor.getString(1),
						cursor.getInt(2),
						cursor.getInt(3) == 1);
				c++;
			}while(cursor.moveToNext());
		};
		
		cursor.close();
		db.close();
		return s;
		
	};
	
	/**
	 * Returns at once. A getBest issued right after may still see rows that are about to be
	 * deleted. The methods share one database, so each holds this DAO while it has it open.
	 */
	public void leaveBest(int n){
		LeaveBestThread thread = new LeaveBestThread(n);
		thread.start();
	};
	
	// Deletes all rows except the n best scores in the background
	private class LeaveBestThread extends Thread{
		
		private int n;
		
		public LeaveBestThread(int n){
			this.n = n;
		};

		@Override
		public void run() {
			
			synchronized (ScoresDAO.this) {
				db = getWritableDatabase();
			
				// The subquery picks the n best ids with the same ordering as getBest; everything
				// outside it is deleted, so a table with fewer than n rows is left unchanged.
				String sql = "DELETE FROM " + TABLE + " WHERE _id NOT IN  (SELECT _id FROM " +TABLE+ ORDER_BY + " LIMIT "+ n + ");";
				Log.d(DB_NAME, sql);
				db.execSQL(sql);
			
				db.close();
			}
			
			super.run();
		}	
		
	};

}
