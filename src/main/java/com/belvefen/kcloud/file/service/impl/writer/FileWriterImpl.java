/*
 * Writes a local file into the depository set through with, opening the file as a stream that is
 * closed once the depository write returns.
 */
package com.belvefen.kcloud.file.service.impl.writer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import com.belvefen.kcloud.file.exception.FileServiceException;
import org.springframework.stereotype.Service;

@Service
public class FileWriterImpl extends AbstractFileWriter {

    @Override
    public void write(String fileName, String path, File file, boolean override) throws FileNotFoundException {
        try (InputStream in = new FileInputStream(file)) {
            depository.write(fileName, path, in, override);
        } catch (FileNotFoundException e) {
            // FileNotFoundException is an IOException, so it is caught first and rethrown as the
            // declared checked exception; other I/O failures, including those on close, become a
            // FileServiceException.
            throw e;
        } catch (IOException e) {
            throw new FileServiceException(e);
        }
    }
}
