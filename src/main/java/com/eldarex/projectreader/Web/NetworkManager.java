/*
 * Starts HTTP download and upload tasks on the shared AsyncTask thread pool and routes their raw
 * results through one shared RequestCallback. That callback deserializes the body for statuses
 * 200, 400 and 401, then reports to the caller's HttpCallback, marking only 200 as success. The
 * class also checks connectivity and builds one-entry error lists from the NetworkManagerError
 * constants.
 */
package com.eldarex.projectreader.Web;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.eldarex.projectreader.Helpers.Constants;
import com.eldarex.projectreader.Helpers.JSONParser;
import com.eldarex.projectreader.Web.WebCallbacks.HttpCallback;
import com.eldarex.projectreader.Web.WebCallbacks.RequestCallback;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Dictionary;

class NetworkManager {

    /** - - - - - - - Variables - - - - - - - **/

    // Callback //

    private RequestCallback requestCallback = new RequestCallback() {
        @SuppressWarnings("Duplicates")
        @Override
        public void response(final boolean success, int responseHttpCode, final String data, final String error,
                             final HttpCallback httpCallback) {

            // Only statuses 200, 400 and 401 have a body parsed; every other code, including the
            // -1 that DownloadTask sends after an exception, leaves obj null. Example: a 401 with
            // a JSON error body yields false plus the parsed error, while a 500 yields false plus
            // null.
            Object obj = null;
            switch (responseHttpCode) {
                case HttpURLConnection.HTTP_OK:
                    obj = JSONParser.deserializeJSON(data);
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    obj = JSONParser.deserializeJSON(error);
                    break;
            }
            // Only 200 reports success; the 400 and 401 branches behave exactly like the default
            // branch.
            switch (responseHttpCode) {
                case HttpURLConnection.HTTP_OK:
                    httpCallback.response(true, responseHttpCode, obj);
                    break;
                case HttpURLConnection.HTTP_BAD_REQUEST:
                    httpCallback.response(false, responseHttpCode, obj);
                    break;
                case HttpURLConnection.HTTP_UNAUTHORIZED:
                    httpCallback.response(false, responseHttpCode, obj);
                    break;
                default:
                    httpCallback.response(false, responseHttpCode, obj);
            }
        }
    };

    /** - - - - - - - Methods - - - - - - - **/

    // Check for internet connection
    boolean isConnectedToNetwork(final Context context) {
        // Returns false when the connectivity service is unavailable or no network is active; an
        // active network that is not connected also counts as offline.
        ConnectivityManager connectivityManager =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = null;
        if (connectivityManager != null) {
            activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        }
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    // Errors
    ArrayList<String> noInternetError() {
        // Each call builds a new one-element list through an anonymous ArrayList subclass, so
        // callers can change their copy without affecting any other caller.
        return new ArrayList<String>() {{
            add(Constants.NetworkManagerError.NoInternetError.toString());
        }};
    }

    ArrayList<String> parseError() {
        return new ArrayList<String>() {{
            add(Constants.NetworkManagerError.ParseError.toString());
        }};
    }

    ArrayList<String> internalError() {
        return new ArrayList<String>() {{
            add(Constants.NetworkManagerError.InternalError.toString());
        }};
    }

    // Tasks
    void runDownloadTask(String urlString, Dictionary<String,String> headers,
                         HttpCallback httpCallback) {
        DownloadTask downloadTask = new DownloadTask(urlString, headers, requestCallback,
                httpCallback);
        // THREAD_POOL_EXECUTOR lets downloads run in parallel instead of queuing behind other
        // AsyncTasks on the default serial executor.
        downloadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    UploadTask runUploadTask(String urlString, Dictionary<String,String> headers,
                             String content, HttpCallback httpCallback) {
        UploadTask uploadTask = new UploadTask(urlString, headers, content, requestCallback,
                httpCallback);
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The started task is returned so the caller can keep a reference to it.
        return uploadTask;
    }

    void runUploadAnalyticsTask(String urlString, Dictionary<String,String> headers,
                                String content) {
        // No callback is passed, so the outcome of the analytics upload is never reported back to
        // the caller.
        UploadAnalytics uploadAnalytics = new UploadAnalytics(urlString, headers, content);
        uploadAnalytics.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
