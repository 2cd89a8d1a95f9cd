/*
 * Holds one show: an id, a name, the audio files, the ordered events that taps step through, and a
 * creation time. The getters return the live lists, so callers such as ShowManager.loadShows add
 * to them directly.
 */
package com.example.onebuttonplayer;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class Show {
    private String id;
    private String name;
    private List<ShowFile> files;
    private List<ShowEvent> events;

    private String created;

    public Show(String id, String name) {
        this.id = id;
        this.name = name;
        this.files = new ArrayList<>();
        this.events = new ArrayList<>();
        // Stored as Date text; loadShows replaces it with the saved value when one exists.
        this.created = new Date().toString();
    }

    // Getters
    public String getId() { return id; }
    public String getName() { return name; }
    public List<ShowFile> getFiles() { return files; }
    public List<ShowEvent> getEvents() { return events; }
    public String getCreated() { return created; }

    // Setters
    public void setName(String name) { this.name = name; }
    public void setFiles(List<ShowFile> files) { this.files = files; }
    public void setEvents(List<ShowEvent> events) { this.events = events; }
    public void setCreated(String created) { this.created = created; }
}
