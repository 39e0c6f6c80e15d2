/*
 * Wraps Android MediaPlayer instances. play tears down any current player and builds a new one
 * through createPlayer, which sets the data source and starts asynchronous preparation. It then
 * attaches listeners that seek, start and report state to the MusicPlayer callback. When gapless
 * and looping are both requested, a second player is prepared and linked with setNextMediaPlayer,
 * so each completion swaps the queued player in and queues a fresh one. Fields are shared between
 * the caller's thread, MediaPlayer callbacks and short-lived threads; the swaps lock on this
 * instance. callback is always cast to MusicPlayer.
 */
package app.player;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;

import app.listener.MusicListener;
import app.listener.PlaybackCallback;
import app.model.MediaSource;

public class GaplessPlayer {
    public final static String TAG = "GaplessPlayer";

    /**
     * Kept from the last play call so that listeners can build further players for the same URI.
     */
    public Context context;
    public MediaSource source;
    public MediaPlayer currentPlayer;
    public MediaPlayer nextPlayer;
    public PlaybackCallback callback;
    /**
     * Set true once createPlayer has requested a prepare, not when preparation finishes; cleared
     * by release, and isPlaying depends on it.
     */
    public boolean prepared;
    /**
     * Applied by the prepared listener of the player built in play, and reset to 0 on completion
     * without gapless looping.
     */
    public int seekPosition;

    //Prepare next media player
    public MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener() {
        // setNextMediaPlayer exists from API 16, which this annotation marks.
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        public void onPrepared(MediaPlayer mp) {

            new Thread(new Runnable() {

                public void run() {
                    // Links the current player to the queued one and gives the current player the
                    // handover listener, so its end swaps in nextPlayer.
                    if (currentPlayer != null && nextPlayer != null) {
                        try {
                            currentPlayer.setNextMediaPlayer(nextPlayer);
                            currentPlayer.setOnCompletionListener(completionListener);
                        } catch (Exception e) {
                            // a failed chaining is ignored
                        }
                    }
                }

            }).start();
        }
    };

    //Hand over to next media player
    public MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener() {
        public void onCompletion(final MediaPlayer mp) {

            new Thread(new Runnable() {
                public void run() {
                    // Locks the same object as play, release and clearNext, so the swap cannot
                    // interleave with them.
                    synchronized (GaplessPlayer.this) {
                        if (nextPlayer != null) {
                            // The finished player mp is released only after the queued player has
                            // taken its place, and a new queued player is created and will chain
                            // itself once prepared.
                            currentPlayer = nextPlayer;
                            nextPlayer = createPlayer(context);
                            if (nextPlayer != null) nextPlayer.setOnPreparedListener(preparedListener);

                            mp.release();
                        }
                    }
                }
            }).start();
        }
    };

    //BufferingUpdate
    public MediaPlayer.OnBufferingUpdateListener bufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (callback != null) {
                // The listener receives MusicPlayer's source, not this player's, together with the
                // raw percent.
                MusicPlayer musicPlayer = (MusicPlayer) callback;
                MusicListener listener = musicPlayer.listener;
                if (listener != null) {
                    listener.onMusicBufferingUpdate(musicPlayer.source, percent);
                }
            }
        }
    };

    //Play media source
    public synchronized boolean play(final MediaSource source, int position, final boolean gapless, final boolean looping, final Context context) {
        // These fields are set first because createPlayer reads source.uri and the listeners read
        // context and seekPosition.
        this.context = context;
        this.source = source;
        this.seekPosition = position;

        boolean ready = false;

        // Any previous player is stopped, after its queued successor is unlinked, and released;
        // failures are swallowed so that a new player is still built.
        if (currentPlayer != null) {
            try {
                if (currentPlayer.isPlaying()) {
                    clearNext();
                    currentPlayer.stop();
                }
                release();
            } catch (Exception e) {
                // errors while resetting the old player are ignored
            }
        }

        // createPlayer returns null when the data source cannot be set, which leads to the else
        // branch below.
        currentPlayer = createPlayer(context);
        if (currentPlayer != null) {

            currentPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                public void onPrepared(MediaPlayer mp) {
                    try {
                        // seekTo takes milliseconds; for example, play(source, 30000, ...) resumes
                        // at 30 seconds, and 0 skips the seek.
                        if (seekPosition != 0) {
                            mp.seekTo(seekPosition);
                        }
                        //Set looping native
                        if (!gapless || !looping) {
                            mp.setLooping(looping);
                        } else {
                            // For gapless looping, native looping stays off; the second player is
                            // created here and links itself to this one through preparedListener
                            // once it is prepared.
                            mp.setLooping(false);

                            nextPlayer = createPlayer(context);
                            if (nextPlayer != null) {
                                nextPlayer.setOnPreparedListener(preparedListener);
                                nextPlayer.setOnCompletionListener(completionListener);
                                nextPlayer.setOnBufferingUpdateListener(bufferingListener);
                            }
                        }

                        mp.start();

                        // PLAYING and onMusicPrepared follow only a successful start; an exception
                        // skips both.
                        if (callback != null) {
                            MusicPlayer musicPlayer = (MusicPlayer) callback;
                            musicPlayer.state = MusicPlayer.PlaybackState.PLAYING;
                            MusicListener listener = musicPlayer.listener;
                            if (listener != null) {
                                listener.onMusicPrepared(musicPlayer.source);
                            }
                        }

                    } catch (Exception e) {
                        // errors while starting are ignored
                    }
                }
            });

            currentPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                public void onCompletion(final MediaPlayer mp) {
                    // Without gapless looping, completion resets the seek position and reports
                    // STOPPED and onMusicCompletion; with it, the finished player is swapped out
                    // as completionListener does.
                    if (!gapless || !looping) {
                        seekPosition = 0;

                        if (callback != null) {
                            MusicPlayer musicPlayer = (MusicPlayer) callback;
                            musicPlayer.state = MusicPlayer.PlaybackState.STOPPED;
                            MusicListener listener = musicPlayer.listener;
                            if (listener != null) {
                                listener.onMusicCompletion(musicPlayer.source);
                            }
                        }
                    } else {
                        synchronized (GaplessPlayer.this) {
                            currentPlayer = nextPlayer;
                            nextPlayer = createPlayer(context);
                            if (nextPlayer != null) nextPlayer.setOnPreparedListener(preparedListener);

                            mp.release();
                        }
                    }
                }
            });

            // A null uri gives a player with no data source, so no buffering listener is attached.
            if (source.uri != null) {
                currentPlayer.setOnBufferingUpdateListener(bufferingListener);
            }
            // ready means a player object exists, not that preparation succeeded; the outcome
            // arrives later through the listeners.
            ready = true;
        } else if (callback != null) {
            // Told as MediaPlayer tells a failed prepare, by a completion.
            MusicPlayer musicPlayer = (MusicPlayer) callback;
            musicPlayer.state = MusicPlayer.PlaybackState.STOPPED;
            MusicListener listener = musicPlayer.listener;
            if (listener != null) {
                listener.onMusicCompletion(musicPlayer.source);
            }
        }
        return ready;
    }

    //Create a MediaPlayer for the given context and source, null if the source cannot be set
    public final synchronized MediaPlayer createPlayer(Context context) {
        // Each call builds a fresh player for the current source field, so callers must set source
        // first.
        MediaPlayer mPlayer = new MediaPlayer();
        mPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

        // With a null uri, the player is returned idle with no data source and prepared is left
        // unchanged.
        if (source.uri != null) {
            try {
                Uri uri = Uri.parse(source.uri);
                mPlayer.setDataSource(context, uri);
                // prepareAsync returns at once, and the caller attaches its listeners after this
                // method returns.
                mPlayer.prepareAsync();

                prepared = true;

            } catch (Exception e) {
                // The partly set-up player is released before returning null, so its native
                // resources are freed.
                mPlayer.release();
                return null;
            }
        }
        return mPlayer;
    }

    //Check if MediaPlayer is currently playing
    public boolean isPlaying() {
        try {
            // The catch turns an exception from MediaPlayer.isPlaying into false.
            return (currentPlayer != null && prepared && currentPlayer.isPlaying());
        } catch (Exception e) {
            // a player that can't be asked is not playing
        }
        return false;
    }

    //Release the MediaPlayer
    public synchronized boolean release() {
        prepared = false;
        if (currentPlayer != null) {
            // reset then release frees the current player; nulling the field makes a later call
            // return false, and nextPlayer is left as it is.
            currentPlayer.reset();
            currentPlayer.release();
            currentPlayer = null;
            return true;
        }
        return false;
    }

    //Clear the next MediaPlayer reference
    public final synchronized void clearNext() {
        // Once unlinked, the queued player is released. When unlinking fails, it is kept.
        if (nextPlayer != null) {
            try {
                currentPlayer.setNextMediaPlayer(null);
                nextPlayer.release();
                nextPlayer = null;
            } catch (Exception e) {
                // the queued player is kept
            }
        }
    }
}
