/*
 * Lists search results for a keyword using the remote list machinery. The keyword travels in the
 * fragment arguments from getJumpFragment to onCreateFetch, and setKeywords changes both the live
 * fetch and those arguments before refreshing. There is no cache, so the first screen waits for
 * the remote load. Load-more pages by the last item's sortTime, and tapping a result marks it
 * reviewed in the database and opens its link in a web view.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.adapter.SearchListAdapter;
import com.pelrolio.newsreader.fetch.NewsListFetch;
import com.pelrolio.newsreader.fetch.SearchFetch;
import com.pelrolio.newsreader.parser.NewsListParser;
import com.pelrolio.newsreader.result.NewsListResult;
import com.pelrolio.newsreader.result.NewsResult;
import com.pelrolio.newsreader.ui.activity.WebViewActivity;

import java.util.ArrayList;

/**
 * 搜索列表界面
 */
public class SearchFragment extends NewsListFragment {

    private static final String EXTRA_KEYWORDS = "Keywords"; // 关键字

    public static Fragment getJumpFragment(Context context, String keywords) {
        // Using instantiate plus setArguments lets the system rebuild this fragment with the same
        // keyword after recreation.
        Fragment fragment = Fragment.instantiate(context, SearchFragment.class.getName());
        Bundle arguments = new Bundle();
        arguments.putString(EXTRA_KEYWORDS, keywords);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 去除列表两边留白
        getListView().setPadding(0, 0, 0, 0);
    }

    @Override
    protected NewsListFetch onCreateFetch() {
        // Relies on the arguments set by getJumpFragment; a fragment created without arguments
        // gets null from getArguments here.
        return new SearchFetch(getActivity(), getArguments().getString(EXTRA_KEYWORDS));
    }

    @Override
    protected JsonParser<NewsListResult> onCreateParser() {
        return new NewsListParser(getActivity());
    }

    @Override
    protected boolean onLoadMore(NewsListFetch fetch, ArrayList<NewsResult> data) {
        boolean hasMore;
        if (data.size() == 0) { // 没有内容时，停止加载更多
            hasMore = false;
        } else {
            // With results present, the next request starts from the last shown result's sortTime,
            // for example 1000.
            fetch.lastTime = data.get(data.size() - 1).sortTime;
            hasMore = true;
        }
        return hasMore;
    }

    @Override
    protected boolean onLoadCache(NewsListFetch fetch, ArrayList<NewsResult> data) {
        return false; // 搜索列表界面初始没有缓存数据
    }

    @Override
    protected BaseAdapter onCreateAdapter(ArrayList<NewsResult> data) {
        return new SearchListAdapter(getActivity(), data);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        NewsResult response = (NewsResult) adapterView.getItemAtPosition(position);
        // The reviewed flag is set on the listed object and saved before leaving, so the row shows
        // it when onStart renotifies the adapter.
        response.isReviewed = true;
        getDatabaseHelper().updateNews(response);
        startActivity(WebViewActivity.getJumpIntent(getActivity(), response.link));
    }

    /**
     * Needs onActivityCreated to have run so the fetch exists. Changes the current fetch and the
     * arguments (read again when the fragment is recreated) in place and then reloads from the start.
     */
    public void setKeywords(String keywords) {
        ((SearchFetch) getFetch()).keywords = keywords;
        getArguments().putString(EXTRA_KEYWORDS, keywords);
        onRefreshStarted(null);
    }
}
