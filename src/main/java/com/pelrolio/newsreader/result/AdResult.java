/*
 * Carries an advertisement image's id and URL on top of the common status and message, with TAG
 * naming the JSON key for each.
 */
package com.pelrolio.newsreader.result;

public class AdResult extends Result {

    public long imageId;
    public String imageUrl;

    private static final long serialVersionUID = 2138479000611925521L;

    public interface TAG {
        public static final String IMAGE_ID = "ImageId";
        public static final String IMAGE_URL = "ImageUrl";
    }

}
