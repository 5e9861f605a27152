/*
 * Starts a background code lookup whose callback later dismisses the given dialog and moves the
 * activity on.
 */
package com.dravalor.liblite.internal;

import android.app.DialogFragment;

import com.dravalor.liblite.activity.LibLiteActivity;

public class DialogTaskLauncher {
  public static void queryCode(DialogFragment dialog, LibLiteActivity activity) {
    CodeAsyncTask task = new CodeAsyncTask(new CodeTaskCallback(activity, dialog));
    task.execute();
  }
}
