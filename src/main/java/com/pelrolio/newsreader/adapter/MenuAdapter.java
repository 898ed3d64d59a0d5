/*
 * Builds a menu list from three parallel resource arrays: icons, titles and ids. Each row is one
 * TextView with the title as text and the icon drawn on its left.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.pelrolio.newsreader.R;

/**
 * 简单的菜单适配器
 *
 * 
 */
public class MenuAdapter extends BaseAdapter
{
	private LayoutInflater mInflater;
	private TypedArray mIcons;
	/**
	 * Row ids come from resource ids in this array, not from positions.
	 */
	private TypedArray mIds;
	private String[] mTitles;

	/**
	 * 创建{@link MenuAdapter}对象<br>
	 *
	 * @param context {@link Context}
	 * @param icons 图标图片资源数组
	 * @param titles 标题字符串资源数组
	 * @param ids ID数组
	 */
	public MenuAdapter(Context context, int icons, int titles, int ids)
	{
		Resources resources = context.getResources();
		mInflater = LayoutInflater.from(context);
		mIcons = resources.obtainTypedArray(icons);
		mTitles = resources.getStringArray(titles);
		mIds = resources.obtainTypedArray(ids);
	}

	@Override
	public int getCount()
	{
		return mTitles.length;
	}

	@Override
	public boolean hasStableIds()
	{
		// Stable ids are reported because each id comes from the ids array at the same index.
		return true;
	}

	@Override
	public String getItem(int position)
	{
		return mTitles[position];
	}

	@Override
	public long getItemId(int position)
	{
		// Returns the resource id at this index, or 0 when that entry holds no resource.
		return mIds.getResourceId(position, 0);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		TextView textView;

		if (convertView == null)
		{
			// The layout's root must be a TextView, because both branches cast the row view to
			// one.
			convertView = mInflater.inflate(R.layout.layout_menu_item, parent, false);
			textView = (TextView) convertView;
		}
		else
		{
			textView = (TextView) convertView;
		}
		
		textView.setText(getItem(position));
		// The icon is the left compound drawable at its intrinsic size; top, right and bottom are
		// cleared.
		textView.setCompoundDrawablesWithIntrinsicBounds(mIcons.getDrawable(position), null, null, null);

		return convertView;
	}
}
