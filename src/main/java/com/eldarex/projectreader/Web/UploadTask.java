/*
 * Posts a JSON body with the given headers off the UI thread and hands the outcome to a
 * RequestCallback, passing the HttpCallback through unchanged. doInBackground turns the response
 * into an HttpResponse, or into null on a URL or I/O failure. onPostExecute reports that null as a
 * failure with code -1.
 */
package com.eldarex.projectreader.Web;

import android.os.AsyncTask;

import com.eldarex.projectreader.Helpers.GlobalMethods;
import com.eldarex.projectreader.Web.WebCallbacks.HttpCallback;
import com.eldarex.projectreader.Web.WebCallbacks.RequestCallback;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;

public class UploadTask extends AsyncTask<Void, Void, HttpResponse> {

    private RequestCallback requestCallback;
    private HttpCallback httpCallback;
    private String url;
    private Dictionary<String, String> headers;
    private String jsonBody;

    public UploadTask(String url, Dictionary<String, String> headers,
                      String jsonBody, RequestCallback requestCallback, HttpCallback httpCallback) {
        this.requestCallback = requestCallback;
        this.httpCallback = httpCallback;
        this.url = url;
        this.headers = headers;
        this.jsonBody = jsonBody;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();

    }

    @Override
    protected HttpResponse doInBackground(Void... params) {

        HttpResponse httpResponse;
        HttpURLConnection httpsURLConnection = null;
        String urlResponse = "";


        try {

            httpsURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestMethod("POST");

            // Headers are applied before the output stream is opened, since request properties
            // cannot be set once connected.
            Enumeration<String> keys = headers.keys();

            while(keys.hasMoreElements()){
                String key = keys.nextElement();
                httpsURLConnection.setRequestProperty(key, headers.get(key));
            }

            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            // The inner finally closes the stream even when the write fails, before the exception
            // reaches the outer catch.
            try {
                outputStream.write(jsonBody.getBytes());
            } finally {
                outputStream.close();
            }

            int responseCode = httpsURLConnection.getResponseCode();

            if(responseCode == 200){
                urlResponse = GlobalMethods.getResponseData(httpsURLConnection.getInputStream());
            }else{
                urlResponse = GlobalMethods.getResponseData(httpsURLConnection.getErrorStream());
            }

            httpsURLConnection.disconnect();

            httpResponse = new
                    HttpResponse(responseCode == 200, responseCode, responseCode == 200 ? urlResponse:null, responseCode == 200 ? null:urlResponse);


            return httpResponse;

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return null;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            if(httpsURLConnection != null){
                httpsURLConnection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(HttpResponse httpResponse) {
        super.onPostExecute(httpResponse);

        // null means an exception occurred in the background; -1 keeps that case apart from any
        // real HTTP status.
        if(httpResponse == null){
            requestCallback.response(false, -1, null, null, httpCallback);
        }else{
            requestCallback.response(httpResponse.success, httpResponse.httpResponseCode, httpResponse.data, httpResponse.error, httpCallback);
        }
    }
}
