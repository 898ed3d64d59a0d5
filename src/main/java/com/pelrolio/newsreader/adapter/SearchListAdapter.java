/*
 * Adds no behaviour of its own: the constructor hands the context and result list to
 * NewsListAdapter, so row changes belong there.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;

import com.pelrolio.newsreader.result.NewsResult;

import java.util.ArrayList;

/**
 * 搜索结果列表适配器，行与普通新闻列表相同
 */
public class SearchListAdapter extends NewsListAdapter
{
    public SearchListAdapter(Context context, ArrayList<NewsResult> data)
    {
        super(context, data);
    }
}
