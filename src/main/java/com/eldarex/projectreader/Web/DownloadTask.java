/*
 * Performs one HTTP GET on a background thread and hands the outcome to a RequestCallback on the
 * main thread. doInBackground sets the given headers, reads either the body or the error stream
 * depending on the status, and packs the result into an HttpResponse. onPostExecute forwards that
 * result, or a code of -1 when an exception occurred, together with the HttpCallback, which this
 * task never calls itself.
 */
package com.eldarex.projectreader.Web;

import android.os.AsyncTask;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Web.WebCallbacks.HttpCallback;
import com.eldarex.projectreader.Web.WebCallbacks.RequestCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Dictionary;
import java.util.Enumeration;

public class DownloadTask extends AsyncTask<Void, Void, HttpResponse> {

    // !!! -------------------------------- !!! //
    // Create a DownloadTask with:
    //    1 - a RequestCallback, only to be used by container classes inside the package
    //    2 - a HttpCallback for final user of the class
    // !!! -------------------------------- !!! //

    private RequestCallback requestCallback;
    private HttpCallback httpCallback;

    String url;
    /**
     * Must not be null: every key is copied into the request properties, and a null table would
     * throw an exception that none of the catch blocks handle.
     */
    Dictionary<String,String> headers;

    public DownloadTask(final String url, final Dictionary<String,String> headers,
                        final RequestCallback requestCallback,
                        final HttpCallback httpCallback) {
        super();
        this.url = url;
        this.headers = headers;
        this.requestCallback = requestCallback;
        this.httpCallback = httpCallback;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    @Override
    protected HttpResponse doInBackground(Void... voids) {
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(this.url);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("GET");
            Enumeration<String> keys = this.headers.keys();
            while(keys.hasMoreElements()) {
                String key = keys.nextElement();
                urlConnection.setRequestProperty(key, this.headers.get(key));
            }
            urlConnection.setDoInput(true);
            urlConnection.setDoOutput(false);
            // getResponseCode sends the request; only 200 counts as success, so any other status,
            // even another 2xx, is read from the error stream and stored as the error.
            int responseCode = urlConnection.getResponseCode();
            String data = responseCode == HttpURLConnection.HTTP_OK ?
                    GlobalMethods.getResponseData(urlConnection.getInputStream()) :
                    GlobalMethods.getResponseData(urlConnection.getErrorStream());
            urlConnection.disconnect();
            // Example: a 404 gives success false, code 404, null data and the error body in error;
            // a 200 gives the body in data and a null error.
            return new HttpResponse(responseCode == HttpURLConnection.HTTP_OK, responseCode,
                    responseCode == HttpURLConnection.HTTP_OK ? data : null,
                    responseCode == HttpURLConnection.HTTP_OK ? null : data);
        } catch (MalformedURLException e) {
            // URL, host and I/O failures return null, which onPostExecute turns into a failure
            // with code -1.
            e.printStackTrace();
            return null;
        } catch (UnknownHostException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs after the early disconnect as well, so the connection is released on every
            // path, including exceptions.
            if (urlConnection != null)
                urlConnection.disconnect();
        }
    }

    @Override
    protected void onPostExecute(HttpResponse result) {
        super.onPostExecute(result);
        // Runs on the main thread; requestCallback must be non-null here.
        if(result == null)
            requestCallback.response(false, -1, null, null, httpCallback);
        else
            requestCallback.response(result.success, result.httpResponseCode, result.data,
                    result.error, httpCallback);
    }
}
