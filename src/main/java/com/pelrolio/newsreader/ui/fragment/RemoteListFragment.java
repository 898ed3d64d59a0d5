/*
 * Base for list screens that load pages remotely through a loader and show a load-more footer. On
 * first activity setup it gets the database helper and builds the fetch from the subclass. It then
 * lets the subclass fill the list from cache, attaching the footer and adapter if rows were found,
 * and starts a refresh. Refresh and load-more share the same fetch object and one loader id, the
 * fragment's hashCode, and load-more first lets the subclass move the fetch to the next page. Each
 * finished load destroys the loader, ends pull-to-refresh and the loading state, and attaches the
 * adapter if none is attached yet.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.aretha.net.loader.util.Fetch;
import com.aretha.net.parser.JsonParser;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.database.DatabaseHelper;
import com.pelrolio.newsreader.result.Result;

import java.util.ArrayList;

/**
 * 远程拉取数据的界面。父类实现了数据拉取操作和加载更多等基本功能。
 */
public abstract class RemoteListFragment<F extends Fetch, Data, Response extends Result> extends ListFragment<Data>
        implements View.OnClickListener, LoaderManager.LoaderCallbacks<Response> {

    private View mLoadMore;
    private TextView mLoadMoreLabel;
    private ProgressBar mProgress, mLoading;
    private boolean mIsLoading;
    private F mFetch;
    private DatabaseHelper mDatabaseHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The footer is inflated once and kept across view recreation, so the same footer view and
        // listener stay in use for the fragment's lifetime.
        if (mLoadMore == null) {
            mLoadMore = inflater.inflate(R.layout.layout_load_more, null);
            mLoadMoreLabel = (TextView) mLoadMore.findViewById(R.id.loadMore);
            mLoading = (ProgressBar) mLoadMore.findViewById(R.id.progress);
            mLoadMore.setOnClickListener(this);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mProgress = (ProgressBar) view.findViewById(R.id.progress);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (!mIsCreated) {
            Activity activity = getActivity();
            mDatabaseHelper = DatabaseHelper.getInstance(activity);
            mFetch = onCreateFetch();
            /**
             * 读取本地数据
             */
            ListView listView = getListView();
            // The footer is added before setAdapter, which older ListView versions require.
            if (onLoadCache(mFetch, getData())) {
                listView.addFooterView(mLoadMore);
                listView.setAdapter(getAdapter());
            }
            /**
             * 刷新界面
             */
            onRefreshStarted(null);
        }
    }

    @Override
    public void onRefreshStarted(View view) {
        super.onRefreshStarted(view);
        setLoading(true);
        // restartLoader drops any running load under this id, so a refresh always issues a fresh
        // request with the current fetch state.
        getLoaderManager().restartLoader(hashCode(), null, this);
    }

    @Override
    public Loader<Response> onCreateLoader(int id, Bundle args) {
        return new RemoteAsyncTaskLoader<>(getActivity(), mFetch, onCreateParser());
    }

    @Override
    public void onLoadFinished(Loader<Response> loader, Response data) {
        // The loader is destroyed at once so its result is not delivered again later; the next
        // request creates a new one through restartLoader.
        getLoaderManager().destroyLoader(hashCode());

        getPullToRefreshLayout().setRefreshComplete();
        setLoading(false);
        if (data == null) {
            Toast.makeText(getActivity(), R.string.notification_connection_error,
                    Toast.LENGTH_LONG).show();
        } else {
            ListView listView = getListView();
            BaseAdapter adapter = getAdapter();
            // Attaches only once. When the cache was empty, onActivityCreated set no adapter, so
            // the first successful load does it here.
            if (listView.getAdapter() == null) {
                listView.addFooterView(mLoadMore);
                listView.setAdapter(adapter);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Response> loader) {}

    @Override
    public void onStart() {
        super.onStart();
        BaseAdapter adapter = getAdapter();
        // Renotifies on start so changes made to the data while the screen was stopped are
        // redrawn.
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    protected boolean isLoading() {
        return mIsLoading;
    }

    protected void setLoading(boolean isLoading) {
        mIsLoading = isLoading;
        mLoadMore.setEnabled(!isLoading);
        // The full-screen progress shows only while loading an empty list; once items exist, only
        // the footer spinner shows. This reads mProgress, so it must not run before onViewCreated.
        mProgress.setVisibility(isLoading && (getAdapter().getCount() == 0) ? View.VISIBLE : View.INVISIBLE);
        mLoadMoreLabel.setText(isLoading ? R.string.label_loading : R.string.label_load_more);
        mLoading.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // onLoadMore returns false to stop paging, as on an empty list. Otherwise it has already
        // advanced the fetch, and a non-refresh load runs.
        if (onLoadMore(mFetch, getData())) {
            setLoading(true);
            // Marks this load as a page append; NewsListWithCarouselFragment checks isRefresh to
            // leave its carousel alone.
            setRefresh(false);
            getLoaderManager().restartLoader(hashCode(), null, this);
        }
    }

    protected DatabaseHelper getDatabaseHelper() {
        return mDatabaseHelper;
    }

    protected F getFetch() {
        return mFetch;
    }

    protected abstract F onCreateFetch();

    protected abstract JsonParser<Response> onCreateParser();

    /**
     * Returns false when there is nothing more to load; otherwise it must update the fetch to
     * request the next page.
     */
    protected abstract boolean onLoadMore(F fetch, ArrayList<Data> data);

    /**
     * Fills data from local storage and returns true if anything was added, which decides whether
     * the adapter is attached before the first remote load.
     */
    protected abstract boolean onLoadCache(F fetch, ArrayList<Data> data);
}
