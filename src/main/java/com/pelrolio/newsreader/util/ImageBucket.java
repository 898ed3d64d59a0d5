/*
 * Named group of ImageItem entries; count starts at zero and the list is null until assigned.
 */
package com.pelrolio.newsreader.util;

import java.util.List;

public class ImageBucket {
    public int count = 0;
    public String bucketName;
    public List<ImageItem> imageList;
}
