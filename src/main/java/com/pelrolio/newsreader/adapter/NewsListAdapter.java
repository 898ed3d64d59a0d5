/*
 * Shows a plain news list from a list of NewsResult items: each row has a title, a digest and an
 * optional thumbnail. Titles of reviewed items are grayed. Subclasses reuse loadImage, and any
 * override of getItem changes which item this getView binds.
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
 * 普通新闻列表适配器
 *
 * 
 */
public class NewsListAdapter extends ListAdapter
{
    /**
     * Backing list; it is held as given and not copied.
     */
    private ArrayList<NewsResult> mData;

    /**
     * 创建{@link NewsListAdapter}对象<br>
     *
     * @param context   {@link Context}
     * @param data      数据
     */
    public NewsListAdapter(Context context, ArrayList<NewsResult> data)
    {
        super(context);
        mData = data;
    }

    @Override
    public int getCount()
    {
        return mData.size();
    }

    @Override
    public NewsResult getItem(int position)
    {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder;

        if (null == convertView)
        {
            convertView = mInflater.inflate(R.layout.layout_news_item, parent, false);
            holder = new ViewHolder();
            holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.digest = (TextView) convertView.findViewById(R.id.digest);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Goes through getItem, so a subclass that shifts positions, such as the carousel adapter,
        // binds the right item.
        NewsResult newsResponse = getItem(position);
        String url;

        holder.newsResponse = newsResponse;
        holder.title.setText(newsResponse.title);
        // 已读新闻标题显示为灰色，未读为黑色
        holder.title.setTextColor(newsResponse.isReviewed ? 0xFFBEBEBE : 0xFF000000);
        holder.digest.setText(newsResponse.digest);

        url = newsResponse.thumbnail;
        // A null or empty url hides the thumbnail. Visibility is reset on every bind because rows
        // are recycled.
        boolean hasImage = null != url && !url.isEmpty();
        holder.thumbnail.setVisibility(!hasImage ? View.GONE : View.VISIBLE);

        if (hasImage)
        {
            // Reached only with a non-null, non-empty url.
            loadImage(holder.thumbnail, url);
        }

        return convertView;
    }

    /**
     * Clears the image before each load, so a recycled row does not keep showing the previous
     * row's picture while Picasso fetches the new one.
     */
    protected void loadImage(ImageView imageView, String url)
    {
        imageView.setImageBitmap(null);
        // <警告/>该函数会从网络缓存中读取图片
        mPicasso.load(url).into(imageView);
    }

    /**
     * Views of one row plus the item it currently shows, kept as the row view's tag.
     */
    class ViewHolder
    {
        public ImageView thumbnail;
        public TextView title;
        public TextView digest;
        public NewsResult newsResponse;
    }
}
