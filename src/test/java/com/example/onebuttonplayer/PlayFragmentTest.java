/*
 * Robolectric tests cover the Play tab. They check which show appears at start-up, stepping
 * through a show's events one press at a time, the pause and stop buttons, media keys routed
 * through the activity's onKeyDown, and audio across the activity lifecycle. ShadowMediaPlayer is
 * given media info for SONG and DRUMS only. A create listener records every MediaPlayer in
 * creation order, so state(i) reads the i-th player made during a test. start saves a three-file
 * show before building the activity, so the activity loads it from preferences.
 */
package com.example.onebuttonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class PlayFragmentTest {
    /**
     * Players are kept in creation order. JUnit builds a new test instance per test method, so the
     * list starts empty each time.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void registerAudio() {
        for (Uri uri : new Uri[] {ConfigureFragmentTest.SONG, ConfigureFragmentTest.DRUMS}) {
            // Each MediaInfo gives a 60000 ms duration and no preparation delay. The third file's
            // URI gets no media info.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(RuntimeEnvironment.getApplication(), uri),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    /** Saves a show of two tracks with these events ("type:track") and starts the app on Play. */
    private void start(String... events) {
        Show show = LoadFragmentTest.show("Gig", 0);
        // These files take indices 1 and 2 after the helper's file at 0. Every event's trackName
        // is the literal "track", so only the index picks a file.
        show.getFiles().add(new ShowFile("Drums.mp3", ConfigureFragmentTest.DRUMS.toString(), 1));
        show.getFiles().add(new ShowFile("Gone.mp3", "content://media/document/gone.mp3", 2));
        for (String event : events) {
            String[] parts = event.split(":");
            show.getEvents().add(new ShowEvent(parts[0], Integer.parseInt(parts[1]), "track"));
        }
        new ShowManager(RuntimeEnvironment.getApplication()).saveShow(show);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        ShadowLooper.idleMainLooper();
    }

    private String text(int id) {
        return ((TextView) activity.getCurrentPlayFragment().getView().findViewById(id)).getText().toString();
    }

    private void click(int id) {
        activity.getCurrentPlayFragment().getView().findViewById(id).performClick();
    }

    /**
     * player is a creation index. For example, state(1) is the second player made, not the player
     * for track 1.
     */
    private State state(int player) {
        return shadowOf(players.get(player)).getState();
    }

    @Test
    public void playScreenShowsTheCurrentElseLastElseFirstSavedShow() {
        // "First" is saved before "Gig" and no show is current yet, so the first saved show is
        // displayed and becomes current.
        new ShowManager(RuntimeEnvironment.getApplication()).saveShow(LoadFragmentTest.show("First", 1));
        start();
        assertEquals("First", text(R.id.showName));
        assertEquals("First-id", activity.getShowManager().getCurrentShow().getId());

        // After Gig is made current and the activity is rebuilt, the last show wins over the first
        // saved one.
        activity.getShowManager().setCurrentShow(activity.getShowManager().getShows().get(1));
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        assertEquals("Gig", text(R.id.showName));
        assertEquals("Events: 0", text(R.id.eventCount));
    }

    @Test
    public void playNeedsAShowWithEvents() {
        start();
        click(R.id.playBtn);
        assertEquals("No show loaded or no events configured", ShadowToast.getTextOfLatestToast());
        // With no events, a press leaves the status at Stopped and creates no player.
        click(R.id.statusIndicator);
        assertEquals("Stopped", text(R.id.playStatus));
        assertTrue(players.isEmpty());
    }

    @Test
    public void eachPressRunsTheNextEventUntilTheShowIsComplete() {
        // The events use tracks 0, 1 and 2, plus track 5, which has no file. Each press runs one
        // event and shows "Event n/7".
        start("start:0", "pause:0", "resume:0", "start:1", "stop:1", "start:2", "start:5");
        click(R.id.playBtn);
        assertEquals("Playing Show", text(R.id.statusText));

        click(R.id.statusIndicator);
        assertEquals("Event 1/7", text(R.id.statusText));
        assertEquals(State.STARTED, state(0));
        click(R.id.statusIndicator);
        assertEquals(State.PAUSED, state(0));
        click(R.id.statusIndicator);
        assertEquals(State.STARTED, state(0));
        click(R.id.statusIndicator);
        // Starting track 1 releases track 0's player, which leaves it in END, and creates a second
        // player.
        assertEquals(State.END, state(0));
        assertEquals(State.STARTED, state(1));
        click(R.id.statusIndicator);
        assertEquals(State.END, state(1));
        // Stopping track 1 releases its player, so nothing is playing.
        assertFalse(activity.getAudioPlayerManager().isPlaying());
        click(R.id.statusIndicator);
        // Track 2's URI has no registered media, and its player ends in END.
        assertEquals(State.END, state(2));
        click(R.id.statusIndicator);
        // Track 5 has no file, so the press shows an error toast, yet the counter still reaches
        // 7/7.
        assertEquals("Error: Audio file not found", ShadowToast.getTextOfLatestToast());
        assertEquals("Event 7/7", text(R.id.statusText));

        // A press after the last event completes the show and stops it. Pressing play again
        // restarts at event 1.
        click(R.id.statusIndicator);
        assertEquals("Show Complete!", ShadowToast.getTextOfLatestToast());
        assertEquals("Stopped", text(R.id.playStatus));
        click(R.id.playBtn);
        click(R.id.statusIndicator);
        assertEquals("Event 1/7", text(R.id.statusText));
    }

    @Test
    public void pauseStopsPressesAndStopRewinds() {
        start("start:0", "stop:0");
        click(R.id.playBtn);
        click(R.id.statusIndicator);

        // The pause button pauses the player and makes later presses do nothing, which is why the
        // status text goes back to "Ready to Play".
        click(R.id.pauseBtn);
        assertEquals(State.PAUSED, state(0));
        click(R.id.statusIndicator);
        assertEquals(State.PAUSED, state(0));
        assertEquals("Ready to Play", text(R.id.statusText));

        click(R.id.stopBtn);
        // The stop button releases the player.
        assertEquals(State.END, state(0));
    }

    @Test
    public void mediaAndHeadsetButtonsPressThePlayButton() {
        // There are five stop events, so each key has an event to run without needing audio.
        start("stop:0", "stop:0", "stop:0", "stop:0", "stop:0");
        click(R.id.playBtn);
        int[] keys = {KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, KeyEvent.KEYCODE_MEDIA_PLAY,
            KeyEvent.KEYCODE_MEDIA_PAUSE, KeyEvent.KEYCODE_MEDIA_STOP, KeyEvent.KEYCODE_HEADSETHOOK};
        for (int i = 0; i < keys.length; i++) {
            // Each media key and the headset hook is handled, returning true, and advances the
            // show by one event.
            assertTrue(activity.onKeyDown(keys[i], new KeyEvent(KeyEvent.ACTION_DOWN, keys[i])));
            assertEquals("Event " + (i + 1) + "/5", text(R.id.statusText));
        }
        // On the Load tab, a non-media key is not handled, but a media key still presses play and,
        // with all five events done, completes the show.
        activity.getViewPager().setCurrentItem(2, false);
        ShadowLooper.idleMainLooper();
        assertFalse(activity.onKeyDown(KeyEvent.KEYCODE_A, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertTrue(activity.onKeyDown(keys[0], new KeyEvent(KeyEvent.ACTION_DOWN, keys[0])));
        assertEquals("Show Complete!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingPausesAudioAndClosingReleasesIt() {
        start("start:0", "resume:0");
        click(R.id.playBtn);
        click(R.id.statusIndicator);

        // Pausing the activity pauses the audio. Resuming does not restart it; only the resume
        // event does.
        controller.pause();
        assertEquals(State.PAUSED, state(0));
        controller.resume();
        click(R.id.statusIndicator);
        assertTrue(activity.getAudioPlayerManager().isPlaying());
        // Destroying the activity releases the player.
        controller.pause().stop().destroy();
        assertEquals(State.END, state(0));
        // This advances the clock by 300 ms so that delayed main-looper work posted during
        // teardown runs.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }
}
