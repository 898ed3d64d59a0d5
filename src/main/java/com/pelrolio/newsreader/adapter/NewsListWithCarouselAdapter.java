/*
 * Adds a carousel row at position 0 to the news list whenever the carousel data is non-empty.
 * getItem and getCount shift every other row by one. The carousel row holds a ViewPager run by
 * CarouselAdapter, a CirclePageIndicator, and a TextSwitcher that shows the current page's title.
 * Dragging the pager pauses the rotation, and going idle restarts it. notifyDataSetInvalidated
 * replaces the CarouselAdapter with one built from the current carousel data.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextSwitcher;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.result.NewsResult;
import com.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;

/**
 *
 * <li>带有轮播广告的列表适配器</li>
 *
 */
public class NewsListWithCarouselAdapter extends NewsListAdapter
{
    /**
     * 轮播布局类型，它将至于列表顶端，且保持上下文文字实时切换<br>
     *
     * @see ViewHolder#onPageSelected(int)
     */
    public static final int TYPE_CAROUSEL = 0;
    /**
     * 普通布局类型
     */
    public static final int TYPE_GENERAL = 1;

    /**
     * When this list is empty the adapter behaves exactly like NewsListAdapter, with no extra row.
     */
    private ArrayList<NewsResult> mCarouselData;
    /**
     * Controls the CarouselAdapter now attached to the pager; it is replaced whenever the pager
     * adapter is rebuilt.
     */
    private CarouselProtocol mCarouselProtocol;
    /**
     * Holder of the carousel row, kept so that notifyDataSetInvalidated can reach its pager.
     */
    private ViewHolder mHolder;

    /**
     * 创建{@link NewsListWithCarouselAdapter}对象<br>
     *
     * @param context {@link Context}
     * @param data 数据
     * @param carouselData 轮播列表
     */
    public NewsListWithCarouselAdapter(Context context, ArrayList<NewsResult> data, ArrayList<NewsResult> carouselData)
    {
        super(context, data);
        mCarouselData = carouselData;
    }

    @Override
    public int getViewTypeCount()
    {
        // Two types, so the ListView keeps carousel and general views in separate recycle pools.
        return 2;
    }

    @Override
    public int getItemViewType(int position)
    {
        return position == 0 && mCarouselData.size() != 0 ? TYPE_CAROUSEL : TYPE_GENERAL;
    }

    @Override
    public NewsResult getItem(int position)
    {
        if (mCarouselData.size() == 0)
        {
            return super.getItem(position);
        }
        else
        {
            // With carousel data, position 0 returns null and every later position p returns data
            // item p-1. For example, position 3 gives data.get(2).
            return TYPE_GENERAL == getItemViewType(position) ? super.getItem(position - 1) : null;
        }
    }

    @Override
    public int getCount()
    {
        int count = super.getCount();

        // For example, 5 news items and a non-empty carousel give 6 rows.
        if (mCarouselData.size() != 0)
        {
            // 轮播广告占用一个位置
            count++;
        }

        return count;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        switch (getItemViewType(position))
        {
            case TYPE_GENERAL:
                convertView = super.getView(position, convertView, parent);
                break;

            case TYPE_CAROUSEL:
                // The carousel row is set up only when the view is first inflated. A recycled
                // carousel view is returned as it is, because its pager adapter already holds
                // mCarouselData.
                if (convertView == null)
                {
                    convertView = mInflater.inflate(R.layout.layout_news_carousel_item, parent, false);
                    ViewHolder holder = new ViewHolder();
                    mHolder = holder;
                    holder.pager = (ViewPager) convertView.findViewById(R.id.pager);
                    holder.title = (TextSwitcher) convertView.findViewById(R.id.title);
                    holder.pagerIndicator = (CirclePageIndicator) convertView.findViewById(R.id.pagerIndicator);
                    CarouselAdapter adapter = new CarouselAdapter(mContext, mCarouselData, holder.pager);
                    mCarouselProtocol = adapter;
                    holder.pager.setAdapter(adapter);
                    holder.pagerIndicator.setViewPager(holder.pager);
                    holder.pagerIndicator.setOnPageChangeListener(holder);
                    // Shows the first item's title at once, because no page-selected event fires
                    // for the first page.
                    holder.onPageSelected(0);
                    mCarouselProtocol.start();
                    convertView.setTag(holder);
                }
                break;
        }

        return convertView;
    }

    @Override
    public void notifyDataSetInvalidated()
    {
        super.notifyDataSetInvalidated();

        if (mHolder != null)
        {
            ViewPager pager = mHolder.pager;
            CarouselAdapter adapter = new CarouselAdapter(mContext, mCarouselData, pager);

            // Stops the old adapter before it is replaced, so its pending rotation callback is
            // removed and cannot move the pager again.
            if (mCarouselProtocol != null)
            {
                mCarouselProtocol.stop();
            }

            mCarouselProtocol = adapter;
            pager.setAdapter(adapter);
            mCarouselProtocol.start();

            // The title is set only when there is a first item; mCarouselData.get(0) would throw
            // on an empty list.
            if (adapter.getCount() > 0)
            {
                mHolder.onPageSelected(0);
            }
        }
    }

    /**
     * Listens for carousel page changes on behalf of the carousel row. It pauses the rotation
     * while the user drags, restarts it once the pager is idle, and keeps the title in step with
     * the page shown.
     */
    class ViewHolder implements ViewPager.OnPageChangeListener
    {
        public ViewPager pager;
        public TextSwitcher title;
        public CirclePageIndicator pagerIndicator;

        @Override
        public void onPageScrollStateChanged(int status)
        {
            // Any state other than idle, such as dragging or settling, pauses the rotation.
            // Returning to idle schedules the next automatic page change.
            if (status == ViewPager.SCROLL_STATE_IDLE)
            {
                mCarouselProtocol.start();
            }
            else
            {
                mCarouselProtocol.pause();
            }

        }

        @Override
        public void onPageScrolled(int position, float offset, int offsetPixel)
        {
            // Do Nothing
        }

        @Override
        public void onPageSelected(int position)
        {
            // The position indexes mCarouselData directly, because pager pages and carousel items
            // match one to one.
            title.setText(mCarouselData.get(position).title);
        }
    }
}
