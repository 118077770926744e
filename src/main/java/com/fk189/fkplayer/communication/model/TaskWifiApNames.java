/*
 * Serializable holder of one reply string. The field has no setter, so only deserialization fills
 * it.
 */
package com.fk189.fkplayer.communication.model;

import java.io.Serializable;

/**
 * Reply slot of task 9000: the names of the Wi-Fi access points the card sees, as one string.
 */
public class TaskWifiApNames implements Serializable {
    private String names;

    public String getNames() {
        return names;
    }
}
