/*
 * Runs a show one button press at a time. On creation the fragment takes the show manager and
 * audio player from the host activity. The play button only arms the show; each later tap on the
 * status indicator runs the next event, which starts, stops, pauses or resumes a track by index.
 * The playing flag and event index live in this fragment and are copied to the audio player by
 * setCurrentEventIndex on start, after each step, on completion and in resetPlayState.
 * updatePlayScreen redraws from that state and picks a show when none is current.
 */
package com.example.onebuttonplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import java.util.List;

public class PlayFragment extends Fragment {
    private ShowManager showManager;
    private AudioPlayerManager audioPlayerManager;
    /**
     * Only startShow sets this true, and handleButtonPress ignores taps while it is false.
     */
    private boolean isPlaying = false;
    /**
     * Index of the next event to run, so after n presses it equals n and doubles as the progress
     * count shown to the user.
     */
    private int currentEventIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_play, container, false);
        
        // The cast assumes the host is MainActivity; with no attached activity both managers keep
        // their previous (initially null) values.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            showManager = activity.getShowManager();
            audioPlayerManager = activity.getAudioPlayerManager();
        }
        
        // Always start fresh - don't restore play state
        isPlaying = false;
        currentEventIndex = 0;
        
        // Reset AudioPlayerManager to beginning
        if (audioPlayerManager != null) {
            // Keeps the audio player's event position aligned with the fragment's fresh index of
            // 0.
            audioPlayerManager.setCurrentEventIndex(0);
        }
        
        setupPlayControls(view);
        // getView() is still null inside onCreateView, so this call returns at once; the first
        // real redraw happens in onResume.
        updatePlayScreen();
        return view;
    }


    @Override
    public void onResume() {
        super.onResume();
        // Redrawing on every resume picks up play state changed while the fragment was in the
        // background, such as an external stopShow call.
        updatePlayScreen();
    }

    private void setupPlayControls(View view) {
        Button playBtn = view.findViewById(R.id.playBtn);
        Button pauseBtn = view.findViewById(R.id.pauseBtn);
        Button stopBtn = view.findViewById(R.id.stopBtn);
        
        playBtn.setOnClickListener(v -> startShow());
        pauseBtn.setOnClickListener(v -> pauseShow());
        stopBtn.setOnClickListener(v -> stopShow());

        // Make status indicator itself clickable for playing
        LinearLayout statusIndicator = view.findViewById(R.id.statusIndicator);
        // The indicator, not the play button, is what advances the show.
        statusIndicator.setOnClickListener(v -> handleButtonPress());
    }


    private void startShow() {
        Show currentShow = showManager.getCurrentShow();
        // A show with no events cannot be played, since handleButtonPress would immediately report
        // completion.
        if (currentShow == null || currentShow.getEvents().isEmpty()) {
            Toast.makeText(getContext(), "No show loaded or no events configured", Toast.LENGTH_SHORT).show();
            return;
        }
        
        isPlaying = true;
        // Play always restarts from the first event, even after a pause.
        currentEventIndex = 0; // Reset to start
        audioPlayerManager.setCurrentEventIndex(0); // Sync with AudioPlayerManager
        updatePlayScreen();
        
        // Visual feedback
        View view = getView();
        if (view != null) {
            LinearLayout statusIndicator = view.findViewById(R.id.statusIndicator);
            statusIndicator.setBackgroundColor(Color.GREEN); // Green flash
            // After 300 ms the yellow-free green flash settles back to the darker green used for
            // the playing state by updatePlayScreen.
            new Handler().postDelayed(() -> {
                statusIndicator.setBackgroundColor(statusIndicator.getResources().getColor(android.R.color.holo_green_dark, null));
            }, 300);
        }
    }

    private void pauseShow() {
        isPlaying = false;
        // The index is left as is, but the next play press still resets it to 0 through startShow.
        audioPlayerManager.pauseAll();
        updatePlayScreen();
    }
    
    public void stopShow() {
        Log.i("PlayFragment", "stopShow() called - resetting play state");
        isPlaying = false;
        currentEventIndex = 0;
        // Unlike resetPlayState, this does not push the zeroed index to the audio player.
        audioPlayerManager.stopAll();
        Log.i("PlayFragment", "stopShow() - isPlaying=" + isPlaying + ", currentEventIndex=" + currentEventIndex);
        updatePlayScreen();
    }

    private void updatePlayScreen() {
        View view = getView();
        if (view == null) return;
        
        TextView showName = view.findViewById(R.id.showName);
        TextView eventCount = view.findViewById(R.id.eventCount);
        TextView playStatus = view.findViewById(R.id.playStatus);
        TextView statusText = view.findViewById(R.id.statusText);
        TextView statusIcon = view.findViewById(R.id.statusIcon);
        LinearLayout statusIndicator = view.findViewById(R.id.statusIndicator);
        
        Show currentShow = showManager.getCurrentShow();
        Log.i("PlayFragment", "updatePlayScreen() - currentShow=" + currentShow + ", isPlaying=" + isPlaying);
        
        // If no current show, try to load the last show
        if (currentShow == null) {
            // When nothing is current, the last show is loaded first; only if that also yields
            // nothing does the saved-show list below get used.
            showManager.loadLastShow();
            currentShow = showManager.getCurrentShow();
        }
        
        if (currentShow != null) {
            showName.setText(currentShow.getName());
            eventCount.setText("Events: " + currentShow.getEvents().size());
            playStatus.setText(isPlaying ? "Playing" : "Stopped");
            
            // Update main status indicator
            if (isPlaying) {
                statusText.setText("Playing Show");
                statusIcon.setText("▶");
                statusIndicator.setBackgroundColor(getResources().getColor(android.R.color.holo_green_dark, null));
            } else {
                statusText.setText("Ready to Play");
                statusIcon.setText("🎵");
                statusIndicator.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark, null));
            }
        } else {
            // Check if there are any saved shows
            List<Show> savedShows = showManager.getShows();
            // With no saved shows, the event count, play status and indicator colour keep whatever
            // they last displayed.
            if (savedShows.isEmpty()) {
                showName.setText("No Shows");
                statusText.setText("No Shows Configured");
                statusIcon.setText("❌");
            } else {
                // Auto-select first show
                Show firstShow = savedShows.get(0);
                // A redraw can change the manager's current show, so the first saved show becomes
                // current as a side effect.
                showManager.setCurrentShow(firstShow);
                showName.setText(firstShow.getName());
                eventCount.setText("Events: " + firstShow.getEvents().size());
                playStatus.setText("Stopped");
                statusText.setText("Ready to Play");
                statusIcon.setText("🎵");
                statusIndicator.setBackgroundColor(getResources().getColor(android.R.color.holo_blue_dark, null));
            }
        }
    }

    // Advances the show by one event per press
    public void handleButtonPress() {
        if (!isPlaying || showManager.getCurrentShow() == null) {
            return; // Ignore button presses when not playing
        }

        Show currentShow = showManager.getCurrentShow();
        // Completion is detected on the press after the last event: with 3 events, presses 1 to 3
        // run indices 0 to 2 and the fourth press sees 3 >= 3 and ends the show.
        if (currentEventIndex >= currentShow.getEvents().size()) {
            // Show complete
            isPlaying = false;
            currentEventIndex = 0;
            audioPlayerManager.setCurrentEventIndex(0);
            updatePlayScreen();
            Toast.makeText(getContext(), "Show Complete!", Toast.LENGTH_SHORT).show();
            return;
        }

        // Get current event
        ShowEvent event = currentShow.getEvents().get(currentEventIndex);
        
        // Execute the event
        executeEvent(event);
        
        // Move to next event
        currentEventIndex++;
        // Incremented after executing, so a failed or unknown event still counts as a step.
        audioPlayerManager.setCurrentEventIndex(currentEventIndex);
        
        // Update UI
        View view = getView();
        if (view != null) {
            TextView statusText = view.findViewById(R.id.statusText);
            TextView statusIcon = view.findViewById(R.id.statusIcon);
            
            // For example, the first press on a 3-event show displays "Event 1/3".
            statusText.setText("Event " + currentEventIndex + "/" + currentShow.getEvents().size());
            statusIcon.setText(getEventIcon(event.getType()));
            
            // Visual feedback - flash the status indicator
            LinearLayout statusIndicator = view.findViewById(R.id.statusIndicator);
            statusIndicator.setBackgroundColor(Color.YELLOW); // Yellow flash
            
            // Reset color after delay
            new Handler().postDelayed(() -> {
                statusIndicator.setBackgroundColor(statusIndicator.getResources().getColor(android.R.color.holo_green_dark, null));
            }, 300);
        }
    }

    private void executeEvent(ShowEvent event) {
        int trackIndex = event.getTrackIndex();
        Show currentShow = showManager.getCurrentShow();
        
        // An event whose track has no matching file shows an error toast and leaves the audio
        // untouched.
        if (currentShow.getFiles().size() <= trackIndex) {
            Log.e("PlayFragment", "Track index out of bounds: " + trackIndex);
            Toast.makeText(getContext(), "Error: Audio file not found", Toast.LENGTH_SHORT).show();
            return;
        }
        
        // Get the audio file
        ShowFile audioFile = currentShow.getFiles().get(trackIndex);
        
        // Any type other than these four runs no audio action.
        switch (event.getType()) {
            case "start":
                audioPlayerManager.playTrack(trackIndex, audioFile.getUri());
                break;
            case "stop":
                audioPlayerManager.stopTrack(trackIndex);
                break;
            case "pause":
                audioPlayerManager.pauseTrack(trackIndex);
                break;
            case "resume":
                audioPlayerManager.resumeTrack(trackIndex);
                break;
        }
    }

    private String getEventIcon(String eventType) {
        // Resume shares the play icon; unrecognised types fall back to the note.
        switch (eventType) {
            case "start": return "▶";
            case "stop": return "⏹";
            case "pause": return "⏸";
            case "resume": return "▶";
            default: return "🎵";
        }
    }
    
    /**
     * Resets progress and syncs the audio player's index without stopping any playing tracks,
     * unlike stopShow.
     */
    public void resetPlayState() {
        isPlaying = false;
        currentEventIndex = 0;
        audioPlayerManager.setCurrentEventIndex(0);
        updatePlayScreen();
    }
}
