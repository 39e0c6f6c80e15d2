/*
 * Runnable that replays the MusicPlayer singleton's saved playback values into its GaplessPlayer.
 */
package app.player;

import android.content.Context;

public final class DeferredLoader implements Runnable {
    public final Context context;

    public DeferredLoader(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        MusicPlayer instance = MusicPlayer.instance;
        // instance.prepared is passed as play's gapless argument.
        instance.player.play(instance.source, instance.position, instance.prepared, instance.looping, context.getApplicationContext());
    }
}
