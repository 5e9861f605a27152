// Stand-in for the registrant that Flutter's tool generates from the app's pubspec. The app's
// Dart side and plugin list are not part of this tree, so it registers no plugin and records
// only that the registrant ran on the engine.
package io.flutter.plugins;

import io.flutter.embedding.engine.FlutterEngine;

public final class GeneratedPluginRegistrant {
    public static void registerWith(FlutterEngine flutterEngine) {
        flutterEngine.getPlugins().add("GeneratedPluginRegistrant");
    }
}
