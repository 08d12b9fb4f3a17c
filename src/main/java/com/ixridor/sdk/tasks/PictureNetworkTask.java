/*
 * Downloads a response body into a file under a caller-given directory and returns a PicEntity
 * holding the saved file's absolute path and name. handleResponse writes only on HTTP 200 and
 * names the file after the last path segment of the request URL. It turns every failure into a
 * server error response, using the public static helpers copyStream and closeStream for the copy
 * and cleanup.
 */
package com.ixridor.sdk.tasks;

import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.AuthorizationError;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;
import com.ixridor.sdk.network.network.NetworkTask;
import com.ixridor.sdk.utils.LogUtils;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;

public class PictureNetworkTask extends NetworkTask<PicEntity> {

    /**
     * Directory to save into, created with any missing parents before each download. When it is
     * null, every successful response becomes an error.
     */
    private String mFilePath;

    public PictureNetworkTask(NetworkRequest.Method method, String url, String filePath) {
        super(method, url, PicEntity.class);
        this.mFilePath = filePath;
    }

    @Override
    protected NetworkResponse<PicEntity> handleResponse(HttpResponse httpResponse) throws IOException, AuthorizationError {
        int statusCode = httpResponse.getStatusLine().getStatusCode();
        NetworkResponse<PicEntity> networkResponse = null;

        if (statusCode == HttpURLConnection.HTTP_OK) {
            InputStream is = null;
            FileOutputStream fos = null;
            try {

                if (mFilePath != null) {

                    is = httpResponse.getEntity().getContent();
                    File dirs = new File(mFilePath);
                    dirs.mkdirs();
                    // An existing file with the same name is overwritten, because FileOutputStream
                    // opens it for writing from the start.
                    File file = new File(dirs, getFileNameFromUrl(getRequest().getUrl()));
                    fos = new FileOutputStream(file);

                    copyStream(is, fos);

                    networkResponse = new NetworkResponse<PicEntity>(new PicEntity(file.getAbsolutePath(), file.getName()));

                } else {
                    throw new IOException("Cant find where to save file!");
                }
            } catch (Exception e) {
                // Any exception becomes an error response, including the IllegalArgumentException
                // from getFileNameFromUrl and the IOException for a null path. Status code 0 is
                // passed rather than the HTTP status.
                networkResponse =  createResponseWithError(NetworkError.Type.SERVER, 0,
                        "Error saving image. "+ (e.getMessage() != null ? e.getMessage() : ""));
            } finally {
                // Both streams are closed whether or not the copy succeeded. closeStream skips
                // nulls, so a failure before either stream was opened needs no special handling.
                closeStream(fos);
                closeStream(is);
            }
        }

        // Reached with null for every non-200 status, and the message then carries the status
        // line.
        if (networkResponse == null) {
            networkResponse = createResponseWithError(NetworkError.Type.SERVER, 0,
                    "Error saving image file. "+ (httpResponse.getStatusLine() != null ? httpResponse.getStatusLine() : ""));
        }
        return networkResponse;
    }

    private String getFileNameFromUrl(String urlPath) throws IllegalArgumentException {
        if ((urlPath != null && (urlPath.length() == 0)) || urlPath == null) {
            throw new IllegalArgumentException("Url path is invalid");
        }
        // Takes the text after the last slash: img/ads/logo.png gives logo.png. A query string
        // stays part of the name.
        String[] spitedUrl = urlPath.split("/");
        return spitedUrl[spitedUrl.length - 1];
    }

    @Override
    protected String getServerUrl() {
        return "";
    }

    @Override
    protected void signRequest(HttpRequest request) throws AuthorizationError {
    }

    public static void copyStream(InputStream is, OutputStream os) throws IOException {
        if ((is == null) || (os == null))
            throw new IOException("Input/output stream is null");

        // Reads 64 KiB chunks until read returns -1, and each time writes only the count actually
        // read.
        final int BUFFER_SIZE = 64 * 1024;
        byte[] buffer = new byte[BUFFER_SIZE];
        while (true) {
            int count = is.read(buffer);
            if (count == -1)
                break;
            os.write(buffer, 0, count);
        }
    }

    public static void closeStream(Closeable stream) {
        if (stream == null) return;
        try {
            stream.close();
        } catch (IOException e) {
            LogUtils.e(e.getMessage(), e);
        }
    }

}
