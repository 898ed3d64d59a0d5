/*
 * Base for pull-to-refresh list screens. It inflates one root holding a PullToRefreshLayout and a
 * ListView, keeps the list data and an adapter made by the subclass, and records whether the next
 * result should replace the list. The root, data and adapter are kept when the view is destroyed,
 * so a returning fragment shows the same rows. configFragment wires the pull gesture before
 * onActivityCreated builds the data and adapter on first creation.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.widget.PullToRefreshHeaderTransformer;

import java.util.ArrayList;

import uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat.PullToRefreshLayout;
import uk.co.senab.actionbarpulltorefresh.library.ActionBarPullToRefresh;
import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;

public abstract class ListFragment<Data> extends BaseFragment implements OnRefreshListener,AdapterView.OnItemClickListener
{

	private View mRoot;
	private PullToRefreshLayout mActionBarPullToRefreshLayout;
	private ListView mListView;
	
	private ArrayList<Data> mData;

	private BaseAdapter mAdapter;
	
	
	/**
	 * Set when a pull starts; subclasses read it to replace the list rather than append, then
	 * clear it.
	 */
	private boolean mIsRefresh;
	
	
	protected View mLoadMore;
	
	public ListFragment(){
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState)
	{
		// Inflated once and reused. Later calls return the same root, which onDestroyView has
		// already removed from its old parent.
		if(mRoot == null){
			mRoot = inflater.inflate(R.layout.fragment_list, container, false);
			mActionBarPullToRefreshLayout = (PullToRefreshLayout) mRoot
					.findViewById(R.id.pull);
			
			mListView = (ListView) mRoot.findViewById(R.id.list);
			mListView.setOnItemClickListener(this);
		}
		
		return mRoot;
	}

	protected ListView getListView(){
		return mListView;
	}
	
	protected BaseAdapter getAdapter(){
		return mAdapter;
	}
	
	protected ArrayList<Data> getData(){
		return mData;
	}
	
	protected PullToRefreshLayout getPullToRefreshLayout(){
		return mActionBarPullToRefreshLayout;
	}
	
	protected boolean isRefresh(){
		return mIsRefresh;
	}
	
	protected void setRefresh(boolean isRefresh){
		mIsRefresh = isRefresh;
	}
	
	@Override
	public void onRefreshStarted(View view)
	{
		// Here it only records that a pull has started.
		mIsRefresh = true;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		// mIsCreated is set only by onStart, so data and adapter are made once. After a view
		// rebuild, the old ones and their rows are kept.
		if(!mIsCreated){
			mData = new ArrayList<Data>();
			// The adapter gets the same list object, so changes to mData show after
			// notifyDataSetChanged.
			mAdapter = onCreateAdapter(mData);
		}
	}
	
	protected abstract BaseAdapter onCreateAdapter(ArrayList<Data> sourceData);
	@Override
	protected void configFragment()
	{
		Activity activity = getActivity();
		// This runs from BaseFragment.onActivityCreated, after onCreateView has set
		// mActionBarPullToRefreshLayout. The list is the only pullable child, and refresh events
		// come back to onRefreshStarted.
		ActionBarPullToRefresh.from(activity)
				.theseChildrenArePullable(R.id.list).listener(this)
				.options(Options.create().headerLayout(R.layout.layout_pull_to_refresh_header).headerTransformer(new PullToRefreshHeaderTransformer()).build())
				.setup(mActionBarPullToRefreshLayout);
	}
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The root view is reused, so detach it from its old container
		((ViewGroup) mRoot.getParent()).removeView(mRoot);
	}
	
}
