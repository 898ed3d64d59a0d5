/*
 * Extends the news list with a carousel list that sits beside the main items and is handed to the
 * adapter. The carousel list is created before the parent's activity setup runs, so it exists when
 * onLoadCache and onCreateAdapter fill it and pass it on. A refreshing load replaces the carousel,
 * and a load-more leaves it as it is. Load-more pages by the sortTime of the last item shown.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.os.Bundle;
import android.support.v4.content.Loader;
import android.widget.BaseAdapter;

import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.adapter.NewsListWithCarouselAdapter;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.parser.NewsListParser;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;

import java.util.ArrayList;
import java.util.List;

/**
 * 图文列表界面（包括轮播图）。图文列表界面的Fragment必须由本父类实现。
 */
public abstract class NewsListWithCarouselFragment extends NewsListFragment {

    private ArrayList<NewsResult> mCarouselData;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        if (!mIsCreated) {
            // Only allocated while mIsCreated is false, so later passes keep the same list
            // instance the adapter already references.
            mCarouselData = new ArrayList<>();
        }
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onLoadFinished(Loader<NewsListResult> loader, NewsListResult data) {
        if (data == null) {
            // The connection error toast is shown by super.
            super.onLoadFinished(loader, data);
        } else {
            // The carousel is replaced before super runs, so the parent's handling of the result
            // already sees the new carousel contents.
            if (isRefresh()) { // 分类非刷新请求不改变轮播图内容
                mCarouselData.clear();
                mCarouselData.addAll(data.carousel);
            }
            super.onLoadFinished(loader, data);
        }
    }

    public ArrayList<NewsResult> getCarouselData() {
        return mCarouselData;
    }

    @Override
    protected JsonParser<NewsListResult> onCreateParser() {
        return new NewsListParser(getActivity());
    }

    @Override
    protected BaseAdapter onCreateAdapter(ArrayList<NewsResult> data) {
        return new NewsListWithCarouselAdapter(getActivity(), data, mCarouselData);
    }

    @Override
    protected boolean onLoadMore(NewsListFetch fetch, ArrayList<NewsResult> data) {
        boolean hasMore;
        if (data.size() == 0) { // 没有数据时，停止加载更多
            hasMore = false;
        } else {
            // Paging continues from the last shown item: if that item has sortTime 1000,
            // fetch.lastTime becomes 1000 for the next request.
            fetch.lastTime = data.get(data.size() - 1).sortTime;
            hasMore = true;
        }
        return hasMore;
    }

    @Override
    protected boolean onLoadCache(NewsListFetch fetch, ArrayList<NewsResult> data) {
        boolean hasData = false;
        List<NewsResult> carousels = getDatabaseHelper().queryForNewsByCategory(fetch.category, true, 5);
        List<NewsResult> news = getDatabaseHelper().queryForNewsByCategory(fetch.category, false, 20);
        // Either list being non-empty counts as cached data. For example, no carousel rows and 3
        // news rows still returns true, so the parent attaches the footer and adapter at once.
        if ((carousels.size() != 0) || (news.size() != 0)) {
            mCarouselData.addAll(carousels);
            data.addAll(news);
            hasData = true;
        }
        return hasData;
    }
}
