/*
 * Serializable column holding a display name, an English name and its list of News items, which
 * starts empty.
 */
package com.pelrolio.newsreader.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Column implements Serializable {
    private static final long serialVersionUID = -5053412967314724078L;
    public String columnName;
    public String columnEnglishName;
    public List<News> newsList = new ArrayList<News>();
}
