/*
 * Pairs a display name with a path and reports the file's current size from disk, while preCreate
 * and checkFileSize are only stored and returned here.
 */
package com.fk189.fkplayer.communication.model;

import java.io.File;

public class FkFile {
    private String name;// 文件名
    private String pathName; // 文件路径名
    private boolean preCreate;
    private long checkFileSize;

    /**
     * The name is taken as given and is not checked against pathName.
     */
    public FkFile(String name, String pathName) {
        this.preCreate = false;
        this.checkFileSize = 0L;

        this.name = name;
        this.pathName = pathName;
    }

    public FkFile(String pathName)
    {
        this.preCreate = false;
        this.checkFileSize = 0L;

        this.pathName = pathName;
        // The name is the last path component, so a/b/c.txt gives c.txt.
        this.name = new File(pathName).getName();
    }

    public long getCheckFileSize() {
        return checkFileSize;
    }

    public String getName() {
        return name;
    }

    public String getPathName() {
        return pathName;
    }

    public boolean isPreCreate() {
        return preCreate;
    }

    /**
     * The size is read from disk on every call, and both a missing file (where File.length gives
     * 0) and an exception yield 0.
     */
    public long length()
    {
        long len = 0L;

        try
        {
            File f = new File(pathName);
            len = f.length();
        }
        catch (Exception ex)
        {
            len = 0L;
        }

        return len;
    }

    public void setCheckFileSize(long checkFileSize) {
        this.checkFileSize = checkFileSize;
    }

    public void setPreCreate(boolean preCreate) {
        this.preCreate = preCreate;
    }
}
