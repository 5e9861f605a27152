package com.dravalor.liblite.internal;

public interface ErrorListener {
  /**
   * Reports a failure as an error code and the location it happened at.
   */
  public void onError(int err, int loc);
}
