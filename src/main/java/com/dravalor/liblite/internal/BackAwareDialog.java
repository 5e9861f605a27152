/*
 * A back press runs the owning fragment's back action instead of closing the dialog, and does
 * nothing when no action is set.
 */
package com.dravalor.liblite.internal;

import android.app.Dialog;
import android.content.Context;

class BackAwareDialog extends Dialog {
  final LibLiteDialogFragment owner;

  BackAwareDialog(LibLiteDialogFragment owner, Context context, int theme) {
    super(context, theme);
    this.owner = owner;
  }

  @Override public void onBackPressed() {
    if (null != owner.backAction) {
      owner.backAction.run();
    }
  }
}
