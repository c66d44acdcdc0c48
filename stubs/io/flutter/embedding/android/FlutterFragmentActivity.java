// Stand-in for the Flutter embedding (a host program, not served here): a FragmentActivity that
// makes a FlutterEngine on create and hands it to configureFlutterEngine; no Dart code runs.
package io.flutter.embedding.android;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import io.flutter.embedding.engine.FlutterEngine;

public class FlutterFragmentActivity extends FragmentActivity {
    private FlutterEngine flutterEngine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        flutterEngine = new FlutterEngine();
        configureFlutterEngine(flutterEngine);
    }

    public void configureFlutterEngine(FlutterEngine flutterEngine) {
    }

    /** The engine, through which a caller playing the Dart side reaches the channels. */
    public FlutterEngine getFlutterEngine() {
        return flutterEngine;
    }
}
