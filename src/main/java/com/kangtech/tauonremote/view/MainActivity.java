/*
 * On creation, installs the app's global stream error handler, then builds a MusicLoader for the
 * URI this activity was started with and starts loading it against this activity.
 */
package com.kangtech.tauonremote.view;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.material.bottomsheet.BottomSheetBehavior;

import app.error.MainErrorHandler;
import app.loader.MusicLoader;
import f.a.n.RxJavaPlugins;

/**
 * The start: registers the error handler and plays the stream URI the activity was started with.
 */
public class MainActivity extends Activity {
    public static BottomSheetBehavior bottomSheetBehavior;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RxJavaPlugins.setErrorHandler(MainErrorHandler.INSTANCE);

        MusicLoader loader = new MusicLoader();
        // getDataString is null when the intent carries no data, and PlayerTest expects a load
        // with a null URI to leave the player unbuilt.
        loader.source.uri = getIntent().getDataString();
        loader.load(this);
    }
}
