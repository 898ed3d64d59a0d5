package com.pelrolio.newsreader.util;

/**
 * One picture of an ImageBucket; nothing reads its members yet.
 */
public class ImageItem {
}
