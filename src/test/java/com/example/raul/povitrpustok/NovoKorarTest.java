/*
 * Robolectric tests that launch SplashScreen and check the reader's name spinner, verse spinner
 * and text view against the bundled database. Each test gets a fresh activity from startApp. After
 * every selection the test idles the main looper, because Spinner delivers its selection callback
 * by posting it, so the views change only after the queued work runs.
 */
package com.example.raul.povitrpustok;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.fernandes.raul.povitrpustok.DatabaseHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NovoKorarTest {

    private SplashScreen activity;
    private Spinner names, verses;
    private TextView reading;

    @Before
    public void startApp() {
        activity = Robolectric.setupActivity(SplashScreen.class);
        // Runs the work queued during launch, including the first selection callbacks that fill
        // the verse list and the text.
        shadowOf(Looper.getMainLooper()).idle();
        names = activity.findViewById(R.id.spinner);
        verses = activity.findViewById(R.id.spinner2);
        reading = activity.findViewById(R.id.textView);
    }

    /**
     * Package-private and static so that ServerTasksTest can read spinner contents the same way.
     */
    static List<Object> items(Spinner spinner) {
        List<Object> items = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            items.add(spinner.getItemAtPosition(i));
        }
        return items;
    }

    @Test
    public void startShowsNovokorarNamesAndFirstReading() {
        assertEquals(Arrays.asList("Matthew", "John"), items(names));
        assertEquals(0, names.getSelectedItemPosition());
        assertEquals(Arrays.asList("5", "6"), items(verses));
        // Each line is shown as its Line value, one space, its Phrase and a newline, for the first
        // name and its first verse ("Matthew", "5").
        assertEquals("3 Blessed are the poor in spirit: for theirs is the kingdom of heaven.\n"
                + "4 Blessed are they that mourn: for they shall be comforted.\n"
                + "5 Blessed are the meek: for they shall inherit the earth.\n", reading.getText().toString());
    }

    @Test
    public void selectingANameListsItsVerses() {
        names.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("1", "3"), items(verses));
    }

    @Test
    public void selectingAVerseShowsItsLines() {
        verses.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("9 After this manner therefore pray ye: Our Father which art in heaven, Hallowed be thy name.\n"
                + "10 Thy kingdom come. Thy will be done in earth, as it is in heaven.\n", reading.getText().toString());
    }

    @Test
    public void selectionsCloseTheirCursors() {
        NovoKorar reader = (NovoKorar) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        final List<Cursor> cursors = new ArrayList<>();
        // Replaces the reader's mydb with a helper that records every cursor it hands out, so the
        // test can check after the selections that each one was closed.
        reader.mydb = new DatabaseHelper(activity, "full_bible", null, 1) {
            @Override
            public Cursor getSeletedData(String query) {
                Cursor cursor = super.getSeletedData(query);
                cursors.add(cursor);
                return cursor;
            }
        };
        names.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        verses.setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Guards against a vacuous pass when no query went through the recording helper.
        assertTrue(!cursors.isEmpty());
        for (Cursor cursor : cursors) {
            assertTrue(cursor.isClosed());
        }
    }
}
