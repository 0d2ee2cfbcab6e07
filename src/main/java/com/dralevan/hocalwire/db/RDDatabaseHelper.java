/*
 * Stores each model's items as JSON text in a SQLite table of its own, named with the RD_ prefix,
 * with one row per item id. The constructor opens the writable database at once, so the first
 * construction runs onCreate, which builds one table for each model name that RDAppManager
 * supplies. The write methods use the database field and let SQL errors propagate. The read
 * methods catch those errors, and on a SQLiteException they create the model's table so that later
 * calls can find it.
 */
package com.dralevan.hocalwire.db;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.dralevan.hocalwire.common.Logger;
import com.dralevan.hocalwire.common.RDAppManager;

import java.util.ArrayList;

public class RDDatabaseHelper extends SQLiteOpenHelper {
	
	private final static String TAG = "DB_HELPER";
	
    // Database Version
    private final static int DATABASE_VERSION = 1;
    
	/**
	 * The open database used by the write methods and createTable; both the constructor and
	 * onCreate assign it.
	 */
	private SQLiteDatabase database;

    // Database Name
    private static final String DATABASE_NAME = "rd_lonoti";

	private static final String KEY_ID = "id";
    
    private static final String KEY_CONTENT = "content";

	public RDDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        // Opening the database here runs onCreate or onUpgrade inside this call, before the
        // assignment completes.
        database =  this.getWritableDatabase();
        Logger.debug(TAG,"Creating DBB"+database);
    }
	
	// Called when the database is created for the FIRST time.
	// If a database already exists on disk with the same DATABASE_NAME, 
	// this method will NOT be called.
	@Override
	public void onCreate(SQLiteDatabase db) {
		Logger.debug(TAG, "onCreate");
		// Needed because onCreate runs inside getWritableDatabase in the constructor, before the
		// constructor has stored the result, so createTable would otherwise find the field still
		// null.
		database = db;
		String[] modelNames = RDAppManager.getInstance().getModelNames(); 
		for(int i=0;modelNames != null && i < modelNames.length;i++){
			String mName = modelNames[i];
			Logger.debug(TAG, "creating table : " + mName);
			createTable(mName);
		}
	}
	
	// Called when the database needs to be upgraded. 
	// This method will only be called if a database already exists on disk with the same DATABASE_NAME, 
	// but the DATABASE_VERSION is different than the version of the database that exists on disk.
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		String[] modelNames = RDAppManager.getInstance().getModelNames(); 
		for(int i=0;modelNames != null && i < modelNames.length;i++){
			String mName = modelNames[i];
			// Drops every model's table so that onCreate rebuilds them empty, which means stored
			// items are lost on any version change.
			db.execSQL("DROP TABLE IF EXISTS " + getTableName(mName));
		}
		onCreate(db);
    }
	
	/**
	 * Errors such as the table already existing are logged and swallowed, so the read methods can
	 * call this as a recovery step without failing themselves.
	 */
	private void createTable(String modelName){
		try {
			String createStatement = getCreateTableString(modelName);
			database.execSQL(createStatement);
		} catch (Exception e) {
			Logger.error(TAG, e);
		}
	}
	
	private String getCreateTableString(String modelName) {
		// The column order, id then content, is what getString(1) in the read methods relies on;
		// for example, model "news" gives CREATE TABLE RD_NEWS(id INTEGER PRIMARY KEY,content
		// VARCHAR).
		return "CREATE TABLE " + getTableName(modelName.toUpperCase()) + "(" + KEY_ID + " INTEGER PRIMARY KEY,"
				+ KEY_CONTENT + " VARCHAR)";
	}

	private String getTableName(String modelName){
		return "RD_"+modelName;
	}
	
	public void addUpdateItem(String itemId, String modelName, String value) {
		
		// INSERT OR REPLACE overwrites any row that already has this id, so one call both adds and
		// updates; only the id and value are bound, while the table name is joined into the SQL
		// text.
		String sql = "INSERT OR REPLACE INTO " + getTableName(modelName) + " (" + KEY_ID + ", "
				+ KEY_CONTENT + ")" + " VALUES (?, ?);";
		database.execSQL(sql, new Object[] { itemId, value });
	}

	public void deleteItem(String itemId, String modelName) {
		String tableName = getTableName(modelName);
		String deleteQuery = "DELETE FROM " + tableName + " where id=?";
		database.execSQL(deleteQuery, new Object[] { itemId });
	}

	public void deleteAllItems(String modelName) {
		String tableName = getTableName(modelName);
		String deleteQuery = "DELETE FROM " + tableName;
		database.execSQL(deleteQuery);
	}

	
	public String getItem(String itemId, String modelName) {

		String val = null;
		try{
			SQLiteDatabase database = getWritableDatabase();
			String selectQuery = "SELECT  * FROM " + getTableName(modelName)
					+ " where id = ?";
			Cursor cursor = database.rawQuery(selectQuery, new String[] { itemId });
			// Because id is the primary key, at most one row matches; the loop keeps the last
			// content seen, and val stays null when nothing matches.
			if (cursor.moveToFirst()) {
				do {
					val = cursor.getString(1);
				} while (cursor.moveToNext());
			}
			cursor.close();
		}
		catch (SQLiteException e) {
			Logger.error(TAG, "Exception in getItem: " + e);
			// A missing table is the likely cause; creating it lets the next call succeed, while
			// this call still returns null.
			createTable(modelName);
		}catch(Exception e){
			Logger.error(TAG, "Exception in getItem: " + e);
		}
		return val;
	}

	public ArrayList<String> getAllItem(String modelName) {
		Logger.error(TAG, "Exception in getAllItem: ");
		ArrayList<String> jsonValues = new ArrayList<String>();
		try{
			SQLiteDatabase database = getWritableDatabase();
			String selectQuery = "SELECT  * FROM " + getTableName(modelName);
			Cursor cursor = database.rawQuery(selectQuery, null);
			if (cursor.moveToFirst()) {
				do {
					jsonValues.add(cursor.getString(1));
				} while (cursor.moveToNext());
			} 
			cursor.close();
		}
		catch(SQLiteException se){
			Logger.error(TAG, "Exception in getAllItem: " + se);
			// Same recovery as in getItem; this call returns the empty list.
			createTable(modelName);
		}
		catch(Exception e){
			Logger.error(TAG, "Exception in getAllItem: " + e);
		}
		return jsonValues;
	}
	
}
