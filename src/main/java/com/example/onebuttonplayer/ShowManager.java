package com.example.onebuttonplayer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Keeps every show in memory and persists the full set as one JSON array string in private
 * SharedPreferences, together with the id of the last selected show. The constructor loads the
 * array once, and each saveShow or deleteShow rewrites it in full from the in-memory list.
 * currentShow lives only in memory; setCurrentShow records its id so that loadLastShow can later
 * point currentShow back at the matching loaded show.
 */
public class ShowManager {
    private static final String SHARED_PREFS_NAME = "OneButtonPlayerPrefs";
    private static final String KEY_SHOWS = "saved_shows";
    private static final String KEY_LAST_SHOW = "last_show_id";
    
    private final SharedPreferences prefs;
    private final List<Show> shows;
    private Show currentShow;

    public ShowManager(Context context) {
        prefs = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        shows = new ArrayList<>();
        loadShows();
    }

    public void saveShow(Show show) {
        // Remove existing show with same name
        shows.removeIf(s -> s.getName().equals(show.getName()));
        shows.add(show);
        saveShows();
    }


    public void deleteShow(String showId) {
        // An unknown id removes nothing, but the array is still rewritten.
        shows.removeIf(s -> s.getId().equals(showId));
        saveShows();
    }

    public List<Show> getShows() {
        // Callers get a copy of the list, so adding or removing there leaves storage untouched;
        // the Show objects themselves are shared.
        return new ArrayList<>(shows);
    }

    public Show getCurrentShow() {
        return currentShow;
    }

    public void setCurrentShow(Show show) {
        this.currentShow = show;
        // Passing null clears the in-memory show but keeps the stored id.
        if (show != null) {
            prefs.edit().putString(KEY_LAST_SHOW, show.getId()).apply();
        }
    }
    
    public void loadLastShow() {
        String lastShowId = prefs.getString(KEY_LAST_SHOW, null);
        // With no stored id, or no show matching it, currentShow keeps its previous value.
        if (lastShowId != null) {
            for (Show show : shows) {
                if (show.getId().equals(lastShowId)) {
                    currentShow = show;
                    break;
                }
            }
        }
    }

    private void loadShows() {
        // Defaulting to "[]" yields an empty list on first run.
        String showsJson = prefs.getString(KEY_SHOWS, "[]");
        try {
            JSONArray array = new JSONArray(showsJson);
            for (int i = 0; i < array.length(); i++) {
                JSONObject showObj = array.getJSONObject(i);
                Show show = new Show(showObj.getString("id"), showObj.getString("name"));
                // optString falls back to the constructor's timestamp when a saved show has no
                // "created".
                show.setCreated(showObj.optString("created", show.getCreated()));
                
                // Load files
                if (showObj.has("files")) {
                    JSONArray filesArray = showObj.getJSONArray("files");
                    for (int j = 0; j < filesArray.length(); j++) {
                        JSONObject fileObj = filesArray.getJSONObject(j);
                        ShowFile file = new ShowFile(
                            fileObj.getString("name"),
                            fileObj.getString("uri"),
                            fileObj.getInt("index")
                        );
                        show.getFiles().add(file);
                    }
                }
                
                // Load events
                if (showObj.has("events")) {
                    JSONArray eventsArray = showObj.getJSONArray("events");
                    for (int j = 0; j < eventsArray.length(); j++) {
                        JSONObject eventObj = eventsArray.getJSONObject(j);
                        ShowEvent event = new ShowEvent(
                            eventObj.getString("type"),
                            eventObj.getInt("trackIndex"),
                            eventObj.getString("trackName")
                        );
                        show.getEvents().add(event);
                    }
                }
                
                shows.add(show);
            }
        } catch (Exception e) {
            // Any failure ends loading at that entry: shows parsed before it stay in the list, and
            // the rest are skipped.
            Log.e("ShowManager", "Error loading shows", e);
        }
    }

    private void saveShows() {
        try {
            JSONArray array = new JSONArray();
            for (Show show : shows) {
                JSONObject showObj = new JSONObject();
                showObj.put("id", show.getId());
                showObj.put("name", show.getName());
                showObj.put("created", show.getCreated());
                
                // Save files
                JSONArray filesArray = new JSONArray();
                for (ShowFile file : show.getFiles()) {
                    JSONObject fileObj = new JSONObject();
                    fileObj.put("name", file.getName());
                    fileObj.put("uri", file.getUri());
                    // The file's own index is saved separately from its list position, which is
                    // what executeEvent uses.
                    fileObj.put("index", file.getIndex());
                    filesArray.put(fileObj);
                }
                showObj.put("files", filesArray);
                
                // Save events
                JSONArray eventsArray = new JSONArray();
                for (ShowEvent event : show.getEvents()) {
                    JSONObject eventObj = new JSONObject();
                    eventObj.put("type", event.getType());
                    eventObj.put("trackIndex", event.getTrackIndex());
                    eventObj.put("trackName", event.getTrackName());
                    eventsArray.put(eventObj);
                }
                showObj.put("events", eventsArray);
                
                array.put(showObj);
            }
            // apply writes in the background; if any put threw earlier, this line is skipped and
            // the previously stored array stays.
            prefs.edit().putString(KEY_SHOWS, array.toString()).apply();
        } catch (Exception e) {
            Log.e("ShowManager", "Error saving shows", e);
        }
    }
}
