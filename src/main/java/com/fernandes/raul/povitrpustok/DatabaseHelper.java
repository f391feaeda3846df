/*
 * Creates a SQLite table and fills it from a bundled tab-separated asset when the database is
 * first opened, then runs raw SQL queries against it. SQLiteOpenHelper calls onCreate only when no
 * database file exists yet, so the asset is read once per install. The first getReadableDatabase
 * call in getSeletedData is what triggers that load.
 */
package com.fernandes.raul.povitrpustok;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Holds the full_bible table. onCreate fills it from assets/full_bible.tsv, one row a line with
 * the tab-separated columns Korar, Name, Verse, Line, Phrase.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    private final Context context;

    public DatabaseHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
        this.context = context;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table full_bible (Korar TEXT, Name TEXT, Verse TEXT, Line TEXT, Phrase TEXT)");
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(context.getAssets().open("full_bible.tsv"), "UTF-8"))) {
            String row;
            while ((row = reader.readLine()) != null) {
                // Blank lines in the asset are skipped rather than inserted as rows.
                if (!row.isEmpty()) {
                    // The split limit of 5 keeps any further tabs inside Phrase:
                    // "a\tb\tc\td\te\tf" stores Phrase "e\tf".
                    db.execSQL("insert into full_bible (Korar, Name, Verse, Line, Phrase) values (?, ?, ?, ?, ?)", row.split("\t", 5));
                }
            }
        } catch (IOException e) {
            // SQLiteOpenHelper runs onCreate inside a transaction, so this exception rolls back
            // the created table and the next open tries the load again.
            throw new RuntimeException("Could not read full_bible.tsv", e);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * The query string runs as given, with no bind arguments. The caller owns the returned cursor
     * and must close it; NovoKorarTest checks that the reader does.
     */
    public Cursor getSeletedData(String query) {
        return getReadableDatabase().rawQuery(query, null);
    }
}
