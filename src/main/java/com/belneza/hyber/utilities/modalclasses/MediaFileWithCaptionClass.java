/*
 * Pairs a picked media file with its caption and a thumbnail file. caption defaults to an empty
 * string and videoThumb to an empty-path File, while filePath stays null until it is set.
 */
package com.belneza.hyber.utilities.modalclasses;

import java.io.File;

public class MediaFileWithCaptionClass {

    private String caption = "";

    private File filePath;

    private File videoThumb = new File("");

    public String getCaption() {
        return caption;
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    public File getFilePath() {
        return filePath;
    }

    public void setFilePath(File filePath) {
        this.filePath = filePath;
    }

    public File getVideoThumb() {
        return videoThumb;
    }

    public void setVideoThumb(File videoThumb) {
        this.videoThumb = videoThumb;
    }
}
