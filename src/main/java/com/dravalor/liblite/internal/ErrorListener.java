package com.dravalor.liblite.internal;

public interface ErrorListener {
  /**
   * Reports a failure as two integer codes, status first.
   */
  public void onError(int status, int res);
}
