/*
 * Holds one tutorial flag per screen as a string, each starting as n. A setter replaces its flag
 * with whatever string the caller passes, and the getters return it unchanged.
 */
package com.belneza.hyber.utilities.modalclasses;

public class TutorialScreenStatus {

    /**
     * The five flags are independent of each other: setting one screen's flag leaves the other
     * four at n.
     */
    private String cameraActivity = "n", pickPreviewActivity = "n", createNewAlbumSend = "n", createNewAlbumTime = "n", profile = "n";

    public String getCameraActivity() {
        return cameraActivity;
    }

    public void setCameraActivity(String cameraActivity) {
        this.cameraActivity = cameraActivity;
    }

    public String getPickPreviewActivity() {
        return pickPreviewActivity;
    }

    public void setPickPreviewActivity(String pickPreviewActivity) {
        this.pickPreviewActivity = pickPreviewActivity;
    }

    public String getProfile() {
        return profile;
    }

    public void setProfile(String profile) {
        this.profile = profile;
    }

    public String getCreateNewAlbumSend() {
        return createNewAlbumSend;
    }

    public void setCreateNewAlbumSend(String createNewAlbumSend) {
        this.createNewAlbumSend = createNewAlbumSend;
    }

    public String getCreateNewAlbumTime() {
        return createNewAlbumTime;
    }

    public void setCreateNewAlbumTime(String createNewAlbumTime) {
        this.createNewAlbumTime = createNewAlbumTime;
    }
}
