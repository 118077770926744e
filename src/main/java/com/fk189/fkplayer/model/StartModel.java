/*
 * Serializable bean holding an int play value and four strings (a USB device and three version
 * strings), each read and written through one plain getter and setter.
 */
package com.fk189.fkplayer.model;

import java.io.Serializable;

public class StartModel implements Serializable {
    /**
     * All strings start empty rather than null and play starts at 0, so the getters return
     * non-null values until a setter stores null.
     */
    private int play = 0;
    private String usbDevice = "";
    private String serviceVersion = "";
    private String playVersion = "";
    private String resourceVersion = "";

    public int getPlay() {
        return play;
    }

    public String getPlayVersion() {
        return playVersion;
    }

    public String getResourceVersion() {
        return resourceVersion;
    }

    public String getServiceVersion() {
        return serviceVersion;
    }

    public String getUsbDevice() {
        return usbDevice;
    }

    public void setPlay(int play) {
        this.play = play;
    }

    public void setPlayVersion(String playVersion) {
        this.playVersion = playVersion;
    }

    public void setResourceVersion(String resourceVersion) {
        this.resourceVersion = resourceVersion;
    }

    public void setServiceVersion(String serviceVersion) {
        this.serviceVersion = serviceVersion;
    }

    public void setUsbDevice(String usbDevice) {
        this.usbDevice = usbDevice;
    }
}
