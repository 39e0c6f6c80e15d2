package app.listener;

/**
 * Receiver of a GaplessPlayer's playback events; MusicPlayer is the one the app hands in.
 */
public interface PlaybackCallback {
}
