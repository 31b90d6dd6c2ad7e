package com.developer.android.rich.bsm.self_learningoflanguages;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;

/**
 * The app's SQLite data. Each section has a title table: title_Vocabulary, title_Sentences and
 * title_Other hold the groups (titles, tibles), where tibles names the group's own table of pairs
 * (base, lang); title_Notes, title_Grammars and title_Explanations hold notes (titles, descs).
 * all_tibles lists every group table, for the reminders. Values always go in as parameters; only
 * table names, which the app makes itself, stand in the SQL text. Each call closes what it opens.
 */
class MyDataBase extends SQLiteOpenHelper {

    private static final String DATABASE_NAME = "Self_Learning.db";
    private static final int DATABASE_VERSION = 1;

    MyDataBase(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        for (String section : new String[]{"Vocabulary", "Sentences", "Other"}) {
            db.execSQL("CREATE TABLE title_" + section + " (titles TEXT, tibles TEXT)");
        }
        for (String section : new String[]{"Notes", "Grammars", "Explanations"}) {
            db.execSQL("CREATE TABLE title_" + section + " (titles TEXT, descs TEXT)");
        }
        db.execSQL("CREATE TABLE all_tibles (alltibles TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** One column's values in the order the rows were added, so callers can pair columns by index. */
    ArrayList<String> getData(String table, String column) {
        ArrayList<String> values = new ArrayList<>();
        try (SQLiteDatabase db = getReadableDatabase();
             Cursor cursor = db.query(table, new String[]{column}, null, null, null, null, "rowid")) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(0));
            }
        }
        return values;
    }

    /** A new group table's name: the title's letters and digits, numbered so that it is unique. */
    String getTibsName(String title) {
        String name = "tible_" + title.replaceAll("[^A-Za-z0-9]", "_");
        ArrayList<String> tables = getData("all_tibles", "alltibles");
        int number = 1;
        while (tables.contains(name + "_" + number)) {
            number++;
        }
        return name + "_" + number;
    }

    /** Adds the group's row, creates its table and lists it in all_tibles. */
    boolean insertTitle(String table, String title, String tible) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.beginTransaction();
            try {
                ContentValues values = new ContentValues();
                values.put("titles", title);
                values.put("tibles", tible);
                ContentValues listed = new ContentValues();
                listed.put("alltibles", tible);
                if (db.insert(table, null, values) == -1 || db.insert("all_tibles", null, listed) == -1) {
                    return false;
                }
                db.execSQL("CREATE TABLE " + tible + " (base TEXT, lang TEXT)");
                db.setTransactionSuccessful();
                return true;
            } catch (SQLException e) {
                return false;
            } finally {
                db.endTransaction();
            }
        }
    }

    boolean updateTitle(String table, String oldTitle, String newTitle, String tible) {
        ContentValues values = new ContentValues();
        values.put("titles", newTitle);
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.update(table, values, "titles = ? AND tibles = ?", new String[]{oldTitle, tible}) > 0;
        }
    }

    /** Removes the group's row, drops its table and takes it off all_tibles. */
    boolean deleteTitle(String table, String title, String tible) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            db.beginTransaction();
            try {
                if (db.delete(table, "titles = ? AND tibles = ?", new String[]{title, tible}) == 0) {
                    return false;
                }
                db.delete("all_tibles", "alltibles = ?", new String[]{tible});
                db.execSQL("DROP TABLE IF EXISTS " + tible);
                db.setTransactionSuccessful();
                return true;
            } finally {
                db.endTransaction();
            }
        }
    }

    boolean insertValue(String table, String lang, String base) {
        ContentValues values = new ContentValues();
        values.put("base", base);
        values.put("lang", lang);
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.insert(table, null, values) != -1;
        }
    }

    boolean updateValue(String table, String oldLang, String newLang, String newBase) {
        ContentValues values = new ContentValues();
        values.put("base", newBase);
        values.put("lang", newLang);
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.update(table, values, "lang = ?", new String[]{oldLang}) > 0;
        }
    }

    boolean deleteValue(String table, String lang, String base) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.delete(table, "lang = ? AND base = ?", new String[]{lang, base}) > 0;
        }
    }

    /** True when the title is NOT in the table yet, that is, when it may be added. */
    boolean isTitleExist(String table, String title) {
        try (SQLiteDatabase db = getReadableDatabase()) {
            return DatabaseUtils.queryNumEntries(db, table, "titles = ?", new String[]{title}) == 0;
        }
    }

    boolean insertNote(String table, String title, String desc) {
        ContentValues values = new ContentValues();
        values.put("titles", title);
        values.put("descs", desc);
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.insert(table, null, values) != -1;
        }
    }

    boolean updateNote(String table, String oldTitle, String newTitle, String desc) {
        ContentValues values = new ContentValues();
        values.put("titles", newTitle);
        values.put("descs", desc);
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.update(table, values, "titles = ?", new String[]{oldTitle}) > 0;
        }
    }

    boolean deleteNote(String table, String title, String desc) {
        try (SQLiteDatabase db = getWritableDatabase()) {
            return db.delete(table, "titles = ? AND descs = ?", new String[]{title, desc}) > 0;
        }
    }
}
