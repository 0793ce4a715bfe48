/*
 * Tests FtpUtils against an embedded Apache FtpServer on loopback. The server is started once for
 * the class, on a port the system picks. It has two users that share a fresh temporary home
 * folder: "demo" holds WritePermission, and "reader" holds no authorities. Each test gets its
 * connection from FtpUtils.getInstance, and the results are checked both through its return values
 * and exceptions and by reading the home folder directly.
 */
package com.belvefen.kcloud.file.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Collections;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.UserManager;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * FtpUtils against an FTP server on loopback whose home is a fresh folder.
 */
public class FtpUtilsTest {

    /**
     * All three are set once in startServer and shared by every test, so the tests must not depend
     * on each other's leftover files.
     */
    private static FtpServer server;
    private static File home;
    private static int port;

    @BeforeClass
    public static void startServer() throws Exception {
        // A new temporary directory means names such as twice.txt cannot exist before the class
        // starts.
        home = Files.createTempDirectory("ftp-home").toFile();
        BaseUser user = new BaseUser();
        user.setName("demo");
        user.setPassword("secret");
        user.setHomeDirectory(home.getPath());
        // WritePermission is what lets demo store and delete files.
        user.setAuthorities(Collections.singletonList(new WritePermission()));
        UserManager users = new PropertiesUserManagerFactory().createUserManager();
        users.save(user);
        // reader is saved without authorities, so the server refuses its stores, which
        // refusalsAreReported relies on.
        BaseUser reader = new BaseUser();
        reader.setName("reader");
        reader.setPassword("secret");
        reader.setHomeDirectory(home.getPath());
        users.save(reader);
        ListenerFactory listener = new ListenerFactory();
        listener.setServerAddress("127.0.0.1");
        // Port 0 lets the system choose a free port, so the real port is only known once the
        // server is running.
        listener.setPort(0);
        FtpServerFactory factory = new FtpServerFactory();
        factory.setUserManager(users);
        factory.addListener("default", listener.createListener());
        server = factory.createServer();
        server.start();
        // The listener's port is read after start, when it holds the port that was actually bound
        // rather than 0.
        port = factory.getListener("default").getPort();
    }

    @AfterClass
    public static void stopServer() {
        // Stopping the server releases the port and ends the connections left open by the tests.
        server.stop();
    }

    /** One instance uploads, downloads and deletes; a non-ASCII name arrives as it was given. */
    @Test
    public void uploadDownloadDelete() throws Exception {
        // The content is compared byte for byte, so its UTF-8 encoding is fixed here.
        byte[] content = "ftp content".getBytes("UTF-8");
        FtpUtils ftp = FtpUtils.getInstance("127.0.0.1", port, "demo", "secret");
        // docs/a does not exist in the fresh home folder, so a true result together with the file
        // on disk shows that the upload creates the missing folders.
        assertTrue(ftp.uploadFile("docs/a/报告.txt", new ByteArrayInputStream(content)));
        File stored = new File(home, "docs/a/报告.txt");
        assertArrayEquals(content, Files.readAllBytes(stored.toPath()));

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The download goes through the same instance that uploaded the file, into an in-memory
        // stream.
        ftp.downFile("docs/a/报告.txt", out);
        assertArrayEquals(content, out.toByteArray());

        ftp.deleteFile("docs/a/报告.txt");
        // The connection is closed before the existence check, and the deletion must already show
        // on disk by then.
        ftp.closeFTP();
        assertFalse(stored.exists());
    }

    /** A refused login and a refused store reach the caller. */
    @Test
    public void refusalsAreReported() throws Exception {
        // A wrong password must raise an IOException, either from getInstance or from the first
        // call. A normal return reaches fail.
        try {
            FtpUtils.getInstance("127.0.0.1", port, "demo", "wrong").deleteFile("x.txt");
            fail("a refused login must be reported");
        } catch (IOException expected) {
        }
        // A store that the server refuses is reported as a false result, not as an exception.
        assertFalse(FtpUtils.getInstance("127.0.0.1", port, "reader", "secret")
                .uploadFile("r.txt", new ByteArrayInputStream(new byte[]{1})));
    }

    @Test
    public void uploadOfAnExistingNameIsRefused() throws Exception {
        // The first result is not checked. Only the second upload of the same name must throw a
        // RuntimeException.
        FtpUtils.getInstance("127.0.0.1", port, "demo", "secret")
                .uploadFile("twice.txt", new ByteArrayInputStream(new byte[]{1}));
        try {
            FtpUtils.getInstance("127.0.0.1", port, "demo", "secret")
                    .uploadFile("twice.txt", new ByteArrayInputStream(new byte[]{2}));
            fail("an existing name must be refused");
        } catch (RuntimeException expected) {
        }
        // The file still holds the byte 1, so the refused second upload did not overwrite any of
        // it.
        assertArrayEquals(new byte[]{1}, Files.readAllBytes(new File(home, "twice.txt").toPath()));
    }
}
