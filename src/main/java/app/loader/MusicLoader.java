/*
 * Holds a media source and a repeat flag, and load hands them to the shared MusicPlayer singleton
 * on a new background thread. Under the player's lock, playback starts only when the source has a
 * URI and nothing is already playing. It then resets the player's position and prepared state,
 * creates a GaplessPlayer wired back to MusicPlayer if none exists, and plays from the start
 * without gapless chaining.
 */
package app.loader;

import android.content.Context;

import app.model.MediaSource;
import app.player.GaplessPlayer;
import app.player.MusicPlayer;

/**
 * Loads media source into MusicPlayer
 *
 * @see MusicPlayer
 */
public class MusicLoader {

    public MediaSource source;
    public boolean repeat;

    //Create an empty source
    public MusicLoader() {
        // The field is always null in a fresh instance, so every loader starts with a MediaSource
        // whose uri is null, and load starts nothing until uri is assigned.
        if (source == null) {
            source = new MediaSource();
        }
    }

    //Load and play specified URI
    public void load(final Context context) {
        if (context != null && context.getApplicationContext() != null) {

            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    MusicPlayer player = MusicPlayer.getInstance();
                    // The fields are read on the worker thread, so values changed after load
                    // returns but before the thread runs are the ones used.
                    MediaSource source = MusicLoader.this.source;
                    boolean repeat = MusicLoader.this.repeat;
                    Context applicationContext = context.getApplicationContext();

                    // Locking on the singleton means two concurrent loads cannot both see a null
                    // player and both create a GaplessPlayer.
                    synchronized (player) {

                        // start playing
                        boolean start = (source != null && source.uri != null && (player.source == null || player.player == null || !player.player.isPlaying()));

                        // For example, while a track is playing, start is false and the new source
                        // is dropped rather than replacing it.
                        if (start) {

                            player.source = source;
                            player.position = 0;
                            player.prepared = false;
                            player.looping = repeat;

                            if (player.player == null) {
                                player.player = new GaplessPlayer();
                                player.player.callback = player;
                            }

                            // gapless is false here, so repeat only turns on native looping for
                            // the prepared MediaPlayer.
                            player.player.play(source, 0, false, repeat, applicationContext);
                        }
                    }
                }
            });
            thread.start();
        }
    }
}
