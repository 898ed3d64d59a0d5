/*
 * Groups news items into the regular list and the carousel, whose JSON keys are "Normal" and
 * "Hot".
 */
package com.pelrolio.newsreader.result;

import java.util.ArrayList;

public class NewsListResult extends Result {

    private static final long serialVersionUID = -6317682354892883800L;

    public interface TAG {
        public static final String NEWS = "Normal";
        public static final String CAROUSEL = "Hot";
    }

    /**
     * Both lists start empty rather than null, so callers can add to or iterate them without a
     * null check.
     */
    public ArrayList<NewsResult> news = new ArrayList<NewsResult>();

    public ArrayList<NewsResult> carousel = new ArrayList<NewsResult>();

    @Override
    public String toString() {
        return "NewsListResponse [news=" + news + ", carousel=" + carousel + ", toString()=" + super.toString()
                + "]";
    }
}
