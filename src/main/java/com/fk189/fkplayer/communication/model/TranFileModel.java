/*
 * Describes one entry of a transfer list: its name, size, checksum, a directory flag, a big-file
 * flag, a transfer offset and size, and two path strings. All fields start as empty, zero or
 * false, so no getter returns null unless null was set.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

public class TranFileModel implements Serializable {
    private String name = "";
    private long   size = 0;
    private boolean bigFile = false;
    private String checksum = "";
    private long   tranOffset = 0;
    /**
     * tranOffset and tranSize are kept apart from size, and nothing here checks that offset plus
     * tranSize stays within size.
     */
    private long   tranSize = 0;
    private boolean isDirectory = false;
    private String canonicalPath = "";
    private String fullPath = "";

    public String getCanonicalPath() {
        return canonicalPath;
    }

    public String getChecksum() {
        return checksum;
    }

    public String getFullPath() {
        return fullPath;
    }

    public String getName() {
        return name;
    }

    public long getSize() {
        return size;
    }

    public long getTranOffset() {
        return tranOffset;
    }

    public long getTranSize() {
        return tranSize;
    }

    public boolean isBigFile() {
        return bigFile;
    }

    public boolean isDirectory() {
        return isDirectory;
    }

    public void setBigFile(boolean bigFile) {
        this.bigFile = bigFile;
    }

    public void setCanonicalPath(String canonicalPath) {
        this.canonicalPath = canonicalPath;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    /**
     * Writes the isDirectory field directly; the parameter has a different name, so the assignment
     * needs no this prefix.
     */
    public void setDirectory(boolean directory) {
        isDirectory = directory;
    }

    public void setFullPath(String fullPath) {
        this.fullPath = fullPath;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public void setTranOffset(long tranOffset) {
        this.tranOffset = tranOffset;
    }

    public void setTranSize(long tranSize) {
        this.tranSize = tranSize;
    }


}
