/*
 * Supplies the three fixed guide pages shown on first use, each one a drawable from the guides
 * array. It recycles page holders through a queue the same way the other pager adapters here do.
 * Only the last page shows the start button.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.pelrolio.newsreader.R;

import java.util.LinkedList;

/**
 *
 * <li>第一次使用提醒</li>
 *
 */
public class GuideAdapter extends PagerAdapter
{
    private LinkedList<ViewHolder> mRecycler;
    private TypedArray mGuides;
    private LayoutInflater mInflater;

    public GuideAdapter(Context context)
    {
        mRecycler = new LinkedList<ViewHolder>();
        mInflater = LayoutInflater.from(context);
        // Needs at least three drawables, because getCount is fixed at 3.
        mGuides = context.getResources().obtainTypedArray(R.array.guides);
    }

    @Override
    public int getCount()
    {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((ViewHolder) object).root;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position)
    {
        ViewHolder holder;

        // An empty queue means no destroyed page is waiting, so a new layout is inflated.
        if (mRecycler.peek() == null)
        {
            holder = new ViewHolder();
            holder.root = mInflater.inflate(R.layout.layout_guide_item, container, false);
            holder.image = (ImageView) holder.root.findViewById(R.id.image);
            holder.start = (ImageButton) holder.root.findViewById(R.id.start);
        }
        else
        {
            holder = mRecycler.poll();
        }

        holder.image.setImageDrawable(mGuides.getDrawable(position));
        // With 3 pages, only position 2 shows start. Visibility is set on every call because a
        // recycled holder may come from the last page. INVISIBLE still keeps the button's layout
        // space on the other pages.
        holder.start.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.INVISIBLE);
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
        public ImageView image;
        public ImageButton start;
    }
}
