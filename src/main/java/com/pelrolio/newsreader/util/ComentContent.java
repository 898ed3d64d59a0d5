/*
 * Holds one comment entry: author id and name, text, numeric time, article id, level, source and
 * reply fields.
 */
package com.pelrolio.newsreader.util;

public class ComentContent implements DealDatas{

    public int userId;
    public String userName;
    public String content;
    public long time;
    public String articleId;
    public String level;
    public String from;
    public String reply;

    @Override
    public void dealDatas(String str) {

    }
}
