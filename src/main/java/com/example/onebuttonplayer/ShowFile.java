package com.example.onebuttonplayer;

/**
 * One audio file of a show. The uri is the picked document's URI string, and index is the file's
 * position in the show's files list, which events use as their trackIndex.
 */
public class ShowFile {
    private String name;
    private String uri;
    private int index;

    public ShowFile(String name, String uri, int index) {
        this.name = name;
        this.uri = uri;
        this.index = index;
    }

    // Getters
    public String getName() { return name; }
    public String getUri() { return uri; }
    public int getIndex() { return index; }
}
