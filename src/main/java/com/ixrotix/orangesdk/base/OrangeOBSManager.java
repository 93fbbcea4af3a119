/*
 * Holds one process-wide OBS client that uploads local files to a fixed bucket and downloads
 * objects from it into local files. initOBS must run before uploadFile or downloadFile, which
 * silently do nothing while the client is null, and closeOBS releases the client. Both transfers
 * report progress to the caller's listener.
 */
package com.ixrotix.orangesdk.base;

import com.obs.services.ObsClient;
import com.obs.services.exception.ObsException;
import com.obs.services.model.GetObjectRequest;
import com.obs.services.model.ObsObject;
import com.obs.services.model.ProgressListener;
import com.obs.services.model.PutObjectRequest;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class OrangeOBSManager {

    private static OrangeOBSManager _instance = null;

    /**
     * Lazily creates the single instance on first call; later calls return that same object.
     */
    public static OrangeOBSManager Instance() {
        if (_instance == null) {
            _instance = new OrangeOBSManager();
        }
        return _instance;
    }

    private OrangeOBSManager() {

    }

    private String endPoint = "https://obs.ap-southeast-3.myhuaweicloud.com";
    private String sk = "YOUR_OBS_SECRET_KEY";
    private String ak = "YOUR_OBS_ACCESS_KEY";
    private String bucketName = "obs-foreign";

    private ObsClient obsClient;

    /**
     * Each call builds a new client and replaces the reference, without closing any earlier one.
     */
    public void initOBS() {
        obsClient = new ObsClient(ak, sk, endPoint);
    }

    public void closeOBS() throws IOException {
        if (obsClient != null) {
            obsClient.close();
        }
    }

    public void uploadFile(String filePath, String pathType, String key, ProgressListener progressListener) {
        if (obsClient == null) {
            return;
        }
        // The key is a plain concatenation with no separator added, so pathType "avatar/" and key
        // "42.png" give "avatar/42.png".
        String objectKey = pathType + key;
        PutObjectRequest request = new PutObjectRequest(bucketName, objectKey, new File(filePath));
        request.setProgressListener(progressListener);
        // 1048576 bytes is 1 MiB, so the listener is called about once per MiB transferred.
        request.setProgressInterval(1048576);
        obsClient.putObject(request);
    }

    /**
     * Throws ObsException when the object can't be fetched, read or written to localPath.
     */
    public void downloadFile(String objectKey, String localPath, ProgressListener progressListener) {
        if (obsClient == null) {
            return;
        }
        GetObjectRequest request = new GetObjectRequest(bucketName, objectKey);
        request.setProgressListener(progressListener);
        request.setProgressInterval(1048576);
        ObsObject object = obsClient.getObject(request);
        InputStream inputStream = object.getObjectContent();

        // The whole object is read into memory before the output file is opened, so a failed read
        // never creates or truncates the local file.
        byte[] b = new byte[1024];
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        FileOutputStream fos = null;
        try {
            int len;
            while ((len = inputStream.read(b)) != -1) {
                bos.write(b, 0, len);
            }
            fos = new FileOutputStream(new File(localPath));
            bos.writeTo(fos);
            fos.flush();
        } catch (IOException ex) {
            // The method declares no checked exception, so read and write failures leave as
            // ObsException with the cause attached.
            throw new ObsException("download of " + objectKey + " failed", ex);
        } finally {
            // Close failures are only printed, so a successful download is not turned into a
            // failure by cleanup.
            try {
                if (fos != null) {
                    fos.close();
                }
                bos.close();
                inputStream.close();
            } catch (IOException ex) {
                ex.printStackTrace();
            }
        }
    }
}
