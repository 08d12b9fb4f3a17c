/*
 * Makes a newly written file visible to the media gallery by asking the system media scanner to
 * scan its path. scanFile builds a client and a connection, links them both ways and then
 * connects. The client's callbacks run the scan once the connection is up and disconnect once the
 * scan finishes.
 */
package com.ixridor.sdk.utils;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

/**
 * Class for scanning new files to gallery for visible
 * */
public class GalleryScanner {

    private GalleryScanner() {

    }

    public static GalleryScanner newInstance() {
        return new GalleryScanner();
    }

    public void scanFile(Context context, String path) {

        MediaScannerConnectionClient client = new MediaScannerConnectionClient(path);
        MediaScannerConnection mediaScannerConnection = new MediaScannerConnection(context, client);
        // The client must get the connection before connect() is called, because
        // onMediaScannerConnected uses it to start the scan.
        client.setMediaScannerConnection(mediaScannerConnection);

        mediaScannerConnection.connect();
    }

    private class MediaScannerConnectionClient implements MediaScannerConnection.MediaScannerConnectionClient {

        private MediaScannerConnection mConnection;
        private final String mFileName;

        private MediaScannerConnectionClient(String filename) {

            mFileName = filename;
        }

        @Override
        public void onMediaScannerConnected() {

            // Passing null as the MIME type leaves the scanner to work out the file's type.
            if (mConnection != null)
                mConnection.scanFile(mFileName, null);
        }


        @Override
        public void onScanCompleted(String path, Uri uri) {

            // Disconnecting here ends the one-shot connection once the single requested file has
            // been scanned.
            if (mConnection != null)
                mConnection.disconnect();
        }

        private void setMediaScannerConnection(MediaScannerConnection mediaScannerConnection) {

            this.mConnection = mediaScannerConnection;
        }
    }
}
