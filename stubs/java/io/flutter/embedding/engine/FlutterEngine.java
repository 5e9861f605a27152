// Stand-in for Flutter's FlutterEngine: it runs no Dart code and only keeps the names of the
// plugins registered with it.
package io.flutter.embedding.engine;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FlutterEngine {
    private final List<String> plugins = new ArrayList<>();

    public FlutterEngine(Context context) {
    }

    /**
     * Flutter's version returns a PluginRegistry, not names.
     */
    public List<String> getPlugins() {
        return plugins;
    }
}
