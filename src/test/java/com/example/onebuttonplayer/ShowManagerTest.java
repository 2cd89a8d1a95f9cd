/*
 * The tests check how ShowManager keeps shows in the "OneButtonPlayerPrefs" preferences. They
 * cover replacing a show by name, ignoring a stale last-show id, and reading a stored list. A new
 * ShowManager reads back what an earlier one wrote.
 */
package com.example.onebuttonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.content.SharedPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ShowManagerTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = context.getSharedPreferences("OneButtonPlayerPrefs", Context.MODE_PRIVATE);

    @Test
    public void aShowReplacesTheSavedShowOfTheSameNameAndGoesLast() {
        ShowManager manager = new ShowManager(context);
        // Saving Gig, Rehearsal and then a new Gig leaves Rehearsal and the new Gig, in that
        // order. The old Gig is removed and the new one goes last.
        manager.saveShow(LoadFragmentTest.show("Gig", 1));
        manager.saveShow(LoadFragmentTest.show("Rehearsal", 1));
        Show newGig = new Show("other-id", "Gig");
        manager.saveShow(newGig);

        assertEquals(2, manager.getShows().size());
        assertSame(newGig, manager.getShows().get(1));
        // A fresh manager sees the new id, so the replacement was persisted.
        assertEquals("other-id", new ShowManager(context).getShows().get(1).getId());
    }

    @Test
    public void aStoredLastShowIdThatMatchesNoShowKeepsTheCurrentShow() {
        ShowManager manager = new ShowManager(context);
        Show gig = LoadFragmentTest.show("Gig", 1);
        manager.saveShow(gig);
        manager.setCurrentShow(gig);
        // The stored id matches no saved show, so loadLastShow leaves the current show as it was.
        prefs.edit().putString("last_show_id", "deleted").apply();

        manager.loadLastShow();
        assertSame(gig, manager.getCurrentShow());
    }

    @Test
    public void aShowWithAMissingKeyEndsTheStoredList() {
        // The first show has no files or events keys and still loads. The second show's event
        // carries only type and trackName, so reading stops there and drops even the valid third
        // show.
        prefs.edit().putString("saved_shows", "[{\"id\":\"1\",\"name\":\"Gig\"},"
            + "{\"id\":\"2\",\"name\":\"Broken\",\"events\":[{\"type\":\"start\",\"trackName\":\"a\"}]},"
            + "{\"id\":\"3\",\"name\":\"Later\"}]").apply();

        ShowManager manager = new ShowManager(context);
        assertEquals(1, manager.getShows().size());
        assertEquals("Gig", manager.getShows().get(0).getName());
    }
}
