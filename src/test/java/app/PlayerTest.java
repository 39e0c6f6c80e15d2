/*
 * Robolectric tests of the music stack. MusicLoader starts playback off the test thread,
 * MusicPlayer keeps one static instance and reports state and events to a MusicListener, and
 * GaplessPlayer prepares a follow-on MediaPlayer for looping. setUp registers the test URI as 3000
 * ms of media that prepares in 10 ms, and tearDown releases the player so every test starts fresh.
 */
package app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;

import com.kangtech.tauonremote.view.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import app.error.MainErrorHandler;
import app.listener.MusicListener;
import app.loader.MusicLoader;
import app.model.MediaSource;
import app.player.DeferredLoader;
import app.player.GaplessPlayer;
import app.player.MusicPlayer;
import f.a.n.RxJavaPlugins;

@RunWith(RobolectricTestRunner.class)
public class PlayerTest {
    static final String URI = "http://127.0.0.1/stream.mp3";
    /**
     * The listener fills this list, and tests compare either its string form or its last entry.
     */
    final List<String> events = new ArrayList<String>();
    final MusicListener listener = new MusicListener() {
        public void onMusicPause(MediaSource source) {
            events.add("pause");
        }

        public void onMusicPrepared(MediaSource source) {
            events.add("prepared " + source.uri);
        }

        public void onMusicCompletion(MediaSource source) {
            events.add("completion");
        }

        public void onMusicStop(MediaSource source) {
            events.add("stop");
        }

        public void onMusicBufferingUpdate(MediaSource source, int bufferPercent) {
            events.add("buffering " + bufferPercent);
        }
    };
    Context context;

    // The media framework's stand-in plays the stream as 3 s of media, prepared in 10 ms.
    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, Uri.parse(URI)),
                new ShadowMediaPlayer.MediaInfo(3000, 10));
    }

    @After
    public void tearDown() {
        // Release resets the static instance, so no playback state carries into the next test.
        MusicPlayer.release();
    }

    // Waits until the load thread has handed its player over, then runs the main looper.
    static void awaitLoad(long idleMs) throws InterruptedException {
        // Polls with sleeps because the load runs off the test thread, and these three fields
        // become non-null in turn as it hands its player over.
        while (MusicPlayer.instance == null || MusicPlayer.instance.player == null
                || MusicPlayer.instance.player.currentPlayer == null) {
            Thread.sleep(5);
        }
        // The instance's monitor is held while the looper runs, so any code locking the same
        // instance waits until the idle ends.
        synchronized (MusicPlayer.instance) {
            idle(idleMs);
        }
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs what falls due, such as the 10 ms
        // prepare or the 3000 ms end.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    void load(String uri, boolean repeat) {
        MusicLoader loader = new MusicLoader();
        loader.source.uri = uri;
        loader.repeat = repeat;
        loader.load(context);
    }

    MediaSource source() {
        MediaSource source = new MediaSource();
        source.uri = URI;
        return source;
    }

    @Test
    public void startRegistersHandlerAndPlaysIntentUri() throws Exception {
        // setup drives the activity through onCreate, which starts a load of the intent's data
        // URI.
        Robolectric.buildActivity(MainActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(URI))).setup();
        awaitLoad(100);

        System.out.println("state: " + MusicPlayer.getStateName());
        assertEquals("PLAYING", MusicPlayer.getStateName());
        assertEquals(URI, MusicPlayer.instance.source.uri);
        assertSame(MainErrorHandler.INSTANCE, RxJavaPlugins.errorHandler);
    }

    @Test
    public void loadPlaysAndTellsListener() throws Exception {
        MusicPlayer.getInstance().listener = listener;
        String bad = "http://127.0.0.1/missing.mp3";
        // Setting this URI as a data source throws IOException, so its load fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(context, Uri.parse(bad)), new IOException());
        load(bad, false);
        // Waits up to 200 × 5 ms = 1 s for the failed load to report an event.
        for (int i = 0; i < 200 && events.isEmpty(); i++) {
            Thread.sleep(5);
        }
        assertEquals("STOPPED", MusicPlayer.getStateName());
        assertNull(MusicPlayer.instance.player.currentPlayer);

        load(URI, false);
        awaitLoad(100);

        assertEquals("PLAYING", MusicPlayer.getStateName());
        assertTrue(MusicPlayer.isPlaying());
        // The failed load reports completion and the good load reports prepared, and nothing else
        // reaches the listener.
        assertEquals("[completion, prepared " + URI + "]", events.toString());
    }

    @Test
    public void loadIgnoresNullUriAndPlayingTrack() throws Exception {
        load(null, false);
        // An ignored load sends no event, so a fixed wait gives it time to act if it were going
        // to.
        Thread.sleep(300);
        assertNull(MusicPlayer.instance.player);

        load(URI, false);
        awaitLoad(100);
        MediaPlayer playing = MusicPlayer.instance.player.currentPlayer;
        // While the first track plays, loading another must leave the same MediaPlayer and source
        // in place.
        load("http://127.0.0.1/other.mp3", false);
        Thread.sleep(300);
        assertSame(playing, MusicPlayer.instance.player.currentPlayer);
        assertEquals(URI, MusicPlayer.instance.source.uri);
    }

    @Test
    public void repeatLoopsNatively() throws Exception {
        load(URI, true);
        awaitLoad(100);
        assertTrue(MusicPlayer.isLooping());

        MusicPlayer.setLooping(false);
        assertFalse(MusicPlayer.isLooping());
    }

    @Test
    public void stopReleasesAndTellsListener() throws Exception {
        MusicPlayer.getInstance().listener = listener;
        load(URI, false);
        awaitLoad(100);
        MusicPlayer.stop();

        assertEquals("STOPPED", MusicPlayer.getStateName());
        assertNull(MusicPlayer.instance.player.currentPlayer);
        // The last entry is checked because preparing already added an earlier one.
        assertEquals("stop", events.get(events.size() - 1));
    }

    @Test
    public void completionStopsAndTellsListener() throws Exception {
        MusicPlayer.getInstance().listener = listener;
        load(URI, false);
        // 4000 ms passes the 3000 ms media length, so playback completes within this idle.
        awaitLoad(4000);

        assertEquals("STOPPED", MusicPlayer.getStateName());
        assertEquals("completion", events.get(events.size() - 1));
    }

    @Test
    public void bufferingReachesListener() throws Exception {
        MusicPlayer.getInstance().listener = listener;
        load(URI, false);
        awaitLoad(100);
        MediaPlayer mp = MusicPlayer.instance.player.currentPlayer;
        // Reads the buffering listener set on the platform MediaPlayer and calls it directly to
        // report 42 percent.
        MediaPlayer.OnBufferingUpdateListener buffering = ReflectionHelpers.getField(mp, "mOnBufferingUpdateListener");
        buffering.onBufferingUpdate(mp, 42);

        assertEquals("buffering 42", events.get(events.size() - 1));
    }

    @Test
    public void queries() throws Exception {
        // With no instance yet, the static query reports NOT_READY, and once getInstance has built
        // one it reports READY.
        assertEquals("NOT_READY", MusicPlayer.getStateName());
        assertEquals("READY", MusicPlayer.getInstance().getStateName());
        assertEquals(0, MusicPlayer.getPosition());
        assertFalse(MusicPlayer.isPlaying());

        load(URI, false);
        awaitLoad(100);
        // A further 1000 ms of looper time moves the position of the playing track to at least
        // 1000 ms.
        idle(1000);
        assertTrue(MusicPlayer.getPosition() >= 1000);
    }

    @Test
    public void gaplessLoopingHandsOverToNextPlayer() throws Exception {
        GaplessPlayer player = new GaplessPlayer();
        player.callback = MusicPlayer.getInstance();
        // The 0 is the start position, as playSeeksToPosition shows with 2000, and play reports
        // true here.
        assertTrue(player.play(source(), 0, true, true, context));
        idle(100);
        MediaPlayer next = player.nextPlayer;
        // The prepared follow-on player does not loop by itself.
        assertFalse(next.isLooping());

        // Idles past the 3000 ms end, then waits up to 200 × 5 ms for next to become current and a
        // new next player to take its place.
        idle(4000);
        for (int i = 0; i < 200 && (player.currentPlayer != next || player.nextPlayer == next); i++) {
            Thread.sleep(5);
        }
        assertSame(next, player.currentPlayer);
        assertNotSame(next, player.nextPlayer);
    }

    @Test
    public void playSeeksToPosition() throws Exception {
        GaplessPlayer player = new GaplessPlayer();
        player.play(source(), 2000, false, false, context);
        idle(100);

        // The 2000 ms start position is applied, so the position reads at least 2000 of the 3000
        // ms.
        assertTrue(player.currentPlayer.getCurrentPosition() >= 2000);
    }

    @Test
    public void deferredLoaderReplaysStoredRequest() throws Exception {
        load(URI, false);
        awaitLoad(100);
        MusicPlayer.stop();

        // After stop, running a DeferredLoader brings playback back, so the earlier load request
        // is still there to replay.
        new DeferredLoader(context).run();
        idle(100);
        assertEquals("PLAYING", MusicPlayer.getStateName());
        assertTrue(MusicPlayer.isPlaying());
    }

    @Test
    public void releaseLetsGetInstanceBuildAFreshPlayer() throws Exception {
        load(URI, false);
        awaitLoad(100);
        // The old instance is kept so the test can check that release stopped and cleared its
        // player.
        MusicPlayer old = MusicPlayer.instance;
        MusicPlayer.release();

        assertFalse(old.player.isPlaying());
        assertNull(old.player.currentPlayer);
        assertNotSame(old, MusicPlayer.getInstance());
        assertEquals("READY", MusicPlayer.getStateName());
    }
}
