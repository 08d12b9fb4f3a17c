/*
 * Runs one HTTP request as an Android AsyncTask. doInBackground builds the full url and lets the
 * subclass sign an httpcore request. It then sends the request through HttpURLConnection, reads
 * the whole body into memory and passes it as an httpcore response to the subclass's
 * handleResponse. onPostExecute routes the resulting NetworkResponse to the error listener or the
 * success listener. The JSON body has to be set before execute, because doInBackground reads it;
 * the listeners are read only when the result arrives.
 */
package com.ixridor.sdk.network.network;

import android.os.AsyncTask;

import com.ixridor.sdk.network.exceptions.AdParseException;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpRequest;
import org.apache.http.message.BasicHttpResponse;
import org.apache.http.message.BasicStatusLine;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.util.EntityUtils;

/**
 * Sends one request off the main thread and hands the reply to handleResponse there too. The
 * listeners are called on the main thread, one of them per run, and none after cancel.
 */
public abstract class NetworkTask<T> extends AsyncTask<Void, Void, NetworkResponse<T>> {
    /**
     * Used as both the connect timeout and the read timeout, so each phase can wait up to 15
     * seconds.
     */
    private static final int TIMEOUT_MS = 15000;

    private final NetworkRequest request;
    private final Class<T> entityClass;
    private NetworkResponseParser parser;
    private SuccessListener successListener;
    private ErrorListener errorListener;
    private String jsonEntity;
    /**
     * Read by parseJsonResponseBody. Nothing in this class assigns it, so a subclass sets it, for
     * example from responseToRawString, before that call.
     */
    protected String mRawStringResponse;

    protected NetworkTask(NetworkRequest.Method method, String url, Class<T> entityClass) {
        this.request = new NetworkRequest(method, url);
        this.entityClass = entityClass;
    }

    /**
     * Runs on the background thread, and its return value becomes the argument of onPostExecute. A
     * thrown IOException or AuthorizationError becomes a NETWORK error with code 0.
     */
    protected abstract NetworkResponse<T> handleResponse(HttpResponse httpResponse) throws IOException, AuthorizationError;

    /**
     * Called with the full url before any connection is opened. Throwing AuthorizationError stops
     * the request before anything is sent.
     */
    protected abstract void signRequest(HttpRequest request) throws AuthorizationError;

    protected abstract String getServerUrl();

    /**
     * The request goes out through HttpURLConnection; signRequest works on an httpcore request whose
     * User-Agent parameter is copied over, and the reply comes back as an httpcore response.
     */
    @Override
    protected NetworkResponse<T> doInBackground(Void... voids) {
        HttpURLConnection connection = null;
        try {
            String url = getServerUrl() + request.getUrl();
            HttpRequest httpRequest = new BasicHttpRequest(request.getMethod().name(), url);
            signRequest(httpRequest);

            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(request.getMethod().name());
            Object userAgent = httpRequest.getParams().getParameter(CoreProtocolPNames.USER_AGENT);
            if (userAgent != null) {
                connection.setRequestProperty("User-Agent", userAgent.toString());
            }
            // The body has to be written before getResponseCode, the call that sends the request
            // and waits for the reply. setDoOutput must come before getOutputStream.
            if (jsonEntity != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(jsonEntity.getBytes("UTF-8"));
                out.close();
            }

            int code = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when
            // there is no body. The null check in the loop then leaves the body empty.
            InputStream in = code < HttpURLConnection.HTTP_BAD_REQUEST ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int count; in != null && (count = in.read(buffer)) != -1; ) {
                body.write(buffer, 0, count);
            }
            // Only the status code, the reason phrase and the body are carried over. The protocol
            // version is always reported as HTTP/1.1.
            BasicHttpResponse httpResponse = new BasicHttpResponse(new BasicStatusLine(HttpVersion.HTTP_1_1, code, connection.getResponseMessage()));
            httpResponse.setEntity(new ByteArrayEntity(body.toByteArray()));
            return handleResponse(httpResponse);
        } catch (IOException | AuthorizationError e) {
            // Transport, timeout and signing failures all become a NETWORK error with code 0, so
            // getMessageVerbal adds no HTTP part. The message shows the path, not the full url.
            return createResponseWithError(NetworkError.Type.NETWORK, 0, "Error loading " + request.getUrl() + ": " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    @Override
    protected void onPostExecute(NetworkResponse<T> response) {
        // An error response never reaches the success listener, and a result with no matching
        // listener is dropped.
        if (response.getError() != null) {
            if (errorListener != null) {
                errorListener.onError(this, response.getError());
            }
        } else if (successListener != null) {
            successListener.onSuccess(this, response);
        }
    }

    protected String responseToRawString(HttpResponse httpResponse) throws IOException {
        // A response without an entity reads as the empty string, not as null.
        return httpResponse.getEntity() == null ? "" : EntityUtils.toString(httpResponse.getEntity(), "UTF-8");
    }

    protected NetworkResponse<T> parseJsonResponseBody() throws IOException, AdParseException {
        // Needs setParser to have been called first. It passes the entity class given to the
        // constructor.
        return parser.parse(mRawStringResponse, entityClass);
    }

    protected NetworkResponse<T> createResponseWithError(NetworkError.Type type, int code, String message) {
        return new NetworkResponse<T>(new NetworkError(type, code, message));
    }

    public NetworkRequest getRequest() {
        return request;
    }

    public void setParser(NetworkResponseParser parser) {
        this.parser = parser;
    }

    public void setSuccessListener(SuccessListener successListener) {
        this.successListener = successListener;
    }

    public void setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    /**
     * The body of a POST, sent as JSON.
     */
    public void setJsonEntity(String jsonEntity) {
        // Read by doInBackground. When it is non-null, the task writes it as the body with a JSON
        // Content-Type.
        this.jsonEntity = jsonEntity;
    }
}
