/*
 * Creates and seeds the game's SQLite schema: two three-row score tables, a name/value settings
 * table and a name/value achievement table. onCreate builds the tables and inserts every row that
 * GameData later changes by name or by _id, because GameData only updates and never inserts. Any
 * version change, up or down, drops all four tables and reruns onCreate, so stored scores and
 * settings are lost. The string constants are the table names and row keys shared with GameData.
 */
package com.jallanex.game.savingeggtyping.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.jallanex.game.savingeggtyping.R;

public class GameSQLiteOpenHelper extends SQLiteOpenHelper {

	/**
	 * Seeded as the value of the level setting row.
	 */
	public static final int DEFAULT_LEVEL = 3;
	
	public static final String DB_FILE_NAME = "gamedata.db";
	
	public static final String RECORD_DB_NAME = "record";
	public static final String RECORD_SHORT_DB_NAME = "record_short";
	
	/**
	 * Settings table; each SETTING_ key below is one row's name.
	 */
	public static final String SETTING_DB_NAME = "setting";
    public static final String SETTING_SOUND = "sound";
    public static final String SETTING_LEVEL = "level";
    public static final String SETTING_USER_NAME = "user_name";
    public static final String SETTING_HEIGHT = "height";
    public static final String SETTING_SHORT_MINUTES = "short_minute";
    public static final String SETTING_LANGUAGE = "language";
    public static final String SETTING_GAME_COUNT = "game_count";
    
	public static final String PLAY_DB_NAME = "play";
	/**
	 * Row keys in the play table, matched against the name column by GameData.setAchievement and
	 * getAchievement.
	 */
	public static final String ACHIEVEMENT_0_POINTS_EARNER = "achievement_0_points_earner";
	public static final String ACHIEVEMENT_ESCAPE_STARTER = "achievement_escape_starter";
	public static final String ACHIEVEMENT_1000_POINTS_EARNER = "achievement_1000_points_earner";
	public static final String ACHIEVEMENT_BEST_TYPER = "achievement_best_typer";
	public static final String ACHIEVEMENT_MASTER_TYPER = "achievement_master_typer";
	public static final String ACHIEVEMENT_YOU_EVEN_TRIED_A_SHORT_PRACTICE = "achievement_short_practice";

    /**
     * Used only in onCreate, to fetch the localized default user name for the seeded records.
     */
    private Context mContext;

    public GameSQLiteOpenHelper(Context context, String name,
            SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        mContext = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql;
        
        // On a new table, the autoincrement _id starts at 1, so the three seeded rows get _id 1, 2
        // and 3, which updateRecord and updateRecordShort target.
        sql = "create table " + RECORD_DB_NAME + 
        		" (_id integer primary key autoincrement, name text, points integer, bats integer);";
        db.execSQL(sql);
        
        sql = "create table " + RECORD_SHORT_DB_NAME + 
        		" (_id integer primary key autoincrement, name text, points integer, bats integer);";
        db.execSQL(sql);
        
        // value has integer affinity, yet the user_name row keeps text; SQLite stores non-numeric
        // text as text in such a column.
        sql = "create table " + SETTING_DB_NAME + " (_id integer primary key autoincrement, name text, value integer" + ");";
        db.execSQL(sql);
        
        // value defaults to 0, so an achievement starts unearned.
        sql = "create table " + PLAY_DB_NAME + " (_id integer primary key autoincrement, name text, value integer DEFAULT 0" + ");";
        db.execSQL(sql);
        
        // One ContentValues is reused for every insert, and it is cleared before each row so no
        // key carries over.
        ContentValues values = new ContentValues();
        values.put("name", SETTING_SOUND);
        values.put("value", 0);
        db.insert(SETTING_DB_NAME, null, values);

        values.clear();
        values.put("name", SETTING_LEVEL);
        values.put("value", DEFAULT_LEVEL);
        db.insert(SETTING_DB_NAME, null, values);
        
        values.clear();
        values.put("name", SETTING_USER_NAME);
        values.put("value", "");
        db.insert(SETTING_DB_NAME, null, values);
        
        values.clear();
        values.put("name", SETTING_HEIGHT);
        values.put("value", 0);
        db.insert(SETTING_DB_NAME, null, values);

        values.clear();
        values.put("name", SETTING_SHORT_MINUTES);
        values.put("value", 2);
        db.insert(SETTING_DB_NAME, null, values);
        
        values.clear();
        values.put("name", SETTING_LANGUAGE);
        values.put("value", 0);
        db.insert(SETTING_DB_NAME, null, values);

        values.clear();
        values.put("name", SETTING_GAME_COUNT);
        values.put("value", 0);
        db.insert(SETTING_DB_NAME, null, values);
        
        // three default-named empty records per table

        for (int i = 0; i < 3; i++) {
            values.clear();
            // Seeded names come from a string resource, so they match the default name that
            // updateRecord substitutes for empty names.
            values.put("name", mContext.getString(R.string.default_user_name));
            values.put("points", 0);
            values.put("bats", 0);
            db.insert(RECORD_DB_NAME, null, values);
        }

        for (int i = 0; i < 3; i++) {
            values.clear();
            values.put("name", mContext.getString(R.string.default_user_name));
            values.put("points", 0);
            values.put("bats", 0);
            db.insert(RECORD_SHORT_DB_NAME, null, values);
        }
        
        values.clear();
        values.put("name", ACHIEVEMENT_0_POINTS_EARNER);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);

        values.clear();
        values.put("name", ACHIEVEMENT_ESCAPE_STARTER);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);

        values.clear();
        values.put("name", ACHIEVEMENT_1000_POINTS_EARNER);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);

        values.clear();
        values.put("name", ACHIEVEMENT_BEST_TYPER);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);

        values.clear();
        values.put("name", ACHIEVEMENT_MASTER_TYPER);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);        

        values.clear();
        values.put("name", ACHIEVEMENT_YOU_EVEN_TRIED_A_SHORT_PRACTICE);
        values.put("value", 0);
        db.insert(PLAY_DB_NAME, null, values);        
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql;
        
        sql = "drop table if exists " + SETTING_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + RECORD_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + RECORD_SHORT_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + PLAY_DB_NAME;
        db.execSQL(sql);
        onCreate(db);
    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        String sql;
        // Also drops a table named student if one exists, then rebuilds like onUpgrade.
        sql = "drop table if exists student";
        db.execSQL(sql);
        
        sql = "drop table if exists " + SETTING_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + RECORD_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + RECORD_SHORT_DB_NAME;
        db.execSQL(sql);
        sql = "drop table if exists " + PLAY_DB_NAME;
        db.execSQL(sql);
        onCreate(db);
    }
}
