/*
 * Describes one file in a timed-program download: a type code, a download status, the file size
 * and a separately kept check size, and a name relative to a directory. The three constants are
 * the values fileType is meant to hold, but setFileType accepts any int.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/**
 * 定时节目播放文件模型
 */
public class PlayFileModel implements Serializable{

    public static final int FileTypePicture = 0;// 文件类型-图片
    public static final int FileTypeMovie = 1;// 文件类型-视频
    public static final int FileTypeJson = 2;// 文件类型-节目包

    private int fileType;// 文件类型,0-图片,1-视频,2-节目包
    private int fileStatus;// 文件下载的状态
    private long fileSize;// 文件大小
    /**
     * Kept apart from fileSize; nothing in this class compares the two values.
     */
    private long checkFileSize;// 校验文件的大小
    private String fileName;// 文件名(相对路径的文件名,携带目录)

    public long getCheckFileSize() {
        return checkFileSize;
    }

    public String getFileName() {
        return fileName;
    }

    public long getFileSize() {
        return fileSize;
    }

    public int getFileStatus() {
        return fileStatus;
    }

    public int getFileType() {
        return fileType;
    }

    public void setCheckFileSize(long checkFileSize) {
        this.checkFileSize = checkFileSize;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public void setFileStatus(int fileStatus) {
        this.fileStatus = fileStatus;
    }

    public void setFileType(int fileType) {
        this.fileType = fileType;
    }
}
