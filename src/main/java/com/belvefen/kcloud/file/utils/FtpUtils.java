/*
 * Wraps a Commons Net FTPClient for uploading, downloading and deleting files on one FTP server.
 * The static factories only store host, port and credentials, and passive mode is switched on
 * separately. Each public operation first calls initFtpClient, which drops any earlier connection
 * and opens and logs in a new one; the operation then logs out in its finally block. All
 * operations of an instance share and replace the single ftpClient field. Remote names are encoded
 * with the local OS charset (GBK on Windows, UTF-8 elsewhere) and the bytes are re-read as
 * ISO-8859-1 before they are sent.
 */
package com.belvefen.kcloud.file.utils;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.commons.net.ftp.FTP;
import org.apache.commons.net.ftp.FTPClient;
import org.apache.commons.net.ftp.FTPFile;
import org.apache.commons.net.ftp.FTPReply;

/**
 * ftp工具包
 */
public class FtpUtils {
    private Log logger = LogFactory.getLog(FtpUtils.class);
    /**
     * Reading the encoded bytes in this charset maps each byte to exactly one char, so the bytes
     * survive unchanged until FTPClient writes them out.
     */
    private static final String CODE_ISO = "ISO-8859-1";
    private String host;
    /**
     * A null port makes getFtpClient use FTPClient's default port.
     */
    private Integer port;
    private String userName;
    private String password;
    private FTPClient ftpClient;
    /**
     * 主动式和被动式选择，选择true为被动式
     */
    private boolean enterLocalPassiveMode;

    /**
     * Instances are only made through the getInstance overloads.
     */
    private FtpUtils() {
    }

    /**
     * Settings left out stay null; a null or empty user name or password means no login is
     * attempted.
     */
    public static FtpUtils getInstance(String host) {
        return createInstance(host, null, null, null);
    }

    public static FtpUtils getInstance(String host, Integer port) {
        return createInstance(host, port, null, null);
    }

    public static FtpUtils getInstance(String host, String userName, String password) {
        return createInstance(host, null, userName, password);
    }

    public static FtpUtils getInstance(String host, Integer port, String userName, String password) {
        return createInstance(host, port, userName, password);
    }

    private static FtpUtils createInstance(String host, Integer port, String userName, String password) {
        FtpUtils ftp = new FtpUtils();
        try {
            ftp.host = host;
            ftp.port = port;
            ftp.userName = userName;
            ftp.password = password;
            return ftp;
        } catch (Exception e) {
            throw new RuntimeException("实例化FtpUtils对象失败", e);
        }
    }

    /**
     * The flag is applied to every new client in getFtpClient and again before listing and
     * transfers in uploadFile and downFile.
     */
    public void enterLocalPassiveMode(){
        enterLocalPassiveMode = true;
    }

    private void initFtpClient() throws IOException {
        // Every operation logs out when it ends, so each one starts on a new connection.
        if (ftpClient != null) {
            // Previous operations only log out, so the old socket is disconnected here, just
            // before the new one is opened.
            closeFTP();
        }
        ftpClient = getFtpClient();
    }

    /**
     * Throws when the reply after connect or login is not a positive completion, so no operation
     * runs without a client.
     */
    private FTPClient getFtpClient() throws IOException {
        FTPClient ftp = new FTPClient();
        if(enterLocalPassiveMode){
            ftp.enterLocalPassiveMode();
        }
        if (port != null) {
            ftp.connect(host, port);
        } else {
            ftp.connect(host);
        }
        // The control encoding is set right after connecting so that later commands are sent in
        // the local OS charset.
        ftp.setControlEncoding(getOsEncode());
        if (userName != null && !"".equals(userName) && password != null && !"".equals(password)) {
            ftp.login(userName, password);
        }
        // This is the reply to the last command: the login if one ran, otherwise the server's
        // greeting after connect.
        int replyCode = ftp.getReplyCode();
        if (!FTPReply.isPositiveCompletion(replyCode)) {
            ftp.disconnect();
            logger.error("连接服务器失败");
            throw new IOException("连接服务器失败：" + replyCode);
        }
        logger.debug("登陆服务器成功");
        return ftp;
    }

    /**
     * 关闭FTP方法
     */
    public void closeFTP() throws IOException {
        // This needs a client created by an earlier operation; before any operation has run,
        // ftpClient is null.
        if (ftpClient.isConnected()) {
            ftpClient.disconnect();
            logger.debug("ftp已经关闭");
        }
    }

    /**
     * 上传文件
     *
     * @param filePath          ftp路径
     * @param fileInputStream   要上传文件
     * @return
     * @throws IOException
     */
    public boolean uploadFile(String filePath, InputStream fileInputStream) throws IOException {
        boolean success = false;
        initFtpClient();
        try (BufferedInputStream bis = new BufferedInputStream(fileInputStream);){
            // "/a/b/c.txt" gives path "/a/b/" and fileName "c.txt"; "c.txt" gives an empty path,
            // so the file goes into the login directory.
            String path = filePath.substring(0, filePath.lastIndexOf('/') + 1);
            String fileName = filePath.substring(path.length());

            if (!"".equals(path)){
                if(!ftpClient.changeWorkingDirectory(path)) {
                    // makeFtpDirectory creates each missing level and leaves the session inside
                    // the last one, which is where the file is stored.
                    makeFtpDirectory(path);
                }
            }

            if(enterLocalPassiveMode){
                ftpClient.enterLocalPassiveMode();
            }
            // The listing is of the current working directory, which by now is the target
            // directory.
            FTPFile[] fs = ftpClient.listFiles();
            if (isExisted(fs, fileName)){
                // A duplicate name aborts the upload; the finally block still closes the stream
                // and logs out.
                throw new RuntimeException("该文件已存在，请确认");
            }

            fileName = new String(fileName.getBytes(getOsEncode()),CODE_ISO);
            ftpClient.setFileType(FTP.BINARY_FILE_TYPE);
            // The transfer uses a 1 MiB buffer, while the input is read through the
            // BufferedInputStream's own default buffer.
            ftpClient.setBufferSize(1024 * 1024);
            // false when the server refuses the file, e.g. without write permission
            success = ftpClient.storeFile(fileName, bis);
            logger.debug("上传成功。。。。。。");
        } finally {
            // The caller's stream is always closed, even when the upload fails or is rejected.
            fileInputStream.close();
            ftpClient.logout();
        }
        return success;
    }

    /**
     * 判断文件是否已存在
     *
     * @param fs
     * @param fileName
     * @return
     */
    private boolean isExisted(FTPFile[] fs, String fileName) {
        // A null listing counts as the file not existing.
        if (fs != null){
            for (FTPFile f : fs) {
                if (fileName.equals(f.getName())){
                    return true;
                }
            }
        }else{
            return false;
        }

        return false;
    }

    /**
     * 根据路径删除文件
     *
     * @param filePath /目录/文件名
     * @throws IOException
     */
    public void deleteFile(String filePath) throws IOException {
        initFtpClient();
        try {
            // The server's boolean result is dropped, so the caller cannot tell whether a file was
            // actually deleted.
            ftpClient.deleteFile(new String(filePath.getBytes(getOsEncode()),CODE_ISO));
        }finally {
            ftpClient.logout();
        }
    }

    /**
     * 下载文件
     *
     * @param filePath : FTP服务器文件目录
     * @param os       : outputstram 输出地
     * @throws IOException
     */
    public void downFile(String filePath, OutputStream os) throws IOException {
        initFtpClient();
        try {
            if(enterLocalPassiveMode){
                ftpClient.enterLocalPassiveMode();
            }
            ftpClient.setFileType(FTPClient.BINARY_FILE_TYPE);
            // The bytes are written to the caller's stream, which stays open; closing it is left
            // to the caller.
            ftpClient.retrieveFile(new String(filePath.getBytes(getOsEncode()),CODE_ISO), os);
            logger.debug("下载成功");
        }finally {
            ftpClient.logout();
        }
    }

    /**
     * 判断FTP服务器文件是否存在
     *
     * @param fileName
     * @param fs
     * @return
     */
    public static boolean isFileExist(String fileName, FTPFile[] fs) {
        // Unlike isExisted, this needs a non-null array.
        for (int i = 0; i < fs.length; i++) {
            FTPFile ff = fs[i];
            if (ff.getName().equals(fileName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 在FTP上创建目录
     *
     * @param filePath ftp路径
     * @throws IOException
     */
    private void makeFtpDirectory(String filePath) throws IOException {
        // "/a/b/" splits into "", "a" and "b", and String.split drops the trailing empty part.
        String[] dirs = filePath.split("/");
        // an absolute path starts at the root, wherever the session started
        if (filePath.startsWith("/")) {
            ftpClient.changeWorkingDirectory("/");
        }
        // Each non-empty segment is entered, and created first if it cannot be entered, so the
        // loop ends inside the deepest directory.
        for (String dir : dirs) {
            if (!dir.isEmpty()) {
                if (!ftpClient.changeWorkingDirectory(dir)) {
                    ftpClient.makeDirectory(dir);
                }
            }
            ftpClient.changeWorkingDirectory(dir);
        }
    }

    /**
     * This checks the OS of the JVM running this code, not the OS of the FTP server.
     */
    private String getOsEncode() {
        String osName = System.getProperty("os.name");
        if (osName.toLowerCase().indexOf("windows") != -1) {
            return "GBK";
        }
        return "UTF-8";
    }
}
