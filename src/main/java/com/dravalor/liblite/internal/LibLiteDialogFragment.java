/*
 * Supplies a dialog without title or background whose back press runs a settable action instead of
 * closing.
 */
package com.dravalor.liblite.internal;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Window;

import app.lite.card.R;

import com.dravalor.liblite.activity.LibLiteActivity;

public class LibLiteDialogFragment extends DialogFragment {
  /**
   * Read by BackAwareDialog; while null, back presses are ignored.
   */
  Runnable backAction;

  public LibLiteActivity getLiteActivity() {
    return (LibLiteActivity) getActivity();
  }

  public void setBackAction(Runnable backAction) {
    this.backAction = backAction;
  }

  @Override
  public Dialog onCreateDialog(Bundle savedInstanceState) {
    BackAwareDialog dialog = new BackAwareDialog(this, getActivity(), R.style.LibLite);
    // Window features must be requested before any content is set.
    dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
    dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
    return dialog;
  }
}
