/*
 * Base class for the list adapters. It holds the inflater, the Picasso instance and the context
 * that subclasses use to build and fill rows, and leaves the count, item and view methods to them.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import com.squareup.picasso.Picasso;

/**
 * 普通列表适配器
 *
 * 
 */
public abstract class ListAdapter extends BaseAdapter
{
    protected LayoutInflater mInflater;
    protected Picasso mPicasso;
    protected Context mContext;

    public ListAdapter(Context context)
    {
        mPicasso = Picasso.with(context);
        mInflater = LayoutInflater.from(context);
        mContext = context;
    }
}
