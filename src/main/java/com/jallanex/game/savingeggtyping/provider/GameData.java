/*
 * Wraps the SQLite database built by GameSQLiteOpenHelper, reading and writing named settings,
 * achievement flags and two three-entry score tables. Each setting or achievement is a row matched
 * by its name column, with the data in a value column, and getters return a fallback when no row
 * matches. Scores pass through two in-memory lists of three ManOfHonor objects. A load method
 * fills a list from its table and sorts it by points, highest first; a set method merges a new
 * score into it; an update method writes the list back onto the rows with _id 1, 2 and 3 in list
 * order. Each set method calls the load first, so the merge starts from stored values.
 */
package com.jallanex.game.savingeggtyping.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.jallanex.game.savingeggtyping.R;
import com.jallanex.game.savingeggtyping.Util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;

public class GameData {
    
	/**
	 * Log tag passed to every Util logging call in this class.
	 */
	private static final String TAG = "eggtyping:GameData";

    public static final int LEVEL_LOW = 0;
    public static final int LEVEL_MID = 1;
    public static final int LEVEL_HIGH = 2;

    private GameSQLiteOpenHelper helper;
    /**
     * Each method replaces this with a fresh readable or writable handle before using it, so its
     * value only matters inside the call that set it.
     */
    private SQLiteDatabase db;

    /**
     * In-memory copy of the record table, created with three entries; this class only replaces or
     * overwrites entries, never adds or removes them, so indexes 0 to 2 stay valid.
     */
    private ArrayList<ManOfHonor> mHonor = new ArrayList<ManOfHonor>();
	/**
	 * Same as mHonor, but for the record_short table.
	 */
	private ArrayList<ManOfHonor> mHonorShort = new ArrayList<ManOfHonor>();
    
    public static final String DB_FILE_NAME = "gamedata.db";
    /**
     * Passed to the helper; when it differs from the version stored on the device, the helper's
     * onUpgrade or onDowngrade drops and rebuilds every table, losing scores and settings.
     */
    public static final int DB_VERSION = 2;

    private Context mContext;
    
    /**
     * Fills both lists with three zero-point placeholders so indexes 0 to 2 exist before any read;
     * the database file itself is opened lazily by the first get or set call.
     */
    public GameData(Context context) {
        helper = new GameSQLiteOpenHelper(context, DB_FILE_NAME, null, DB_VERSION);
        mContext = context;
        for (int i = 0; i < 3; i++) {
            mHonor.add(new ManOfHonor());
            mHonorShort.add(new ManOfHonor());
        }
    }

    /**
     * Read-modify-write: fetches the stored count, adds one and writes it back, so a stored 4
     * becomes 5.
     */
    public void addGameCount() {
        int setvalue = getGameCount();
        setvalue++;
        setGameCount(setvalue);
    }

    public void addGameCount(int value) {
        int setvalue = getGameCount();
        setvalue += value;
        setGameCount(setvalue);
    }

    /**
     * Uses update, not insert, so it relies on the game_count row seeded by onCreate; with no
     * matching row nothing changes.
     */
    public void setGameCount(int value) {
        db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_GAME_COUNT});
    }

    /**
     * Returns 0 when no game_count row exists.
     */
    public int getGameCount() {
        Cursor c;
        int ret = 0;

        db = helper.getReadableDatabase();
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_GAME_COUNT}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
        }
        
        return ret;
    }
    
    public void setSoundOnOff(boolean value) {
    	int setvalue = 0;
    	// Stored as 1 for on and 0 for off; getSoundOnOff treats any positive value as on.
    	if (value) setvalue = 1;
    	
        db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", setvalue);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_SOUND});
    }

    public boolean getSoundOnOff() {
    	Cursor c;
    	int ret = 0;

        db = helper.getReadableDatabase();

        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_SOUND}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
        }
        
        return ret > 0;
    }

    public void setLanguage(int value) {
        db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_LANGUAGE});
    }

    /**
     * Returns 0 if the language row is missing, the same value onCreate seeds.
     */
    public int getLanguage() {
    	Cursor c;
    	int ret;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_LANGUAGE}, null, null, null);
        if (c != null) {
            ret = 0;
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
            return ret;
        }
        
        return 0;
    }

    public void setLevel(int value) {
    	db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_LEVEL});
    }

    public int getLevel() {
    	Cursor c;
    	int ret;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_LEVEL}, null, null, null);
        if (c != null) {
            ret = 0;
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
            return ret;
        }
        
        return 0;
    }
    
    public void setHeight(int value) {
    	db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_HEIGHT});
    }

    /**
     * Returns 0 when the height row is missing.
     */
    public int getHeight() {
    	Cursor c;
    	int ret;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_HEIGHT}, null, null, null);
        if (c != null) {
            ret = 0;
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
            return ret;
        }
        return 0;
    }

    public void setUserName(String value) {
    	db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_USER_NAME});
    }
    
    /**
     * Returns an empty string when the user_name row is missing; the name is kept as text in the
     * integer-typed value column.
     */
    public String getUserName() {
    	Cursor c;
    	String ret;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_USER_NAME}, null, null, null);
        if (c != null) {
            ret = "";
            if (c.moveToNext()) {
                ret = c.getString(c.getColumnIndex("value"));
            }
            c.close();
            return ret;
        }
        return "";
    }

    /**
     * Takes the minutes as text; the value column has integer affinity, so numeric text such as
     * "3" is stored as the integer 3 that getShortMinutes reads.
     */
    public void setShortMinutes(String value) {
    	db = helper.getWritableDatabase();
        
        ContentValues values = new ContentValues();
        values.put("value", value);

        db.update(GameSQLiteOpenHelper.SETTING_DB_NAME, values, "name=?", new String[]{GameSQLiteOpenHelper.SETTING_SHORT_MINUTES});
    }
    
    public int getShortMinutes() {
    	Cursor c;
    	int ret;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.SETTING_DB_NAME, null, "name=?", new String[] {GameSQLiteOpenHelper.SETTING_SHORT_MINUTES}, null, null, null);
        if (c != null) {
            // Fallback of 2 matches the value onCreate seeds for this row.
            ret = 2;
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
            return ret;
        }
        return 2;
    }

    /**
     * Replaces the lowest of the stored top three only if the new score is strictly higher, then
     * writes all three back. Example: stored 500, 300, 100 with a new 200 gives 500, 300, 200; a
     * new 100 ties the lowest and is dropped.
     */
    public void setRecord(ManOfHonor rec) {
		Util.LOGI(TAG, "setRecords : name = " + rec.name + ", p = " + rec.points + ", b = " + rec.bats);
		
    	// Must run first so mHonor holds the stored scores; the comparison below reads index 2 as
    	// the current lowest.
    	getRecords();
    	
		Util.LOGW(TAG, "point [0] = " + mHonor.get(0).points);
		Util.LOGW(TAG, "point [1] = " + mHonor.get(1).points);
		Util.LOGW(TAG, "point [2] = " + mHonor.get(2).points);
		
		// now you have your top 3 records inside of mHonor !
		Collections.sort(mHonor, new RecordComparator());
		if (mHonor.get(2).points < rec.points) {
			mHonor.set(2, rec);
		}
		// Moves the new entry into its ranked place before updateRecord writes list order onto _id
		// 1 to 3.
		Collections.sort(mHonor, new RecordComparator());
		
		updateRecord();
    }
    
    /**
     * Counts every row in the record table; a freshly seeded table gives 3.
     */
    public int getRecordCount() {
    	Cursor c;
    	int ret = 0;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.RECORD_DB_NAME, null, null, null, null, null, null);
        if (c != null) {
        	ret = c.getCount();
            c.close();
        }
        Util.LOGI(TAG, "getRecordCount = " + ret);
        return ret;
    }
    
    /**
     * Copies each row, in cursor order, into the list entry at the same position, then sorts by
     * points, highest first. With fewer than three rows the remaining entries keep earlier values.
     * The returned list is the shared field itself, so a later load or set changes what the caller
     * holds.
     */
    public ArrayList<ManOfHonor> getRecords() {
    	Cursor c;
    	int i = 0;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.RECORD_DB_NAME, null, null, null, null, null, null);
        if (c != null) {
    		while (c.moveToNext()) {
            	mHonor.get(i)._id = c.getInt(c.getColumnIndex("_id"));
            	mHonor.get(i).name = c.getString(c.getColumnIndex("name"));
            	mHonor.get(i).points = c.getInt(c.getColumnIndex("points"));
            	mHonor.get(i).bats = c.getInt(c.getColumnIndex("bats"));
            	
        		Util.LOGW(TAG, "getRecords[" + i + "] : name = " + mHonor.get(i).name + ", p = " + mHonor.get(i).points + ", b = " + mHonor.get(i).bats + ", id = " + mHonor.get(i)._id);
        		i++;
            }        	
            c.close();
        }
		Collections.sort(mHonor, new RecordComparator());
        return mHonor;
    }

    /**
     * Loads the sorted records, then puts a nameless entry with the given points and zero bats at
     * index 0 without re-sorting. updateRecord fills in the default user name and writes it to the
     * row with _id 1. Example: stored 500, 300, 100 with points 200 leaves rows 200, 300, 100.
     */
    public void setTopRecord(int points) {
		Util.LOGI(TAG, "setTopRecord : p = " + points);
		
    	getRecords();
    	
		Util.LOGW(TAG, "point [0] = " + mHonor.get(0).points);
		Util.LOGW(TAG, "point [1] = " + mHonor.get(1).points);
		Util.LOGW(TAG, "point [2] = " + mHonor.get(2).points);
		
		ManOfHonor honor = new ManOfHonor();
		honor.name = "";
		honor.points = points;
		honor.bats = 0;
		mHonor.set(0, honor);

		updateRecord();
    }
    
    /**
     * Reads only the first row the query yields into index 0 and returns its points; with no rows
     * it returns whatever index 0 already held, 0 on a fresh placeholder.
     */
    public int getTopRecord() {
    	Cursor c;

        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.RECORD_DB_NAME, null, null, null, null, null, null);
        if (c != null) {
        	if (c.moveToNext()) {
            	mHonor.get(0)._id = c.getInt(c.getColumnIndex("_id"));
            	mHonor.get(0).name = c.getString(c.getColumnIndex("name"));
            	mHonor.get(0).points = c.getInt(c.getColumnIndex("points"));
            	mHonor.get(0).bats = c.getInt(c.getColumnIndex("bats"));
        		Util.LOGW(TAG, "getTopRecord[0] : name = " + mHonor.get(0).name + ", p = " + mHonor.get(0).points + ", b = " + mHonor.get(0).bats + ", id = " + mHonor.get(0)._id);
            }
            c.close();
        }

        return mHonor.get(0).points;
    }

    
    /**
     * Writes the list in its current order onto rows _id 1, 2 and 3, ignoring each entry's own _id
     * field, so index 0 lands on row 1. It only updates, so rows that do not exist are not
     * created.
     */
    public void updateRecord() {
        int _id = 1;
        
        db = helper.getWritableDatabase();

        Iterator<ManOfHonor> itr = mHonor.iterator();
        while (itr.hasNext()) {
            ManOfHonor honor = itr.next();
            ContentValues values = new ContentValues();

            // A null or empty name is replaced by the localized default name, in the stored row
            // and in the list entry itself.
            if (honor.name == null || honor.name.length() == 0) {
                honor.name = mContext.getString(R.string.default_user_name);
            }

            Util.LOGI(TAG, "updateRecord : name = " + honor.name + ", p = " + honor.points + ", b = " + honor.bats);
            values.put("name", honor.name);
            values.put("points", honor.points);
            values.put("bats", honor.bats);

            db.update(GameSQLiteOpenHelper.RECORD_DB_NAME, values, "_id=?", new String[]{""+_id});
            _id++;
        }
    }
    
    /**
     * Inserts rec at the first position whose points do not exceed its own and drops the old third
     * entry. Example: 500, 300, 100 with rec 300 skips index 0 (500 is higher), stops at index 1
     * because ties count, and gives 500, 300 (new), 300 (old). A rec of 50 beats none and is not
     * kept. Unlike setRecord, a tie is admitted.
     */
    public void setRecordShort(ManOfHonor rec) {
		Util.LOGW(TAG, "setRecordShort : name = " + rec.name + ", p = " + rec.points + ", b = " + rec.bats);
		
    	getRecordShorts();

		Util.LOGW(TAG, "point [0] = " + mHonorShort.get(0).points);
		Util.LOGW(TAG, "point [1] = " + mHonorShort.get(1).points);
		Util.LOGW(TAG, "point [2] = " + mHonorShort.get(2).points);
		
		// insert rec at the first place it beats, shifting the lower records down
		loop:
		for (int i=0; i<3; i++) {
			if (mHonorShort.get(i).points > rec.points) {
				continue;
			} else {
				// Shifts from the bottom up so each entry is copied down before its slot is
				// overwritten.
				for (int k=2; k>i; k--) {
					mHonorShort.set(k, mHonorShort.get(k-1));
				}
				mHonorShort.set(i, rec);
				break loop;
			}
		}

		Collections.sort(mHonorShort, new RecordComparator());
		updateRecordShort();
    }
    
    /**
     * Counts every row in record_short; a freshly seeded table gives 3.
     */
    public int getRecordShortCount() {
    	Cursor c;
    	int ret = 0;
    	
        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.RECORD_SHORT_DB_NAME, null, null, null, null, null, null);
        if (c != null) {
        	ret = c.getCount();
            c.close();
        }
        Util.LOGI(TAG, "getRecordShortCount = " + ret);
        return ret;
    }
    
    /**
     * Same loading as getRecords, for record_short; it also returns the shared list itself.
     */
    public ArrayList<ManOfHonor> getRecordShorts() {
    	Cursor c;
    	int i = 0;

        db = helper.getReadableDatabase();
        
        c = db.query(GameSQLiteOpenHelper.RECORD_SHORT_DB_NAME, null, null, null, null, null, null);
        if (c != null) {
    		while (c.moveToNext()) {
    			mHonorShort.get(i)._id = c.getInt(c.getColumnIndex("_id"));
    			mHonorShort.get(i).name = c.getString(c.getColumnIndex("name"));
    			mHonorShort.get(i).points = c.getInt(c.getColumnIndex("points"));
    			mHonorShort.get(i).bats = c.getInt(c.getColumnIndex("bats"));
        		Util.LOGW(TAG, "getRecords[" + i + "] : name = " + mHonorShort.get(i).name + ", p = " + mHonorShort.get(i).points + ", b = " + mHonorShort.get(i).bats);
        		i++;
            }
            c.close();
        }
		Collections.sort(mHonorShort, new RecordComparator());
        return mHonorShort;
    }
    
    /**
     * Same write-back as updateRecord: list order goes onto record_short rows _id 1 to 3, and
     * empty names get the default name.
     */
    public void updateRecordShort() {
        int i = 1;

        db = helper.getWritableDatabase();

        Iterator<ManOfHonor> itr = mHonorShort.iterator();
        while (itr.hasNext()) {
            ManOfHonor honor = itr.next();
            ContentValues values = new ContentValues();

            if (honor.name == null || honor.name.length() == 0) {
                honor.name = mContext.getString(R.string.default_user_name);
            }
            
            Util.LOGI(TAG, "updateRecord : name = " + honor.name + ", p = " + honor.points + ", b = " + honor.bats);
            values.put("name", honor.name);
            values.put("points", honor.points);
            values.put("bats", honor.bats);

            db.update(GameSQLiteOpenHelper.RECORD_SHORT_DB_NAME, values, "_id=?", new String[]{""+i});
            i++;
        }
    }

    /**
     * Deletes every row of the record table only; record_short, settings and achievements are left
     * as they are.
     */
    public void deleteRecord() {
        db = helper.getWritableDatabase();
        db.delete(GameSQLiteOpenHelper.RECORD_DB_NAME, null, null);
    }
    
    /**
     * Orders by points, highest first: the result is positive when o2 has more points.
     * Collections.sort is stable, so equal scores keep their relative order.
     */
    public class RecordComparator implements Comparator<ManOfHonor> { 
        @Override
        public int compare(ManOfHonor o1, ManOfHonor o2) { 
                return o2.points - o1.points; 
        }
    }

    /**
     * type is matched against the name column of the play table, so it should be one of the
     * ACHIEVEMENT_ keys seeded by onCreate; any other name updates no row.
     */
    public void setAchievement(String type, boolean value) {
    	int i = value ? 1 : 0;
    	db = helper.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("value", i);
        db.update(GameSQLiteOpenHelper.PLAY_DB_NAME, values, "name=?", new String[]{type});
    }
    
    /**
     * Returns false when no row matches type.
     */
    public boolean getAchievement(String type) {
    	Cursor c;
    	int ret = 0;

        db = helper.getReadableDatabase();

        c = db.query(GameSQLiteOpenHelper.PLAY_DB_NAME, null, "name=?", new String[]{type}, null, null, null);
        if (c != null) {
            if (c.moveToNext()) {
                ret = c.getInt(c.getColumnIndex("value"));
            }
            c.close();
        }
        
        return ret > 0;
    }
}
