/*
 * Process-wide playback facade. A lazily created singleton holds the GaplessPlayer, the current
 * source, the resume position, the prepared and looping flags, and the listener, and serves as the
 * player's PlaybackCallback. GaplessPlayer writes its state and calls its listener, while static
 * methods read and control the singleton. getPosition, isPlaying, isLooping and setLooping require
 * a live instance. release drops the singleton, so the next getInstance builds a fresh one.
 */
package app.player;

import app.listener.MusicListener;
import app.listener.PlaybackCallback;
import app.model.MediaSource;

public class MusicPlayer implements PlaybackCallback {

    public enum PlaybackState {
        NOT_READY,
        READY,
        PLAYING,
        PAUSED,
        STOPPED
    }

    public static MusicPlayer instance = null;
    /**
     * A new instance starts READY; getStateName reports NOT_READY only when no instance exists.
     */
    public PlaybackState state = PlaybackState.READY;
    public MusicListener listener;

    public GaplessPlayer player;
    public MediaSource source;
    /**
     * position, prepared and looping are the values DeferredLoader passes back into
     * GaplessPlayer.play.
     */
    public int position;
    public boolean prepared;
    public boolean looping;

    public static void release() {
        if (instance != null) {
            // Releases the wrapped player's current MediaPlayer and clears source and listener
            // before dropping the singleton.
            if (instance.player != null) instance.player.release();

            instance.source = null;
            instance.listener = null;
        }
        instance = null;
    }

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public static String getStateName() {
        PlaybackState state = (instance != null) ? instance.state : PlaybackState.NOT_READY;
        return state.toString();
    }

    //Current playback position, 0 if it cannot be read
    public static int getPosition() {
        GaplessPlayer player = instance.player;
        int position;
        try {
            // getCurrentPosition is in milliseconds; a missing player or an exception from
            // MediaPlayer yields 0.
            position = player.currentPlayer.getCurrentPosition();
        } catch (Exception e) {
            position = 0;
        }
        return position;
    }

    public static boolean isPlaying() {
        return (instance.player != null && instance.player.isPlaying());
    }

    public static boolean isLooping() {
        // Reads the native looping flag of the current MediaPlayer only, not of any queued gapless
        // player.
        return instance.player.currentPlayer.isLooping();
    }

    public static void setLooping(boolean loop) {
        instance.player.currentPlayer.setLooping(loop);
    }

    public static void stop() {
        if (instance != null && instance.player != null && instance.player.currentPlayer != null) {
            GaplessPlayer player = instance.player;
            try {
                // As in GaplessPlayer.play, the queued successor is unlinked before stop, and
                // release then frees the current MediaPlayer.
                if (player.currentPlayer.isPlaying()) {
                    player.clearNext();
                    player.currentPlayer.stop();
                }
                player.release();
                // STOPPED is set only when the player has a callback, and onMusicStop also needs a
                // listener and a source; an exception during stop skips both.
                if (player.callback != null) {
                    instance.state = PlaybackState.STOPPED;
                    MusicListener listener = instance.listener;
                    if (listener != null) {
                        MediaSource source = instance.source;
                        if (source != null) {
                            listener.onMusicStop(source);
                        }
                    }
                }
            } catch (Exception e) {
                // errors while stopping are ignored
            }
        }
    }

}
