/*
 * Describes one transfer as a serializable list of files, together with a format version, a
 * transfer type, an id, a total byte count and a checksum string.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;
import java.util.List;

public class TranFileListModel implements Serializable {
    /**
     * version starts at 1 and the other scalars start at 0 or an empty string. files has no
     * initializer, however, so getFiles returns null until setFiles is called.
     */
    private int    version = 1;
    private int    tranType = 0;
    private String tranId = "";
    private long   tranBytes = 0;
    private String checksum = "";
    private List<TranFileModel> files;

    public String getChecksum() {
        return checksum;
    }

    public List<TranFileModel> getFiles() {
        return files;
    }

    public long getTranBytes() {
        return tranBytes;
    }

    public String getTranId() {
        return tranId;
    }

    public int getTranType() {
        return tranType;
    }

    public int getVersion() {
        return version;
    }

    public void setChecksum(String checksum) {
        this.checksum = checksum;
    }

    public void setFiles(List<TranFileModel> files) {
        this.files = files;
    }

    public void setTranBytes(long tranBytes) {
        this.tranBytes = tranBytes;
    }

    public void setTranId(String tranId) {
        this.tranId = tranId;
    }

    public void setTranType(int tranType) {
        this.tranType = tranType;
    }

    public void setVersion(int version) {
        this.version = version;
    }



}
