/*
 * Keeps a file content string, a mute flag and a volume defaulting to 100, each read and written
 * directly without checks.
 */
package com.fk189.fkplayer.model;

public class MovieModel extends FkObjectModel {
    private String fileContent = "";
    /**
     * mute and volume are independent: muting leaves volume unchanged.
     */
    private boolean mute = false;
    private int volume = 100;

    public String getFileContent() {
        return fileContent;
    }

    public boolean getMute() {
        return mute;
    }

    public int getVolume() {
        return volume;
    }

    public void setFileContent(String fileContent) {
        this.fileContent = fileContent;
    }

    public void setMute(boolean mute) {
        this.mute = mute;
    }

    public void setVolume(int volume) {
        this.volume = volume;
    }
}
