/*
 * Paged News result: current page number, page count and the item list.
 */
package com.pelrolio.newsreader.util;

import java.util.ArrayList;
import java.util.List;

public class DataOrigin {
    public int currentNo;
    public int pageCount;
    public List<News> content = new ArrayList<News>();
}
