/*
 * One item with a picture URL, a news id, a title and summary text.
 */
package com.pelrolio.newsreader.util;

public class ContentKuaipai {
    public String picUrl;
    public int newsId;
    public String title;
    public String summary;
}
