/*
 * Drives the auto-rotating image carousel. It also implements CarouselProtocol and Runnable, so it
 * can schedule itself on the ViewPager. Each page is an ImageView that Picasso fills from the
 * item's thumbnail, and a tap opens CommentActivity for that item. start posts run after 5000 ms.
 * run moves to the next page, wrapping to the first, then calls start again, so the loop keeps
 * going until pause removes the pending callback or stop also drops the pager.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.CommentActivity;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 *
 * <li>轮播广告</li>
 *
 */
public class CarouselAdapter extends PagerAdapter implements CarouselProtocol, Runnable
{
    /**
     * Holders of destroyed pages, reused by instantiateItem instead of creating new ImageViews.
     */
    private LinkedList<ViewHolder> mRecycler;
    private ArrayList<NewsResult> mData;
    /**
     * Pager that hosts the pages and also runs the rotation callback; stop sets it to null.
     */
    private ViewPager mPager;
    private Picasso mPicasso;
    private Context mContext;

    /**
     * 创建{@link CarouselAdapter}对象<br>
     *
     * @param context {@link Context}
     * @param data 轮播数据
     * @param pager {@link ViewPager}
     */
    public CarouselAdapter(Context context, ArrayList<NewsResult> data, ViewPager pager)
    {
        mRecycler = new LinkedList<ViewHolder>();
        mData = data;
        mPager = pager;
        mPicasso = Picasso.with(context);
        mContext = context;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == ((ViewHolder) object).imageView;
    }

    @Override
    public int getItemPosition(Object object)
    {
        // POSITION_NONE makes the ViewPager treat every page as changed after notifyDataSetChanged
        // and rebuild them all.
        return POSITION_NONE;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position)
    {
        // 使用ViewHolder可避免不必要的findViewById初始化赋值
        ViewHolder holder;
        NewsResult newsResponse;
        String url;

        if (mRecycler.peek() == null)
        {
            holder = new ViewHolder();
            holder.imageView = new ImageView(container.getContext());
            // 由于图片Url可能存在为空，因此需要使用默认图片填充背景
            holder.imageView.setBackgroundResource(R.drawable.default_thumbnail);
            holder.imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            holder.imageView.setOnClickListener(holder);
        }
        else
        {
            holder = mRecycler.poll();
        }

        container.addView(holder.imageView);
        newsResponse = mData.get(position);
        holder.newsResponse = newsResponse;
        url = newsResponse.thumbnail;
        // Clears the bitmap left by the page this holder showed before, so the default background
        // shows until the new image loads.
        holder.imageView.setImageBitmap(null);
        // <警告/>该函数会从网络缓存中读取图片
        mPicasso.load("".equals(url) ? null : url).into(holder.imageView);

        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        ViewHolder holder = (ViewHolder) object;
        container.removeView(holder.imageView);
        mRecycler.offer(holder);
    }

    @Override
    public void start()
    {
        // Each call posts one more delayed run on the pager; run calls this again, which makes the
        // loop repeat.
        mPager.postDelayed(this, 5000);
    }

    @Override
    public void stop()
    {
        pause();
        // After stop, mPager is null, so run does nothing. start and pause must not be called
        // again on this instance.
        mPager = null;
    }

    @Override
    public void pause()
    {
        mPager.removeCallbacks(this);
    }

    @Override
    public void run()
    {
        if (mPager != null)
        {
            int targetItem = mPager.getCurrentItem();

            // The last page wraps to the first. With 3 items, current 2 becomes 0 and current 1
            // becomes 2.
            if (targetItem >= getCount() - 1)
            {
                targetItem = 0;
            }
            else
            {
                targetItem++;
            }

            mPager.setCurrentItem(targetItem);
            start();
        }
    }

    /**
     * Holds one page's ImageView and its news item, and opens the comment screen for that item
     * when the image is tapped.
     */
    class ViewHolder implements View.OnClickListener
    {
        public ImageView imageView;
        public NewsResult newsResponse;

        @Override
        public void onClick(View v)
        {
            mContext.startActivity(CommentActivity.getJumpIntent(mContext, newsResponse));
        }
    }
}
