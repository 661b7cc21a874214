/*
 * Stand-in, written for this project, for android.net.http.AndroidHttpClient (Android's optional
 * org.apache.http.legacy library, which no served jar holds). It keeps one set of HttpParams that
 * the app's REST classes read, tune and hand to httpclient 4.5's DefaultHttpClient.
 */
package android.net.http;

import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;

public final class AndroidHttpClient {

    private final HttpParams params = new BasicHttpParams();

    private AndroidHttpClient(String userAgent) {
        HttpProtocolParams.setUserAgent(params, userAgent);
    }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    /** The same object on every call, so timeouts set on it reach a client built from it. */
    public HttpParams getParams() {
        return params;
    }

    public void close() {
    }
}
