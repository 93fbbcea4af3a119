/*
 * Drives the OBS manager against an object store served on this machine. Before initOBS, an upload
 * and a download leave no trace. After it, a file makes a full round trip and reports progress,
 * and a download into a missing folder throws ObsException. After closeOBS, an upload throws.
 * Before each test the manager's endpoint is pointed at the local server, and after each test that
 * server is stopped.
 */
package com.ixrotix.orangesdk.base;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.obs.services.exception.ObsException;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import servers.ObsServer;

/** The OBS client against an object store on this machine. */
public class OrangeOBSManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final ObsServer server = new ObsServer();
    private final OrangeOBSManager manager = OrangeOBSManager.Instance();

    public OrangeOBSManagerTest() throws Exception {
    }

    @Before
    public void pointAtTheLocalStore() throws Exception {
        // The private endPoint field is overwritten by reflection so that requests reach the local
        // server; if that field is renamed, this setup fails with NoSuchFieldException.
        Field endPoint = OrangeOBSManager.class.getDeclaredField("endPoint");
        endPoint.setAccessible(true);
        endPoint.set(manager, server.endpoint());
    }

    @After
    public void stopStore() {
        server.stop();
    }

    @Test
    public void uploadAndDownloadOnlyAfterInit() throws Exception {
        File file = folder.newFile("a.png");
        byte[] bytes = {1, 2, 3, 4, 5};
        Files.write(file.toPath(), bytes);
        File local = new File(folder.getRoot(), "copy.png");

        manager.uploadFile(file.getPath(), "img/", "a.png", null);
        manager.downloadFile("img/a.png", local.getPath(), null);
        // An empty object map together with no local copy shows that both calls were dropped
        // rather than failing.
        assertTrue(server.objects.isEmpty());
        assertFalse(local.exists());

        manager.initOBS();
        int[] progress = {0};
        manager.uploadFile(file.getPath(), "img/", "a.png", status -> progress[0]++);
        // The server's key joins "obs-foreign/", the folder "img/" and the name "a.png", so the
        // object is read back as obs-foreign/img/a.png.
        assertArrayEquals(bytes, server.objects.get("obs-foreign/img/a.png"));
        manager.downloadFile("img/a.png", local.getPath(), null);
        assertArrayEquals(bytes, Files.readAllBytes(local.toPath()));
        // The five-byte upload gave exactly one progress callback, and the download passed no
        // listener.
        assertEquals(1, progress[0]);
        // A download that can't be written is reported.
        File noFolder = new File(folder.getRoot(), "missing/copy.png");
        assertThrows(ObsException.class, () -> manager.downloadFile("img/a.png", noFolder.getPath(), null));

        // A closed client takes no more requests.
        manager.closeOBS();
        assertThrows(RuntimeException.class, () -> manager.uploadFile(file.getPath(), "img/", "b.png", null));
        // Only a.png is stored, so the refused upload of b.png added nothing.
        assertEquals(1, server.objects.size());
    }
}
