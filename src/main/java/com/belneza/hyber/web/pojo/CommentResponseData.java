package com.belneza.hyber.web.pojo;

import java.util.List;

/**
 * Wraps the comments list, which is null until the response fills it.
 */
public class CommentResponseData {

    private List<Comment> comments;

    /**
     * This may return null. Unlike the other lists here, there is no empty default.
     */
    public List<Comment> getComments() {
        return comments;
    }
}
