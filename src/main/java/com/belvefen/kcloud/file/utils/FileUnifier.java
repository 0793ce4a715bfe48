/*
 * Thread that appends the part files to the target file in array order; busy stays true until run
 * ends, whether it succeeds or fails, so a caller can poll isBusy to wait for the merge.
 */
package com.belvefen.kcloud.file.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * 在后台线程中按顺序把分片文件合并成一个文件
 */
public class FileUnifier extends Thread {

    private final String[] parts;

    private final String dist;

    /**
     * volatile so that a polling thread sees the change made by the merging thread.
     */
    private volatile boolean busy = true;

    public FileUnifier(String[] parts, String dist) {
        this.parts = parts;
        this.dist = dist;
    }

    @Override
    public void run() {
        // FileOutputStream truncates an existing target before the parts are appended.
        try (OutputStream out = new FileOutputStream(dist)) {
            for (String part : parts) {
                Files.copy(Paths.get(part), out);
            }
        } catch (IOException e) {
            // The exception ends this thread and goes to its uncaught-exception handler, not to
            // the thread that started it.
            throw new IllegalStateException("文件合并失败：" + dist, e);
        } finally {
            busy = false;
        }
    }

    public boolean isBusy() {
        return busy;
    }
}
