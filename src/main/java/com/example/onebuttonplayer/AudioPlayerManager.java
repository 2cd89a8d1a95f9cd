package com.example.onebuttonplayer;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Owns the MediaPlayer instances, keyed by track index. Every player in the map has been started,
 * and it must be released through stopTrack or stopAll.
 */
public class AudioPlayerManager {
    private final Map<Integer, MediaPlayer> players;
    private final Context context;
    private boolean isPlaying = false;
    private int currentEventIndex = 0;

    public AudioPlayerManager(Context context) {
        this.context = context;
        this.players = new HashMap<>();
    }

    /**
     * Stops and releases every player first, so the map holds at most one player afterwards, and
     * currentEventIndex is reset to 0. Any failure is logged and swallowed; the new player is then
     * released, the track is absent from the map and isPlaying stays false from stopAll.
     */
    public void playTrack(int trackIndex, String filePath) {
        MediaPlayer player = null;
        try {
            stopAll(); // Stop everything before starting new
            player = new MediaPlayer();

            // Try to take persistable permission for the URI before using it
            try {
                Uri uri = Uri.parse(filePath);
                context.getContentResolver().takePersistableUriPermission(
                        uri,
                        Intent.FLAG_GRANT_READ_URI_PERMISSION
                );
            } catch (SecurityException se) {
                // Without a persistable grant, playback is still attempted below
                Log.w("AudioPlayerManager", "No persistent permission for URI: " + filePath);
            }

            player.setDataSource(context, Uri.parse(filePath));
            // prepare() is synchronous and blocks the calling thread until the source is ready.
            player.prepare();
            player.start();

            players.put(trackIndex, player);
            isPlaying = true;
        } catch (Exception e) {
            Log.e("AudioPlayerManager", "Error playing track: " + filePath, e);
            if (player != null) {
                player.release();
            }
        }
    }

    public void pauseTrack(int trackIndex) {
        MediaPlayer player = players.get(trackIndex);
        if (player != null && player.isPlaying()) {
            player.pause();
        }
    }

    public void resumeTrack(int trackIndex) {
        MediaPlayer player = players.get(trackIndex);
        if (player != null && !player.isPlaying()) {
            player.start();
            isPlaying = true;
        }
    }

    public void stopTrack(int trackIndex) {
        MediaPlayer player = players.get(trackIndex);
        if (player != null) {
            try {
                // stop() throws IllegalStateException from states it cannot stop from. Release and
                // removal still run after it.
                player.stop();
            } catch (IllegalStateException e) {
                Log.w("AudioPlayerManager", "Player already stopped: " + e.getMessage());
            }
            player.release();
            players.remove(trackIndex);
            isPlaying = false;
        }
    }

    public void pauseAll() {
        for (MediaPlayer player : players.values()) {
            if (player != null && player.isPlaying()) {
                player.pause();
            }
        }
        // Players are kept, not released, so resumeTrack can restart them.
        isPlaying = false;
    }

    public void stopAll() {
        for (MediaPlayer player : players.values()) {
            try {
                player.stop();
            } catch (IllegalStateException e) {
                Log.w("AudioPlayerManager", "Player already stopped: " + e.getMessage());
            }
            player.release();
        }
        // Cleared only after the loop, because removing entries while iterating values() would
        // throw ConcurrentModificationException.
        players.clear();
        isPlaying = false;
        currentEventIndex = 0;
    }

    public void cleanup() {
        stopAll();
    }

    public boolean isPlaying() {
        return isPlaying;
    }

    public int getCurrentEventIndex() {
        return currentEventIndex;
    }

    public void setCurrentEventIndex(int index) {
        this.currentEventIndex = index;
    }
}
