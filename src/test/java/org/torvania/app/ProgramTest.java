/*
 * Checks OpenProgram, reached from the current tab's "Današnji program" footer: its list of the
 * day's slots, and what tapping its entries starts. open() takes the intent from
 * MainActivity.activity and builds the screen from it.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.torvania.app.StationRule.*;

import android.content.Intent;
import android.view.ViewGroup;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ProgramTest {
    @Rule public StationRule station = new StationRule();

    /** The current tab's footer "Današnji program" opens the day's program. */
    static OpenProgram open() throws Exception {
        tap(current(), "Današnji program");
        // StationRule.open() builds an OpenProgram activity from the intent the tap started.
        return StationRule.open(OpenProgram.class, StationRule.next(MainActivity.activity));
    }

    @Test
    public void program() throws Exception {
        OpenProgram p = open();
        ViewGroup rows = rows(p.programRecycler);
        assertEquals("Današnji program", p.toolbar.getTitle());
        // Twelve rows, where only even rows hold a program_time view; row 0 is the 00:00 slot.
        assertEquals(12, rows.getChildCount());
        String[] first = {"00:00", "Novice", "Nocni program", "Ana Kos"};
        for (String s : first) assertNotNull(s, find(rows.getChildAt(0), s));
        for (int k = 0; k < 12; k++) assertEquals(k % 2 == 0, rows.getChildAt(k).findViewById(R.id.program_time) != null);
    }

    @Test
    public void taps() throws Exception {
        OpenProgram p = open();
        tap(p.programRecycler, "Clanek 1");
        assertEquals("1", StationRule.next(p).getStringExtra("id"));
        tap(p.programRecycler, "Plosce");
        Intent i = StationRule.next(p);
        assertEquals(OpenCategory.class.getName(), i.getComponent().getClassName());
        assertEquals(589, i.getIntExtra("id", 0));
        assertEquals("Plosce", i.getStringExtra("name"));
        tap(p.programRecycler, "Glasbeni blok");
        // Tapping "Glasbeni blok" starts nothing, so next() gives null.
        assertNull(StationRule.next(p));
    }
}
