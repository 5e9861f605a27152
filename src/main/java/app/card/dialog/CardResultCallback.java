/*
 * Establishes an API session and reduces the outcome to one of four result strings, which
 * dispatchResult turns into one of the caller's Runnables or a status error. A NetworkException
 * reaches onNetworkError and reports status (2, 10); other task failures report (1, 9).
 */
package app.card.dialog;

import app.nix.NixClient;
import app.payments.core.nix.error.ApiKeyException;
import app.payments.core.nix.error.NetworkException;
import app.payments.core.nix.error.NixApiException;
import app.payments.core.nix.error.TermsException;

import com.dravalor.liblite.internal.CodeAsyncTask;
import com.dravalor.liblite.internal.ErrorListener;

final class CardResultCallback implements CodeAsyncTask.TaskCallback {
    final NixClient apiClient;

    final ErrorListener statusHandler;

    final Runnable onSmsRequired;

    final Runnable onForceTcs;

    final Runnable onSuccess;

    CardResultCallback(NixClient apiClient, ErrorListener statusHandler, Runnable onSmsRequired, Runnable onForceTcs, Runnable onSuccess) {
        this.apiClient = apiClient;
        this.statusHandler = statusHandler;
        this.onSmsRequired = onSmsRequired;
        this.onForceTcs = onForceTcs;
        this.onSuccess = onSuccess;
    }

    /**
     * Maps each outcome to a result string: no exception gives SUCCESS, NixApiException gives SMS,
     * TermsException gives FORCE_TCS, and ApiKeyException gives API_KEY_ERROR only when
     * isInvalidKey() is true, otherwise SUCCESS. A NetworkException propagates.
     */
    public String establish() throws NetworkException {
        try {
            apiClient.establishSession();
            return "SUCCESS";
        } catch (NixApiException nixException) {
            return "SMS";
        } catch (ApiKeyException apiException) {
            if (apiException.isInvalidKey()) {
                return "API_KEY_ERROR";
            } else {
                return "SUCCESS";
            }
        } catch (TermsException termsException) {
            return "FORCE_TCS";
        }
    }

    @Override
    public void onError(Object errorObject) {
        statusHandler.onError(1, 9);
    }

    public void dispatchResult(String result) {
        Runnable action;
        // Any unrecognized string falls back to onSuccess. API_KEY_ERROR runs no Runnable; it
        // reports status (6, 26) and returns.
        switch (result) {
            case "SUCCESS": {
                action = onSuccess;
                break;
            }
            case "API_KEY_ERROR":
                statusHandler.onError(6, 26);
                return;
            case "SMS": {
                action = onSmsRequired;
                break;
            }
            case "FORCE_TCS": {
                action = onForceTcs;
                break;
            }
            default: {
                action = onSuccess;
                break;
            }
        }
        // Runs the chosen action; the constructor's Runnables must be non-null for the branch that
        // is taken.
        action.run();
    }

    @Override
    public Object request() throws NetworkException {
        return establish();
    }

    @Override
    public void onSuccess(Object value) {
        dispatchResult((String) value);
    }

    @Override
    public void onNetworkError(Object error) {
        statusHandler.onError(2, 10);
    }
}
