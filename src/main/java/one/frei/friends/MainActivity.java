package one.frei.friends;

import io.flutter.embedding.android.l;
import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.plugins.GeneratedPluginRegistrant;

public class MainActivity extends l {
    @Override
    public void configureFlutterEngine(FlutterEngine flutterEngine) {
        super.configureFlutterEngine(flutterEngine);
        // Registers the generated plugins with this engine, after the superclass call.
        GeneratedPluginRegistrant.registerWith(flutterEngine);
    }

}
