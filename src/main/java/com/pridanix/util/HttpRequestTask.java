/*
 * Base for handling one HTTP request's result. Attaching an activity with error toasts on shows a
 * non-cancelable spinner. response() dismisses the spinner and routes the result to the abstract
 * callbacks, on the activity's UI thread or, when there is no activity, on the calling thread. A
 * negative status passes errorResponse to callbackError, 200 parses the body as JSON for
 * callbackSuccess, and other codes map to a short message for callbackError.
 */
package com.pridanix.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.pridanix.widget.LoadingDialog;

import java.net.HttpURLConnection;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class HttpRequestTask {

    private Activity activity;

    protected LoadingDialog progressDialog;
    /**
     * Enables both the loading spinner at attach time and the network toast on errors.
     */
    private boolean showErrorToast;

    public HttpRequestTask(Activity activity) {
        attach(activity, true);
    }

    public HttpRequestTask(Activity activity, boolean showErrorToast) {
        attach(activity, showErrorToast);
    }

    private void handleResponse(String response, int statusCode, String errorResponse) {

        String message;
        boolean error = false;
        // Negative codes mean no HTTP status; errorResponse carries the caller's error text
        // instead.
        if (statusCode < 0) {
            message = errorResponse;
            error = true;
            callbackError(message);
        } else if (statusCode == HttpURLConnection.HTTP_OK) {
            parseSuccess(response);
        } else {
            switch (statusCode) {
                case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                    message = "client timeout 408";
                    break;
                case HttpURLConnection.HTTP_INTERNAL_ERROR:
                    message = "server error 500";
                    break;
                case HttpURLConnection.HTTP_BAD_GATEWAY:
                    message = "bad gateway 502";
                    break;
                case HttpURLConnection.HTTP_UNAVAILABLE:
                    message = "unavailable 503";
                    break;
                case HttpURLConnection.HTTP_GATEWAY_TIMEOUT:
                    message = "gateway timeout 504";
                    break;
                default:
                    message = " **unknown response code**.";
                    break;
            }
            error = true;
            callbackError(message);
        }
        // Only status and transport errors show a toast; a JSON parse failure reaches
        // callbackError without one.
        if (error) {
            if (activity != null && showErrorToast)
                Toast.makeText(activity, "网络状态不佳，请检查网络！", Toast.LENGTH_LONG).show();
        }
    }

    private void parseSuccess(String content) {
        JSONObject jo = null;
        try {
            jo = new JSONObject(content);
            // callbackSuccess runs inside the try, so a JSONException thrown by the subclass is
            // also reported as "JSONException".
            callbackSuccess(jo);
        } catch (JSONException e) {
            callbackError("JSONException");
            e.printStackTrace();
        }
    }

    protected void showLoading() {
        showProgressDialog(true, null);
    }

    protected void dismissProgress() {
        // With no activity, or one already destroyed (its windows are gone), the reference is
        // dropped without calling dismiss.
        if (activity == null || activity.isDestroyed()) {
            progressDialog = null;
            return;
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void attach(Activity activity, boolean showErrorToast) {
        this.activity = activity;
        this.showErrorToast = showErrorToast;
        if (this.activity != null && showErrorToast) {
            showLoading();
        }
    }

    protected void showProgressDialog(boolean indeterminate, String message) {
        // A new dialog is created unless the activity is finishing and one already exists;
        // activity must be non-null here, which attach ensures before calling.
        if(!activity.isFinishing() || progressDialog==null) {
            progressDialog = new LoadingDialog(this.activity, indeterminate);
        }
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (message != null && !indeterminate) {
            progressDialog.setMessage(message);
        }
        // Always indeterminate and non-cancelable, so it stays up until dismissProgress.
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    public void response(final String response, final int statusCode, final String errorResponse) {
        // Dismissal happens on the calling thread, before the result is handed to the UI thread.
        dismissProgress();

        if (activity != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleResponse(response, statusCode, errorResponse);
                }
            });
        } else {
            handleResponse(response, statusCode, errorResponse);
        }
    }


    public abstract void callbackSuccess(JSONObject obj);

    public abstract void callbackError(String message);
}
