/*
 * Topic list screen built on the remote list base, with a topic fetch, parser and adapter. Its
 * fragment setup switches the home activity's action bar to opaque mode with a topic logo. The
 * cache fills only list items, with no carousel, and load-more pages by the last item's sortTime.
 * Tapping an item marks it reviewed, stores that, and opens the detail screen with the item.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.TopicListAdapter;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.fetch.TopicListFetch;
import com.pelrolio.newsreader.parser.TopicListParser;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.DetailActivity;
import com.pelrolio.newsreader.ui.activity.HomeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * 话题界面
 */
public class TopicFragment extends NewsListFragment {

    @Override
    protected NewsListFetch onCreateFetch() {
        return new TopicListFetch(getActivity(), 56);
    }

    @Override
    protected JsonParser<NewsListResult> onCreateParser() {
        return new TopicListParser(getActivity());
    }

    @Override
    protected boolean onLoadMore(NewsListFetch fetch, ArrayList<NewsResult> data) {
        boolean hasMore;
        if (data.size() == 0) { // 没有内容时，停止加载更多
            hasMore = false;
        } else {
            // The next page starts after the last shown item's sortTime; an empty list stops
            // paging.
            fetch.lastTime = data.get(data.size() - 1).sortTime;
            hasMore = true;
        }
        return hasMore;
    }

    @Override
    protected BaseAdapter onCreateAdapter(ArrayList<NewsResult> data) {
        return new TopicListAdapter(getActivity(), data);
    }

    @Override
    protected void configFragment() {
        super.configFragment();
        // The cast requires the host to be HomeActivity, otherwise a ClassCastException is thrown.
        HomeActivity activity = (HomeActivity) getActivity();
        activity.transitionOpaqueActionMode(true);
        activity.getSupportActionBar().setLogo(R.drawable.logo_topic);
    }

    @Override
    protected boolean onLoadCache(NewsListFetch fetch, ArrayList<NewsResult> data) {
        boolean hasData = false;
        List<NewsResult> news = getDatabaseHelper().queryForNewsByCategory(fetch.category, false, 20);
        // Cached rows for the fetch's category are used only when the query returns a non-empty
        // list. A null or empty result leaves data untouched and returns false, so the adapter
        // waits for the remote load.
        if ((news != null) && (news.size() != 0)) {
            data.addAll(news);
            hasData = true;
        }
        return hasData;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        NewsResult response = (NewsResult) adapterView.getItemAtPosition(position);
        // Marking and saving before opening the detail screen lets the row show as reviewed when
        // the adapter is renotified on return.
        response.isReviewed = true;
        getDatabaseHelper().updateNews(response);
        startActivity(DetailActivity.getJumpIntent(getActivity(), response));
    }
}
