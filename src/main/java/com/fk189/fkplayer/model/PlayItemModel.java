/*
 * Setter-only playlist entry; Gson reads the fields directly when writing the JSON.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

/**
 * One entry of playlist.json. Gson writes the field names as they stand: type, name, programId.
 */
public class PlayItemModel implements Serializable {
    private int type;
    private String name;
    private String programId;

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setProgramId(String programId) {
        this.programId = programId;
    }
}
