/*
 * Supplies the two fixed pages of a ViewPager, each showing one drawable from abouts_1 and the
 * drawable at the same index from abouts_2. Page holders removed by destroyItem go into a queue,
 * and instantiateItem takes from that queue before it inflates a new layout.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolio.newsreader.R;

import java.util.LinkedList;

/**
 * 关于的ViewPager适配器
 *
 * 
 */
public class AboutAdapter extends PagerAdapter
{
    /**
     * Holders of destroyed pages, waiting to be reused by the next instantiateItem.
     */
    private LinkedList<ViewHolder> mRecycler;
    private LayoutInflater mInflater;
    private TypedArray mData;
    private TypedArray mFooter;

    /**
     * 创建{@link AboutAdapter}对象<br>
     *
     * @param context {@link Context}
     */
    public AboutAdapter(Context context)
    {
        mRecycler = new LinkedList<ViewHolder>();
        mData = context.getResources().obtainTypedArray(R.array.abouts_1);
        mFooter = context.getResources().obtainTypedArray(R.array.abouts_2);
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount()
    {
        // Fixed at two, so both typed arrays need at least two entries or getDrawable fails for
        // position 1.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        // The holder is the page key, so a view matches when it is that holder's inflated root.
        return view == ((ViewHolder) object).root;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewHolder holder;

        // Reuses a queued holder when there is one; its image views are overwritten below, so the
        // old page's drawables never carry over.
        if (mRecycler.peek() == null)
        {
            holder = new ViewHolder();
            holder.root = mInflater.inflate(R.layout.layout_about_item, container, false);
            holder.image1 = (ImageView) holder.root.findViewById(R.id.image1);
            holder.image2 = (ImageView) holder.root.findViewById(R.id.image2);
        }
        else
        {
            holder = mRecycler.poll();
        }

        holder.image1.setImageDrawable(mData.getDrawable(position));
        holder.image2.setImageDrawable(mFooter.getDrawable(position));
        container.addView(holder.root);

        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.root);
        mRecycler.offer(holder);
    }

    class ViewHolder
    {
        public View root;
        public ImageView image1;
        public ImageView image2;
    }
}
