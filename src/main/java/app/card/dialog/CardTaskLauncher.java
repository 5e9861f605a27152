package app.card.dialog;

import app.nix.NixClient;

import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.ErrorListener;

/**
 * Starts the session check and runs the action matching its outcome.
 */
public class CardTaskLauncher {

    public static void launchCardTask(NixClient apiClient, Runnable onSuccess, Runnable onSmsRequired, ErrorListener statusHandler, Runnable onForceTcs) {
        new CodeAsyncTask(new CardResultCallback(apiClient, statusHandler, onSmsRequired, onForceTcs, onSuccess)).execute();
    }
}
