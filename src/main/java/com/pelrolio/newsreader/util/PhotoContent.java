/*
 * Serializable photo news entry with an id, title, picture URLs, summary, time, comment and click
 * counts and an index id.
 */
package com.pelrolio.newsreader.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoContent implements Serializable {

    private static final long serialVersionUID = -5053412967314724078L;
    public int newsId;
    public String titles = null;
    public List<String> picUrls = new ArrayList<String>();
    public String summary = null;
    /**
     * A boxed Long, so time stays null until set, while the int counters default to zero.
     */
    public Long time;
    public int comments;
    public int clicks;
    public int indexId;

}
