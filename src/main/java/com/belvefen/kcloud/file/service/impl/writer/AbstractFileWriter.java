/*
 * Base for file writers that keeps the depository set by with; with returns this, so a caller can
 * write with(depository).write(...), and it must be called before any write that uses the field.
 */
package com.belvefen.kcloud.file.service.impl.writer;

import com.belvefen.kcloud.file.service.FileDepository;
import com.belvefen.kcloud.file.service.FileWriter;

public abstract class AbstractFileWriter implements FileWriter {

    protected FileDepository depository;

    @Override
    public FileWriter with(FileDepository depository) {
        this.depository = depository;
        return this;
    }
}
