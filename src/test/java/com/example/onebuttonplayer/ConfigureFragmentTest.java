/*
 * Robolectric tests drive the Configure tab of a real MainActivity through its views. They cover
 * picking audio files through a stubbed document picker, adding events through the event dialog,
 * and saving or clearing the show. Each test starts from a freshly set-up activity moved to page
 * 1. The helpers wrap the clicks and idle the main looper after each one that posts work, so that
 * rows, dialogs and toasts exist before the assertions read them. Show state is read back from the
 * activity's ShowManager.
 */
package com.example.onebuttonplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConfigureFragmentTest {
    /**
     * The tests expect these two picked URIs to be listed as "My Song.mp3" and "Drums.mp3".
     * PlayFragmentTest registers both as playable media, and LoadFragmentTest reuses SONG as its
     * file URI.
     */
    static final Uri SONG = Uri.parse("content://com.android.providers.media.documents/document/audio%3A12/My%20Song.mp3");
    static final Uri DRUMS = Uri.parse("content://com.android.externalstorage.documents/document/primary%3AMusic%2FDrums.mp3");
    private MainActivity activity;
    private View view;

    /**
     * aReopenedTabListsTheCurrentShowsFilesAndEvents also calls this directly, to build a second
     * activity and reopen the tab.
     */
    @Before
    public void openConfigureTab() {
        activity = Robolectric.setupActivity(MainActivity.class);
        // Passing false jumps straight to the page without a scroll. Idling then lets ViewPager2
        // create and attach the Configure fragment.
        activity.getViewPager().setCurrentItem(1, false);
        ShadowLooper.idleMainLooper();
        // The fragment is found by the "f" + position tag that FragmentStateAdapter gives page 1.
        view = activity.getSupportFragmentManager().findFragmentByTag("f1").getView();
    }

    /** Presses "Select Audio Files" and answers the picker with data, or cancels it when null. */
    private Intent pick(Intent data) {
        view.findViewById(R.id.selectFilesBtn).performClick();
        // The button starts a chooser rather than the picker itself. The chooser is what gets
        // answered, and it is returned so a test can unwrap the picker from EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(chooser, data == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, data);
        ShadowLooper.idleMainLooper();
        return chooser;
    }

    /**
     * Several files come back as ClipData. The first item is a raw URI with an empty label and the
     * rest are added as items, so the list keeps the order of the arguments.
     */
    private void pick(Uri first, Uri... more) {
        ClipData clip = ClipData.newRawUri("", first);
        for (Uri uri : more) clip.addItem(new ClipData.Item(uri));
        Intent data = new Intent();
        data.setClipData(clip);
        pick(data);
    }

    private AlertDialog openEventDialog() {
        view.findViewById(R.id.addEventBtn).performClick();
        // This returns null when no dialog has been shown, which
        // addEventNeedsFilesThenListsTheEventAndKeepsTheLastChoice relies on before any files
        // exist.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /**
     * type and track are spinner positions, not values. For example, type 1 selects "stop" and
     * track 1 selects the second picked file.
     */
    private void addEvent(int type, int track) {
        AlertDialog dialog = openEventDialog();
        ((Spinner) dialog.findViewById(R.id.eventTypeSpinner)).setSelection(type);
        ((Spinner) dialog.findViewById(R.id.trackSpinner)).setSelection(track);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * This reads the TextView at index inside a LinearLayout container. When a list is empty,
     * index 0 is its placeholder row.
     */
    private String row(int container, int index) {
        return ((TextView) ((LinearLayout) view.findViewById(container)).getChildAt(index)).getText().toString();
    }

    private void save() {
        view.findViewById(R.id.saveShowBtn).performClick();
    }

    @Test
    public void selectFilesAddsThemToANewShowAndListsTheirNames() {
        // The first pick is cancelled, so the picker is checked without any file being added and
        // no show exists yet.
        Intent chooser = pick(null);
        Intent picker = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        assertTrue(picker.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertNull(activity.getShowManager().getCurrentShow());

        // Two files arrive as ClipData and one as plain data. All three are appended to one new
        // show, so the third gets index 2.
        pick(SONG, DRUMS);
        pick(new Intent().setData(SONG));

        Show show = activity.getShowManager().getCurrentShow();
        assertEquals("New Show", show.getName());
        assertEquals(3, show.getFiles().size());
        assertEquals(2, show.getFiles().get(2).getIndex());
        assertEquals(SONG.toString(), show.getFiles().get(2).getUri());
        assertEquals("My Song.mp3", row(R.id.selectedFilesContainer, 0));
        assertEquals("Drums.mp3", row(R.id.selectedFilesContainer, 1));
        assertEquals(3, ((LinearLayout) view.findViewById(R.id.selectedFilesContainer)).getChildCount());
    }

    @Test
    public void aFileIsNamedByItsDisplayNameElseItsLastSegmentAndDecoded() {
        // A display-name cursor is stubbed for SONG only. getColumnIndex answers 0 for any column,
        // and close does nothing so closing the cursor cannot fail.
        shadowOf(activity.getContentResolver()).setCursor(SONG, new BaseCursor() {
            @Override public boolean moveToFirst() { return true; }
            @Override public int getColumnIndex(String column) { return 0; }
            @Override public String getString(int column) { return "Live%20Take+1.mp3"; }
            @Override public void close() {}
        });
        // SONG takes its name from the cursor, with "%20" and "+" both decoded to spaces. DRUMS
        // has no cursor and falls back to its path, and "%25" in the third URI decodes to "%".
        pick(SONG, DRUMS, Uri.parse("content://media/document/100%25.mp3"));
        assertEquals("Live Take 1.mp3", row(R.id.selectedFilesContainer, 0));
        assertEquals("Drums.mp3", row(R.id.selectedFilesContainer, 1));
        assertEquals("100%.mp3", row(R.id.selectedFilesContainer, 2));
    }

    @Test
    public void addEventNeedsFilesThenListsTheEventAndKeepsTheLastChoice() {
        // With no files, the button only shows a toast and opens no dialog.
        view.findViewById(R.id.addEventBtn).performClick();
        assertEquals("Please select audio files first", ShadowToast.getTextOfLatestToast());
        assertNull(ShadowDialog.getLatestDialog());

        pick(SONG, DRUMS);
        AlertDialog dialog = openEventDialog();
        // There are four event types, and the track spinner holds one entry per picked file, so
        // two here.
        assertEquals(4, ((Spinner) dialog.findViewById(R.id.eventTypeSpinner)).getCount());
        assertEquals(2, ((Spinner) dialog.findViewById(R.id.trackSpinner)).getCount());
        // The first dialog is dismissed without adding anything; only the addEvent that follows
        // lists a row.
        dialog.dismiss();
        addEvent(1, 1);
        // A row reads as the uppercased type, " - ", then the track's file name.
        assertEquals("STOP - Drums.mp3", row(R.id.eventsListContainer, 0));

        dialog = openEventDialog();
        // The reopened dialog preselects the type and track chosen last.
        assertEquals("stop", ((Spinner) dialog.findViewById(R.id.eventTypeSpinner)).getSelectedItem());
        assertEquals(1, ((Spinner) dialog.findViewById(R.id.trackSpinner)).getSelectedItemPosition());
    }

    @Test
    public void aReopenedTabListsTheCurrentShowsFilesAndEvents() {
        pick(SONG);
        addEvent(0, 0);
        activity.getShowManager().saveShow(activity.getShowManager().getCurrentShow());
        // A second activity is built here, so the rows must be rebuilt from the show's state
        // rather than from the first tab's views.
        openConfigureTab();
        assertEquals("My Song.mp3", row(R.id.selectedFilesContainer, 0));
        assertEquals("START - My Song.mp3", row(R.id.eventsListContainer, 0));
    }

    @Test
    public void saveChecksNameThenFilesThenEventsThenSavesAndClears() {
        EditText name = view.findViewById(R.id.showNameInput);
        // The checks run in order: name, then files, then events. Each failing check shows its own
        // toast, and nothing is saved until all of them pass.
        save();
        assertEquals("Please enter a show name", ShadowToast.getTextOfLatestToast());

        name.setText("Gig");
        save();
        assertEquals("Please select audio files first", ShadowToast.getTextOfLatestToast());

        pick(SONG);
        save();
        assertEquals("Please add at least one event", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.getShowManager().getShows().isEmpty());

        addEvent(0, 0);
        save();
        Show saved = activity.getShowManager().getShows().get(0);
        assertEquals("Gig", saved.getName());
        assertEquals(1, saved.getEvents().size());
        // A successful save also clears the current show and empties the name field.
        assertNull(activity.getShowManager().getCurrentShow());
        assertEquals("", name.getText().toString());
    }

    @Test
    public void clearShowEmptiesNameFilesAndEvents() {
        EditText name = view.findViewById(R.id.showNameInput);
        name.setText("Gig");
        pick(SONG);
        addEvent(0, 0);

        view.findViewById(R.id.clearShowBtn).performClick();

        assertNull(activity.getShowManager().getCurrentShow());
        assertEquals("", name.getText().toString());
        // Once the show is cleared, each container holds just its placeholder row.
        assertEquals("No files selected", row(R.id.selectedFilesContainer, 0));
        assertEquals("No events added", row(R.id.eventsListContainer, 0));
        assertEquals(1, ((LinearLayout) view.findViewById(R.id.eventsListContainer)).getChildCount());
    }
}
