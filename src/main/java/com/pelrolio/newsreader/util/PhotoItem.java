/*
 * Serializable column of photo entries: display name, English name and a PhotoContent list that
 * starts empty.
 */
package com.pelrolio.newsreader.util;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PhotoItem implements Serializable {

    private static final long serialVersionUID = -5053412967214724078L;

    public String columnName;
    public String columnEnglishName;
    public List<PhotoContent> contents = new ArrayList<PhotoContent>();
}
