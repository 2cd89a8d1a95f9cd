/*
 * Builds a show: the user picks audio documents with the system picker, each pick becomes a file
 * entry on the shared ShowManager's current show, and typed events against those files are added
 * through a dialog, then saved or discarded. The show under edit lives only in ShowManager,
 * obtained from MainActivity in onCreateView; the fragment itself keeps just the two list
 * containers and the last dialog choices. Every change to files or events is followed by
 * rebuilding the matching container from the current show. Saving needs a name, at least one file
 * and at least one event, and then clears the current show.
 */
package com.example.onebuttonplayer;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

public class ConfigureFragment extends Fragment {
    /**
     * Shared with the other tabs through MainActivity, so the show edited here is the same current
     * show the other fragments read.
     */
    private ShowManager showManager;
    /**
     * Results reach handleFileSelection only for RESULT_OK with non-null data, so a cancelled
     * picker leaves the show unchanged.
     */
    private ActivityResultLauncher<Intent> filePickerLauncher;
    private LinearLayout selectedFilesContainer;
    private LinearLayout eventsListContainer;
    /**
     * Dialog defaults remembered for the life of this fragment instance; lastTrackIndex is a
     * position in the current show's file list, not a stable file id.
     */
    private String lastEventType = "start";
    private int lastTrackIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                           Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_configure, container, false);

        // The cast requires the host to be MainActivity; any other host throws ClassCastException
        // here.
        MainActivity activity = (MainActivity) getActivity();
        if (activity != null) {
            showManager = activity.getShowManager();
        }

        // Initialize file picker
        filePickerLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK && result.getData() != null) {
                    handleFileSelection(result.getData());
                }
            }
        );

        // setupUI must run before the two update calls, because they write into the containers it
        // looks up; the updates then show any current show that already exists, such as one loaded
        // on the Load tab.
        setupUI(view);
        updateSelectedFilesList();
        updateEventsList();
        return view;
    }

    private void setupUI(View view) {
        selectedFilesContainer = view.findViewById(R.id.selectedFilesContainer);
        eventsListContainer = view.findViewById(R.id.eventsListContainer);

        Button selectFilesBtn = view.findViewById(R.id.selectFilesBtn);
        selectFilesBtn.setOnClickListener(v -> selectFiles());

        Button addEventBtn = view.findViewById(R.id.addEventBtn);
        Button saveShowBtn = view.findViewById(R.id.saveShowBtn);
        Button clearShowBtn = view.findViewById(R.id.clearShowBtn);

        addEventBtn.setOnClickListener(v -> showEventDialog());
        saveShowBtn.setOnClickListener(v -> saveShow());
        clearShowBtn.setOnClickListener(v -> clearShow());
    }

    /**
     * The persistable-grant flag lets handleFileSelection keep read access, because the show
     * stores only the URI string and opens it again later for playback.
     */
    private void selectFiles() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.setType("audio/*");
        intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[]{
            "audio/mpeg", "audio/mp3", "audio/mp4", "audio/wav", "audio/ogg"
        });
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);

        filePickerLauncher.launch(Intent.createChooser(intent, "Select Audio Files"));
    }

    /**
     * A multi-select result arrives as ClipData and a single pick as getData; ClipData is checked
     * first. If neither is present nothing is added, but the list is still redrawn.
     */
    private void handleFileSelection(Intent data) {
        if (data.getClipData() != null) {
            // Multiple files selected
            int count = data.getClipData().getItemCount();
            for (int i = 0; i < count; i++) {
                Uri uri = data.getClipData().getItemAt(i).getUri();

                // Take persistable permission so we can read later
                getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                addFileToShow(uri);
            }
            // count covers every clip item, since each one is added in the loop above.
            Toast.makeText(getContext(), "Selected " + count + " files", Toast.LENGTH_SHORT).show();
        } else if (data.getData() != null) {
            // Single file selected
            Uri uri = data.getData();
            // Take persistable permission so we can read later
            getActivity().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
            addFileToShow(uri);
            Toast.makeText(getContext(), "Selected 1 file", Toast.LENGTH_SHORT).show();
        }
        updateSelectedFilesList();
    }

    /**
     * If no show exists yet, one is created on demand, with the current time in milliseconds as
     * its id, and installed as the current show.
     */
    private void addFileToShow(Uri uri) {
        String fileName = getFileNameFromUri(uri);
        Show currentShow = showManager.getCurrentShow();
        if (currentShow == null) {
            currentShow = new Show(String.valueOf(System.currentTimeMillis()), "New Show");
            currentShow.setFiles(new ArrayList<>());
            currentShow.setEvents(new ArrayList<>());
            showManager.setCurrentShow(currentShow);
        }

        // The index is the list size before adding, so files are numbered 0, 1, 2 in order of
        // selection; with two files already present the new one gets 2. The event dialog relies on
        // this, using the spinner position as the track index.
        ShowFile file = new ShowFile(fileName, uri.toString(), currentShow.getFiles().size());
        currentShow.getFiles().add(file);
    }

    /**
     * The name is resolved in order: the provider's DISPLAY_NAME, then the URI's last path
     * segment, then a generated "audio_file_" plus timestamp. Whichever wins is then URL-decoded.
     */
    private String getFileNameFromUri(Uri uri) {
        String result = null;

        // Try to get the display name from the content resolver
        String[] projection = { OpenableColumns.DISPLAY_NAME };
        // Try-with-resources closes the cursor; any exception from the query is ignored, which
        // leaves result null and falls through to the path fallbacks.
        try (Cursor cursor = getActivity().getContentResolver().query(uri, projection, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (nameIndex != -1) {
                    result = cursor.getString(nameIndex);
                }
            }
        } catch (Exception e) {
            // ignore
        }

        // Fallback to last path segment
        if (result == null) {
            result = uri.getLastPathSegment();
            if (result == null) {
                // Generate a fallback name
                result = "audio_file_" + System.currentTimeMillis();
            }
            // Only the text after the last slash is kept, e.g. "a/b.mp3" becomes "b.mp3".
            if (result.contains("/")) {
                result = result.substring(result.lastIndexOf("/") + 1);
            }
        }

        // Decode URL encoding if present
        try {
            // URLDecoder turns "%20" and also "+" into spaces, so "a+b.mp3" becomes "a b.mp3". A
            // malformed escape such as a trailing "%" throws IllegalArgumentException, and the
            // undecoded name is kept.
            result = URLDecoder.decode(result, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // If decoding fails, keep original
        }

        return result;
    }

    /**
     * Rebuilds the list from scratch on each call; a missing show and an empty file list both show
     * the same placeholder.
     */
    private void updateSelectedFilesList() {
        selectedFilesContainer.removeAllViews();
        Show currentShow = showManager.getCurrentShow();

        if (currentShow == null || currentShow.getFiles().isEmpty()) {
            TextView noFilesMessage = new TextView(getContext());
            noFilesMessage.setText("No files selected");
            noFilesMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            noFilesMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
            noFilesMessage.setTextColor(getResources().getColor(android.R.color.darker_gray, null));
            selectedFilesContainer.addView(noFilesMessage);
            return;
        }

        for (ShowFile file : currentShow.getFiles()) {
            TextView fileView = new TextView(getContext());
            fileView.setText(file.getName());
            fileView.setPadding(8, 8, 8, 8);
            fileView.setBackgroundColor(getResources().getColor(android.R.color.white, null));
            fileView.setTextAppearance(android.R.style.TextAppearance_Small);
            selectedFilesContainer.addView(fileView);
        }
    }

    private void showEventDialog() {
        Show currentShow = showManager.getCurrentShow();
        // This guard ensures the track spinner below always has at least one entry, so the Add
        // handler can read a selected position.
        if (currentShow == null || currentShow.getFiles().isEmpty()) {
            Toast.makeText(getContext(), "Please select audio files first", Toast.LENGTH_SHORT).show();
            return;
        }

        View dialogView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_event, null);

        Spinner eventTypeSpinner = dialogView.findViewById(R.id.eventTypeSpinner);
        String[] eventTypes = {"start", "stop", "pause", "resume"};
        ArrayAdapter<String> eventTypeAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, eventTypes);
        eventTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        eventTypeSpinner.setAdapter(eventTypeAdapter);

        // Set last used event type as default
        for (int i = 0; i < eventTypes.length; i++) {
            if (eventTypes[i].equals(lastEventType)) {
                eventTypeSpinner.setSelection(i);
                break;
            }
        }

        Spinner trackSpinner = dialogView.findViewById(R.id.trackSpinner);
        List<String> trackNames = new ArrayList<>();
        for (ShowFile file : currentShow.getFiles()) {
            trackNames.add(file.getName());
        }
        ArrayAdapter<String> trackAdapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item, trackNames);
        trackAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackSpinner.setAdapter(trackAdapter);

        // Set last used track as default
        if (lastTrackIndex < trackNames.size()) {
            trackSpinner.setSelection(lastTrackIndex);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setView(dialogView)
            .setTitle("Add Event")
            .setPositiveButton("Add", (dialog, which) -> {
                String eventType = eventTypeSpinner.getSelectedItem().toString();
                // The spinner position equals the ShowFile index, because trackNames is built in
                // file-list order and addFileToShow numbers files by position.
                int trackIndex = trackSpinner.getSelectedItemPosition();
                String trackName = trackNames.get(trackIndex);

                // Remember for next time
                lastEventType = eventType;
                lastTrackIndex = trackIndex;

                addEventToShow(eventType, trackIndex, trackName);
            })
            .setNegativeButton("Cancel", null)
            .show();
    }

    private void addEventToShow(String eventType, int trackIndex, String trackName) {
        Show currentShow = showManager.getCurrentShow();

        // If no show exists, create a new one
        if (currentShow == null) {
            currentShow = new Show(String.valueOf(System.currentTimeMillis()), "New Show");
            currentShow.setFiles(new ArrayList<>());
            currentShow.setEvents(new ArrayList<>());
            showManager.setCurrentShow(currentShow);
        }

        // The event stores both the index and the display name; the name is what the events list
        // shows.
        ShowEvent event = new ShowEvent(eventType, trackIndex, trackName);
        currentShow.getEvents().add(event);
        updateEventsList();
        Toast.makeText(getContext(), "Event added: " + eventType + " - " + trackName, Toast.LENGTH_SHORT).show();
    }

    private void updateEventsList() {
        eventsListContainer.removeAllViews();
        Show currentShow = showManager.getCurrentShow();

        if (currentShow == null || currentShow.getEvents().isEmpty()) {
            TextView noEventsMessage = new TextView(getContext());
            noEventsMessage.setText("No events added");
            noEventsMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
            noEventsMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
            noEventsMessage.setTextColor(getResources().getColor(android.R.color.darker_gray, null));
            eventsListContainer.addView(noEventsMessage);
            return;
        }

        for (ShowEvent event : currentShow.getEvents()) {
            TextView eventView = new TextView(getContext());
            // For example, a "start" event on "song.mp3" is shown as "START - song.mp3".
            eventView.setText(event.getType().toUpperCase() + " - " + event.getTrackName());
            eventView.setPadding(8, 8, 8, 8);
            eventView.setBackgroundColor(getResources().getColor(android.R.color.white, null));
            eventView.setTextAppearance(android.R.style.TextAppearance_Small);
            eventsListContainer.addView(eventView);
        }
    }

    /**
     * Checks run in the order name, files, events; the first one to fail shows a toast and returns
     * with nothing changed.
     */
    private void saveShow() {
        View view = getView();
        if (view == null) return;

        EditText showNameInput = view.findViewById(R.id.showNameInput);
        String showName = showNameInput.getText().toString().trim();

        if (showName.isEmpty()) {
            Toast.makeText(getContext(), "Please enter a show name", Toast.LENGTH_SHORT).show();
            return;
        }

        Show currentShow = showManager.getCurrentShow();
        if (currentShow == null || currentShow.getFiles() == null || currentShow.getFiles().isEmpty()) {
            Toast.makeText(getContext(), "Please select audio files first", Toast.LENGTH_SHORT).show();
            return;
        }

        if (currentShow.getEvents() == null || currentShow.getEvents().isEmpty()) {
            Toast.makeText(getContext(), "Please add at least one event", Toast.LENGTH_SHORT).show();
            return;
        }

        // The name is applied only once every check has passed. After ShowManager stores the show,
        // clearShow resets the editor, which also shows its "Show cleared" toast right after the
        // saved one.
        currentShow.setName(showName);
        showManager.saveShow(currentShow);
        Toast.makeText(getContext(), "Show saved successfully!", Toast.LENGTH_SHORT).show();

        clearShow();
    }

    private void clearShow() {
        // Clears ShowManager's current show, which the other tabs read through the same
        // ShowManager instance.
        showManager.setCurrentShow(null);

        View view = getView();
        if (view != null) {
            EditText showNameInput = view.findViewById(R.id.showNameInput);
            showNameInput.setText("");
        }

        // The placeholders are built by hand here, giving the same result as the two update
        // methods would with a null show.
        selectedFilesContainer.removeAllViews();
        eventsListContainer.removeAllViews();

        TextView noFilesMessage = new TextView(getContext());
        noFilesMessage.setText("No files selected");
        noFilesMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        noFilesMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
        noFilesMessage.setTextColor(getResources().getColor(android.R.color.darker_gray, null));
        selectedFilesContainer.addView(noFilesMessage);

        TextView noEventsMessage = new TextView(getContext());
        noEventsMessage.setText("No events added");
        noEventsMessage.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        noEventsMessage.setTextAppearance(android.R.style.TextAppearance_Medium);
        noEventsMessage.setTextColor(getResources().getColor(android.R.color.darker_gray, null));
        eventsListContainer.addView(noEventsMessage);

        Toast.makeText(getContext(), "Show cleared", Toast.LENGTH_SHORT).show();
    }
}
