/*
 * Wraps a dialog's click and cancel listeners so their delegates can be dropped. The click
 * delegate is cleared when the dialog's window detaches, and the cancel delegate is cleared after
 * it runs once. Callers build one with wrap, pass it as a button or cancel listener, and call
 * clearOnDetach after create().
 */
package com.talletia.gamemode.ui;

import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewTreeObserver;

public final class DetachableClickListener implements DialogInterface.OnCancelListener,
    DialogInterface.OnClickListener {
  public DialogInterface.OnCancelListener mCancelListener;
  public DialogInterface.OnClickListener mClickListener;

  private DetachableClickListener(DialogInterface.OnClickListener clickListener,
      DialogInterface.OnCancelListener cancelListener) {
    mCancelListener = cancelListener;
    mClickListener = clickListener;
  }

  public static DetachableClickListener wrap(DialogInterface.OnClickListener clickListener,
      DialogInterface.OnCancelListener cancelListener) {
    return new DetachableClickListener(clickListener, cancelListener);
  }

  /**
   * Requires a created dialog, since it goes through its window's decor view. Only the click
   * delegate is cleared here.
   */
  public void clearOnDetach(Dialog dialog) {
    dialog.getWindow().getDecorView().getViewTreeObserver()
        .addOnWindowAttachListener(new ViewTreeObserver.OnWindowAttachListener() {
          @Override
          public void onWindowAttached() {
          }

          @Override
          public void onWindowDetached() {
            mClickListener = null;
          }
        });
  }

  @Override
  public void onCancel(DialogInterface dialog) {
    if (mCancelListener != null) {
      mCancelListener.onCancel(dialog);
      mCancelListener = null;
    }
  }

  @Override
  public void onClick(DialogInterface dialog, int which) {
    // After the window detaches the delegate is null, and clicks do nothing.
    if (mClickListener != null) {
      mClickListener.onClick(dialog, which);
    }
  }
}
