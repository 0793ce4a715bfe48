/*
 * Copies every file of an extracted directory tree into the depository one at a time. The folder
 * structure is rebuilt under a folder named after the uploaded file's base name.
 */
package com.belvefen.kcloud.file.service.impl.writer;

import com.belvefen.kcloud.core.utils.PathUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import org.apache.commons.io.FilenameUtils;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Service;

@Service
@Scope("prototype") // one writer a write: the override flag and depository are that write's own
public class FolderWriterImpl extends AbstractFileWriter {
    private boolean override;

    @Override
    public void write(String fileName, String path, File file, boolean override) throws FileNotFoundException {
        // Kept in a field so the recursion can pass it to each depository write.
        this.override = override;
        for (File f : file.listFiles()) {
            // For example, fileName "docs.zip" places the contents under path plus "docs".
            recursive(f, PathUtils.appendPath(path, FilenameUtils.getBaseName(fileName)));
        }
    }

    private void recursive(File origin, String path) throws FileNotFoundException {
        if (origin.isDirectory()) {
            // Each nested directory appends its own name, so a/b/c.txt is written under path/a/b.
            String subPath = PathUtils.appendPath(path, origin.getName());
            for (File f : origin.listFiles()) {
                recursive(f, subPath);
            }
        } else {
            depository.write(origin.getName(), path, new FileInputStream(origin), override);
        }
    }
}
