/*
 * Pairs a string-keyed map of values, which starts empty, with an int type.
 */
package com.pelrolio.newsreader.util;

import java.util.HashMap;
import java.util.Map;

public class NewsMap {
    public Map<String,Object> item = new HashMap<String,Object>();
    public int type;
}
