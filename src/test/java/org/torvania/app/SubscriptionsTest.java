/*
 * Robolectric tests of category subscriptions kept in shared preferences. "subscriptions" holds
 * two id sets, "feed" and "notif"; "subscriptionNames" maps an id to its name; "messaging" holds a
 * "topics" set that follows notif. One test subscribes from a category in the archive tab, then
 * sees it on the manage screen and the home list. The other seeds the preferences directly and
 * drives the popup from the manage list and from the category screen. Each popup is confirmed
 * through choose.
 */
package org.torvania.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;
import static org.torvania.app.StationRule.*;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.HashSet;

@RunWith(RobolectricTestRunner.class)
public class SubscriptionsTest {
    @Rule public StationRule station = new StationRule();

    static SharedPreferences prefs(Context c, String name) {
        return c.getApplicationContext().getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    static CheckBox box(AlertDialog d, int id) {
        return (CheckBox) d.findViewById(id);
    }

    /** Sets the popup's two choices and confirms. */
    static void choose(boolean feed, boolean notif) {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        box(d, R.id.checkbox_newsfeed).setChecked(feed);
        box(d, R.id.checkbox_notifications).setChecked(notif);
        d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Idling lets the preference writes and the list refresh triggered by the confirm finish
        // before the caller asserts.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static ActivityController<ManageSubscriptions> manage(MainActivity main) throws Exception {
        main.findViewById(R.id.drawer_button_subscriptions).performClick();
        ActivityController<ManageSubscriptions> m = Robolectric.buildActivity(ManageSubscriptions.class, StationRule.next(main)).setup();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return m;
    }

    @Test
    public void subscribeFromArchiveFeedsHomeAndList() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((TabLayout) main.findViewById(R.id.tabLayout)).getChildAt(2).performClick();
        StationRule.settle(15000);
        // Taps go by shown text: first "Novice", then "Politika". Each tap is followed by a settle
        // so its load finishes.
        tap(main.findViewById(R.id.archive_recycler), "Novice");
        StationRule.settle(15000);
        tap(main.findViewById(R.id.archive_recycler), "Politika");
        StationRule.settle(15000);
        main.findViewById(R.id.archive_recycler).findViewById(R.id.archive_category_subscribe_button).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // A category not yet subscribed opens the popup with both boxes clear.
        assertFalse(box(d, R.id.checkbox_newsfeed).isChecked() || box(d, R.id.checkbox_notifications).isChecked());
        choose(true, false);
        // The category's id goes into the feed set only, and its name is stored under that same
        // id.
        assertEquals(new HashSet<>(Arrays.asList("125")), prefs(main, "subscriptions").getStringSet("feed", null));
        assertEquals("Politika", prefs(main, "subscriptionNames").getString("125", null));

        View row = rows(manage(main).get().findViewById(R.id.subscriptions_recycler)).getChildAt(0);
        assertEquals("Politika", text(row, R.id.subscription_name));
        assertEquals("Vir novic", text(row, R.id.subscription_subtitle));

        // A new main screen is built with its loads settled, so the home list is loaded with the
        // feed subscription already stored.
        main = main();
        assertNotNull(find(main.findViewById(R.id.home_recycler), "Naročnine"));
        assertNotNull(find(main.findViewById(R.id.home_recycler), "Clanek 21"));
    }

    static HashSet<String> set(String... s) {
        return new HashSet<>(Arrays.asList(s));
    }

    /** The list row showing the name. */
    static View row(View list, String name) {
        View v = find(list, name);
        while (v != null && v.getParent() != rows(list)) v = (View) v.getParent();
        return v;
    }

    /** Opens the popup from the row's settings icon; checks it shows the current choices. */
    static void edit(View list, String name, boolean feed, boolean notif) {
        row(list, name).findViewById(R.id.subscription_settings).performClick();
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(feed, box(d, R.id.checkbox_newsfeed).isChecked());
        assertEquals(notif, box(d, R.id.checkbox_notifications).isChecked());
    }

    @Test
    public void manageListFollowsPopupChoices() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View list = manage(main).get().findViewById(R.id.subscriptions_recycler);
        // With no subscriptions, the list has a single row whose empty message is visible.
        assertEquals(View.VISIBLE, rows(list).getChildAt(0).findViewById(R.id.subscription_empty).getVisibility());

        SharedPreferences subs = prefs(main, "subscriptions"), names = prefs(main, "subscriptionNames");
        // commit writes synchronously, so the manage screen opened next reads these seeded values.
        subs.edit().putStringSet("feed", set("125")).putStringSet("notif", set("589")).commit();
        names.edit().putString("125", "Politika").putString("589", "Plosce").commit();
        prefs(main, "messaging").edit().putStringSet("topics", set("589")).commit();
        ActivityController<ManageSubscriptions> screen = manage(main);
        ManageSubscriptions m = screen.get();
        list = m.findViewById(R.id.subscriptions_recycler);
        // There is one row per id across both sets, and the subtitle names which set each id is
        // in.
        assertEquals(2, rows(list).getChildCount());
        assertEquals("Vir novic", text(row(list, "Politika"), R.id.subscription_subtitle));
        assertEquals("Obvestila", text(row(list, "Plosce"), R.id.subscription_subtitle));

        edit(list, "Politika", true, false);
        choose(true, true);
        assertEquals("Vir novic, Obvestila", text(row(list, "Politika"), R.id.subscription_subtitle));
        assertEquals(set("125", "589"), subs.getStringSet("notif", null));
        // Turning notifications on adds the id to both the notif set and the messaging topics.
        assertEquals(set("125", "589"), prefs(main, "messaging").getStringSet("topics", null));

        // a tap opens the category, whose subscribe row shows the same choices; changed there,
        // they show on the row on return
        tap(list, "Politika");
        Intent i = StationRule.next(m);
        // The category id travels as an int extra, although the sets hold it as a string.
        assertEquals(125, i.getIntExtra("id", 0));
        screen.pause().stop();
        OpenCategory c = open(OpenCategory.class, i);
        tap(c.findViewById(R.id.category_recycler), "Naročnina na oddajo Politika");
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // The category screen's popup reads the same preferences, so it opens with both boxes
        // checked.
        assertTrue(box(d, R.id.checkbox_newsfeed).isChecked() && box(d, R.id.checkbox_notifications).isChecked());
        choose(false, true);
        // The list captured earlier belongs to this screen, and on resume it must show the change
        // made on the category screen.
        screen.restart().resume();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        assertEquals("Obvestila", text(row(list, "Politika"), R.id.subscription_subtitle));

        edit(list, "Plosce", false, true);
        choose(false, false);
        // Clearing both choices removes the row and the stored name, and drops the id from notif
        // and topics.
        assertNull(row(list, "Plosce"));
        assertFalse(names.contains("589"));
        assertEquals(set("125"), subs.getStringSet("notif", null));
        assertEquals(set("125"), prefs(main, "messaging").getStringSet("topics", null));

        edit(list, "Politika", false, true);
        choose(false, false);
        // Removing the last id leaves an empty notif set rather than a missing one, and the
        // empty-message row returns.
        assertEquals(set(), subs.getStringSet("notif", null));
        assertEquals(View.VISIBLE, rows(list).getChildAt(0).findViewById(R.id.subscription_empty).getVisibility());
    }
}
