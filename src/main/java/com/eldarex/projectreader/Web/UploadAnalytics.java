/*
 * Posts a JSON body with caller-supplied headers off the UI thread and reports only whether the
 * exchange finished without an exception; the HTTP status is logged, not returned.
 */
package com.eldarex.projectreader.Web;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Dictionary;
import java.util.Enumeration;

public class UploadAnalytics extends AsyncTask<Void, Void, Boolean>{

    private String url;
    private String data;
    private Dictionary<String, String> headers;

    public UploadAnalytics(String url, Dictionary<String, String> headers, String jsonBody) {
        this.url = url;
        this.data = jsonBody;
        this.headers = headers;
    }


    /**
     * Returns true for any response code, errors included; only a malformed URL or an I/O failure
     * gives false. The finally block also disconnects on the exception paths.
     */
    @Override
    protected Boolean doInBackground(Void... params) {

        HttpURLConnection httpsURLConnection = null;

        try {

            httpsURLConnection = (HttpURLConnection) new URL(url).openConnection();
            httpsURLConnection.setRequestMethod("POST");

            // All headers are set before the output stream is opened, since request properties
            // cannot be changed once the connection is made.
            Enumeration<String> keys = headers.keys();

            while(keys.hasMoreElements()){
                String key = keys.nextElement();
                httpsURLConnection.setRequestProperty(key, headers.get(key));
            }

            httpsURLConnection.setDoInput(true);
            httpsURLConnection.setDoOutput(true);
            OutputStream outputStream = httpsURLConnection.getOutputStream();
            // getBytes uses the platform default charset, which is UTF-8 on Android.
            outputStream.write(data.getBytes());
            outputStream.close();

            int responseCode = httpsURLConnection.getResponseCode();

            if(responseCode == 200){
                Log.d("UploadTask", "Upload successful with the response code: " + responseCode);
            }else{
                Log.d("UploadTask", "Something went wrong with the code: " + responseCode);
            }

            httpsURLConnection.disconnect();

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (httpsURLConnection != null) {
                httpsURLConnection.disconnect();
            }
        }

        return true;
    }
}
