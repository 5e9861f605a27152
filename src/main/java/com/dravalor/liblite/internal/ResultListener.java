/*
 * Reports one of two outcomes, accept or reject, through separate callbacks.
 */
package com.dravalor.liblite.internal;

public interface ResultListener {
  public void onAccept();

  public void onReject();
}
