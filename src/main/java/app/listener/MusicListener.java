/*
 * Callbacks that the player classes raise on playback events, each carrying the MediaSource
 * involved.
 */
package app.listener;

import app.model.MediaSource;

/**
 * Listener for MusicPlayer events
 */
public interface MusicListener {
    void onMusicPause(MediaSource source);

    void onMusicPrepared(MediaSource source);

    void onMusicCompletion(MediaSource source);

    void onMusicStop(MediaSource source);

    /**
     * bufferPercent is the value MediaPlayer passes to its buffering listener, forwarded
     * unchanged.
     */
    void onMusicBufferingUpdate(MediaSource source, int bufferPercent);
}
