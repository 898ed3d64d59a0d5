/*
 * Lays out the consume list rows. Position 0 may be the carousel row, and the other rows use
 * layout_consume_item with a title, a price line and an optional thumbnail. Carousel rows go to
 * NewsListWithCarouselAdapter.getView. General rows are built here with this class's own
 * ViewHolder, and the inherited getItem shifts positions past the carousel.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.result.NewsResult;

import java.util.ArrayList;

/**
 *
 * <li>响民声列表适配器</li>
 *
 */
public class ConsumeListAdapter extends NewsListWithCarouselAdapter
{
    /**
     * 创建{@link ConsumeListAdapter}对象<br>
     *
     * @param context       {@link Context}
     * @param data          数据
     * @param carouselData  轮播列表
     */
    public ConsumeListAdapter(Context context, ArrayList<NewsResult> data, ArrayList<NewsResult> carouselData)
    {
        super(context, data, carouselData);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        switch (getItemViewType(position))
        {
            case NewsListWithCarouselAdapter.TYPE_CAROUSEL:
                // The parent builds the carousel row once and then returns the same view
                // unchanged.
                convertView = super.getView(position, convertView, parent);
                break;
            case NewsListWithCarouselAdapter.TYPE_GENERAL:
                // getViewTypeCount is 2, so a convertView given here came from a general row and
                // carries this class's ViewHolder tag.
                if (null == convertView)
                {
                    holder = new ViewHolder();
                    convertView = mInflater.inflate(R.layout.layout_consume_item, parent, false);
                    holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
                    holder.title = (TextView) convertView.findViewById(R.id.title);
                    holder.price = (TextView) convertView.findViewById(R.id.price);
                    convertView.setTag(holder);
                }
                else
                {
                    holder = (ViewHolder) convertView.getTag();
                }

                // getItem已考虑轮播广告所占的位置
                NewsResult response = getItem(position);
                String url;

                holder.response = response;
                holder.title.setText(response.title);
                // The price line shows the item's digest text.
                holder.price.setText(response.digest);

                url = response.thumbnail;
                // A null or empty url hides the thumbnail; visibility is set on every bind because
                // the row may be recycled.
                boolean hasImage = null != url && !url.isEmpty();
                holder.thumbnail.setVisibility(!hasImage ? View.GONE : View.VISIBLE);

                if (hasImage)
                {
                    // Inherited loadImage clears the old bitmap first and then loads through
                    // Picasso.
                    loadImage(holder.thumbnail, url);
                }
                break;
        }

        return convertView;
    }

    /**
     * Separate from NewsListAdapter's ViewHolder, so rows built here are never bound by the
     * parent's general-row code.
     */
    class ViewHolder
    {
        public ImageView thumbnail;
        public TextView title;
        public TextView price;
        public NewsResult response;
    }
}
