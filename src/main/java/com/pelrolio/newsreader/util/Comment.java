/*
 * A page of comments: the ComentContent list, which starts empty, plus the current page number and
 * the total page count.
 */
package com.pelrolio.newsreader.util;

import java.util.ArrayList;
import java.util.List;

public class Comment implements DealDatas{

    public List<ComentContent> contents = new ArrayList<ComentContent>();
    public int currentNo;
    public int pageCount;

    @Override
    public void dealDatas(String str) {

    }

}
