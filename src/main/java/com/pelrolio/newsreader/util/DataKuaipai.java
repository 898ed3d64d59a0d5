/*
 * Groups ContentKuaipai items under a column name; the list starts empty.
 */
package com.pelrolio.newsreader.util;

import java.util.ArrayList;
import java.util.List;

public class DataKuaipai {
    public String columnName;
    public List<ContentKuaipai> content = new ArrayList<ContentKuaipai>();
}
