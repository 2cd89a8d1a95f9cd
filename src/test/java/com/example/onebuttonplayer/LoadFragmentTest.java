/*
 * Robolectric tests cover the Load tab: the list of saved shows, tapping a show to load it,
 * deleting one with a long press, and shows surviving an activity restart. The activity is built
 * through an ActivityController so a test can drive it through pause, stop and destroy and then
 * call start again for a fresh instance. The static show helper builds a one-file show that
 * PlayFragmentTest and ShowManagerTest also use.
 */
package com.example.onebuttonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class LoadFragmentTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    /**
     * The id is the name plus "-id". Every event is a start on track 0 of the one file, and
     * passing 0 events gives a show with no events.
     */
    static Show show(String name, int events) {
        Show show = new Show(name + "-id", name);
        show.getFiles().add(new ShowFile("My Song.mp3", ConfigureFragmentTest.SONG.toString(), 0));
        for (int i = 0; i < events; i++) show.getEvents().add(new ShowEvent("start", 0, "My Song.mp3"));
        return show;
    }

    private void openTab(int position) {
        activity.getViewPager().setCurrentItem(position, false);
        ShadowLooper.idleMainLooper();
    }

    /** The Load tab's list, laid out so that its rows exist. */
    private RecyclerView openList() {
        // The list is measured and laid out at a fixed 480 by 800. Calling this again after the
        // data changes lays it out afresh, so new or removed rows show in getChildCount.
        openTab(2);
        RecyclerView list = activity.findViewById(R.id.showsRecyclerView);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listShowsEachSavedShowAndRefreshesOnResume() {
        // No shows are saved, so no rows are laid out.
        assertEquals(0, openList().getChildCount());
        Show gig = show("Gig", 2);
        activity.getShowManager().saveShow(gig);
        // Leaving for Configure and coming back must refresh the list to pick up the show saved
        // meanwhile.
        openTab(1);

        RecyclerView list = openList();
        assertEquals(1, list.getChildCount());
        assertEquals("Gig", text(list.getChildAt(0), R.id.showName));
        assertEquals("Events: 2", text(list.getChildAt(0), R.id.eventCount));
        // The row shows the name, the event count and getCreated, each with its own label.
        assertEquals("Created: " + gig.getCreated(), text(list.getChildAt(0), R.id.createdDate));
    }

    @Test
    public void tappingAShowMakesItCurrentStopsPlaybackAndOpensPlay() {
        Show gig = show("Gig", 1);
        activity.getShowManager().saveShow(gig);
        activity.getShowManager().saveShow(show("Rehearsal", 1));
        activity.getShowManager().setCurrentShow(gig);
        // Playback is started on Gig first, so the tap can be seen to stop it.
        activity.findViewById(R.id.playBtn).performClick();
        assertEquals("Playing", text(activity.getCurrentPlayFragment().getView(), R.id.playStatus));

        // Rehearsal was saved second, so it is row 1.
        openList().getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();

        assertEquals(0, activity.getViewPager().getCurrentItem());
        assertEquals("Rehearsal", activity.getShowManager().getCurrentShow().getName());
        View play = activity.getCurrentPlayFragment().getView();
        assertEquals("Rehearsal", text(play, R.id.showName));
        assertEquals("Stopped", text(play, R.id.playStatus));
        // Loading a show also stores its id under last_show_id in the app's preferences.
        assertEquals("Rehearsal-id", activity.getSharedPreferences("OneButtonPlayerPrefs", 0).getString("last_show_id", null));
    }

    @Test
    public void longPressDeletesAfterConfirmation() {
        activity.getShowManager().saveShow(show("Gig", 1));
        RecyclerView list = openList();

        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        assertEquals(1, activity.getShowManager().getShows().size());

        list.getChildAt(0).performLongClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The list is laid out again so the removed row is gone.
        list = openList();
        assertEquals(0, list.getChildCount());
        // A fresh ShowManager reads back from preferences, so this checks that the deletion was
        // persisted.
        assertTrue(new ShowManager(activity).getShows().isEmpty());
    }

    @Test
    public void showsComeBackAfterARestart() {
        Show gig = show("Gig", 2);
        // The second event becomes a pause so that a type other than start must survive the
        // reload.
        gig.getEvents().set(1, new ShowEvent("pause", 0, "My Song.mp3"));
        String created = "Thu Jan 01 00:00:00 UTC 2026";
        // A fixed created string can be compared exactly after the reload.
        gig.setCreated(created);
        activity.getShowManager().saveShow(gig);
        activity.getShowManager().setCurrentShow(gig);
        controller.pause().stop().destroy();

        // This builds a new activity, which must restore the current show and its files and events
        // from storage.
        start();
        Show back = activity.getShowManager().getCurrentShow();
        assertEquals("Gig", back.getName());
        assertEquals(created, back.getCreated());
        assertEquals(ConfigureFragmentTest.SONG.toString(), back.getFiles().get(0).getUri());
        assertEquals("pause", back.getEvents().get(1).getType());
        assertEquals("Created: " + created, text(openList().getChildAt(0), R.id.createdDate));
    }
}
