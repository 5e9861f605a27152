/*
 * Runs a callback's request on a background thread and hands its result or exception to one of
 * three callbacks on the main thread. The callback is chosen by a code that the background step
 * records.
 */
package com.dravalor.liblite.internal;

import android.os.AsyncTask;

import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

public class CodeAsyncTask extends AsyncTask<Void, Void, Object> {
  public interface TaskCallback<M> {
    M request() throws ApiKeyException, NetworkException, NixApiException, TermsException;

    void onSuccess(M response);

    void onError(Object response);

    void onNetworkError(Object response);
  }

  private TaskCallback callback;
  /**
   * Set on the background thread and read in onPostExecute; it stays 0 when the request returns
   * normally, even with null.
   */
  private int resultCode = 0;

  public CodeAsyncTask(CodeAsyncTask.TaskCallback callback) {
    this.callback = callback;
  }

  protected Object runRequest(Void... args) {
    try {
      return callback.request();
    } catch (NetworkException e) {
      resultCode = 1;
      return e;
    } catch (Exception e) {
      resultCode = 2;
      return e;
    }
  }

  @Override
  protected Object doInBackground(Void... args) {
    return runRequest(args);
  }

  @Override
  protected void onPostExecute(Object result) {
    if (result instanceof Exception) {
      ((Exception) result).printStackTrace();
    }
    // Code 1 is delivered to onNetworkError and code 2 to onError.
    switch (resultCode) {
      case 0:
        callback.onSuccess(result);
        break;
      case 1:
        callback.onNetworkError(result);
        break;
      case 2:
        callback.onError(result);
        break;
    }
  }
}
