/*
 * Holds a news item's detail values under the JSON keys in TAG. CommentActivity shows commentCount
 * as text, opens commentUrl and shares title.
 */
package com.pelrolio.newsreader.result;

public class NewsDetailResult extends Result {

    private static final long serialVersionUID = -8978565557521194957L;

    public interface TAG {
        public static final String COMMENT_COUNT = "CommentsCount";
        public static final String COMMENT_URL = "CommentsUrl";
        public static final String DIGEST = "SubHead";
        public static final String TITLE = "NewsTitle";
    }

    public String commentCount;
    public String commentUrl;
    public String digest;
    public String title;

}
