package com.pelrolio.newsreader.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One news item of a list; Column keeps a list of these, so it is Serializable too.
 */
public class News implements Serializable {
    private static final long serialVersionUID = -5053412967314724079L;
    public int newsId;
    public String title;
    public String summary;
    /**
     * Epoch milliseconds.
     */
    public long time;
    public int comments;
    public int clicks;
    public List<String> picUrls = new ArrayList<String>();

    public String getTitle() {
        return title;
    }

    public String getPicUrl(int i) {
        return picUrls.get(i);
    }

    public int getPicNum() {
        return picUrls.size();
    }
}
