/*
 * Plain result holder built by DownloadTask: data is set only on success and error only on
 * failure, next to the raw HTTP status code.
 */
package com.eldarex.projectreader.Web;

public class HttpResponse {
    public boolean success;
    public int httpResponseCode;
    public String data;
    public String error;
    public HttpResponse(final boolean success, final int originalResponseCode, final String data, final String error) {
        this.success = success;
        this.httpResponseCode = originalResponseCode;
        this.data = data;
        this.error = error;
    }
}
