/*
 * Tests PictureNetworkTask downloading an image from the local AdServer into a given folder. A
 * download into the Pictures directory must yield a PicEntity that names and points at the saved
 * file. A download with no folder must fail with a NetworkError. The download helper blocks until
 * either listener runs.
 */
package com.ixridor.sdk.tasks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.ixridor.sdk.network.entities.PicEntity;
import com.ixridor.sdk.network.network.NetworkError;
import com.ixridor.sdk.network.network.NetworkRequest;
import com.ixridor.sdk.network.network.NetworkResponse;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import adserver.AdServer;
import adserver.Await;

@RunWith(RobolectricTestRunner.class)
public class PictureNetworkTaskTest {
    private AdServer server;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private Object download(String url, String dir) {
        // A one-element array lets the lambdas return whichever result arrives first.
        final Object[] result = new Object[1];
        PictureNetworkTask task = new PictureNetworkTask(NetworkRequest.Method.GET, url, dir);
        task.setSuccessListener((t, response) -> result[0] = response);
        task.setErrorListener((t, error) -> result[0] = error);
        task.execute();
        Await.until(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void pictureIsSavedInPictures() {
        // the folder MraidController's storePicture gives
        String picDir = Environment.getExternalStorageDirectory() + "/" + Environment.DIRECTORY_PICTURES;
        // The success value is a NetworkResponse holding a PicEntity, so the unchecked cast holds.
        PicEntity picture = ((NetworkResponse<PicEntity>) download(server.getBaseUrl() + "/pictures/cat.png", picDir)).getEntity();

        assertEquals("cat.png", picture.getPicFileName());
        File file = new File(picture.getPicFilePath());
        // The file is saved under the URL's last path segment, inside the given folder.
        assertEquals(new File(picDir, "cat.png").getAbsolutePath(), file.getAbsolutePath());
        // More than eight bytes, so image data was written, not just an empty file.
        assertTrue(file.length() > 8);

        // A null folder is reported through the error listener, and the message below is the one
        // checked.
        NetworkError noFolder = (NetworkError) download(server.getBaseUrl() + "/pictures/dog.png", null);
        assertEquals("Error saving image. Cant find where to save file!", noFolder.getMessage());
    }
}
