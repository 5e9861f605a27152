/*
 * Android activity hosting the Flutter app and connecting its plugins to the engine.
 */
package one.frei.friends;

import io.flutter.embedding.android.FlutterActivity;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends FlutterActivity {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Runs after the base class configures the engine, so the generated plugins register with
        // that same engine.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

}
