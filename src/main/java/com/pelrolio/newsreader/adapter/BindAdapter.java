/*
 * Lists the social accounts from account_names, and each row shows whether that account is bound.
 * Each row's ViewHolder is the click listener and also the listener for every SDK call. A click on
 * an unbound row starts OAuth. When OAuth returns a uid, the holder asks for the platform info,
 * and the reply marks the row bound with the screen name. A click on a bound row deletes the
 * OAuth; a status-200 reply marks it unbound. The selected state of the bind button records
 * whether the row is bound.
 */
package com.pelrolio.newsreader.adapter;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelrolio.newsreader.R;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.util.Map;

/**
 *
 * <li>账号绑定列表适配器</li>
 *
 */
public class BindAdapter extends BaseAdapter
{
    private UMSocialService mController;
    /**
     * Indexed by row position alongside mData, so both resource arrays must list the accounts in
     * the same order.
     */
    private TypedArray mIcons;
    private LayoutInflater mInflater;
    /**
     * Display names from account_names; their length is the row count.
     */
    private String[] mData;
    private Context mContext;

    /**
     * 创建{@link BindAdapter}对象<br>
     *
     * @param context {@link Context}
     * @param controller {@link UMSocialService}
     */
    public BindAdapter(Context context, UMSocialService controller)
    {
        mContext = context;
        mInflater = LayoutInflater.from(context);
        mData = context.getResources().getStringArray(R.array.account_names);
        mIcons = context.getResources().obtainTypedArray(R.array.account_icons);
        mController = controller;
    }

    @Override
    public int getCount()
    {
        return mData.length;
    }

    @Override
    public String getItem(int position)
    {
        return mData[position];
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
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.layout_bind_item, parent, false);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.progress = (ProgressBar) convertView.findViewById(R.id.progress);
            holder.bind = (ImageButton) convertView.findViewById(R.id.bind);
            holder.bind.setOnClickListener(holder);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // The holder's click and callback code chooses its platform by this position, so it must
        // be updated on every bind, recycled rows included.
        holder.position = position;
        holder.icon.setImageDrawable(mIcons.getDrawable(position));
        holder.name.setText(getItem(position));

        // 获取当前用户账号信息
        switch (position)
        {
            case 0:
                mController.getPlatformInfo(mContext, SHARE_MEDIA.SINA, holder);
                break;

            case 1:
                mController.getPlatformInfo(mContext, SHARE_MEDIA.TENCENT, holder);
                break;
        }

        return convertView;
    }

    /**
     * One object per row view that acts as the click listener and the listener for the SDK's auth,
     * data and client callbacks. Every completion callback first shows the bind button and hides
     * the progress bar again.
     */
    class ViewHolder implements View.OnClickListener, SocializeListeners.UMAuthListener
            , SocializeListeners.UMDataListener, SocializeListeners.SocializeClientListener
    {
        public ImageButton bind;
        public ImageView icon;
        public TextView name;
        public TextView username;
        public ProgressBar progress;
        /**
         * Row position from the last getView, which selects SINA or TENCENT in the switches below.
         */
        public int position;

        @Override
        public void onClick(View v)
        {
            // Swaps the button for the progress bar until a callback brings the button back.
            progress.setVisibility(View.VISIBLE);
            bind.setVisibility(View.GONE);

            switch (position)
            {
                case 0:
                    // An unselected button means the account is unbound, so the click starts
                    // OAuth; a selected one means bound, so the click deletes the OAuth.
                    if (!bind.isSelected())
                    {
                        mController.doOauthVerify(mContext, SHARE_MEDIA.SINA, this);
                    }
                    else
                    {
                        mController.deleteOauth(mContext, SHARE_MEDIA.SINA, this);
                    }
                    break;

                case 1:
                    if (!bind.isSelected())
                    {
                        mController.doOauthVerify(mContext, SHARE_MEDIA.TENCENT, this);
                    }
                    else
                    {
                        mController.deleteOauth(mContext, SHARE_MEDIA.TENCENT, this);
                    }
                    break;
            }
        }

        @Override
        public void onStart()
        {
            // Do Nothing
        }

        @Override
        public void onCancel(SHARE_MEDIA platform)
        {
            bind.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onComplete(Bundle value, SHARE_MEDIA platform)
        {
            bind.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            // The platform info is requested only when the bundle has a non-empty uid. A null
            // bundle or an empty uid leaves the row as it was, with the button showing again.
            if (null != value && !TextUtils.isEmpty(value.getString("uid")))
            {
                // Shows the progress bar again while the platform info request is in flight.
                bind.setVisibility(View.GONE);
                progress.setVisibility(View.VISIBLE);

                switch (position)
                {
                    case 0:
                        mController.getPlatformInfo(mContext, SHARE_MEDIA.SINA, this);
                        break;

                    case 1:
                        mController.getPlatformInfo(mContext, SHARE_MEDIA.TENCENT, this);
                        break;
                }
            }
        }

        @Override
        public void onError(SocializeException e, SHARE_MEDIA platform)
        {
            bind.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);
        }

        @Override
        public void onStart(SHARE_MEDIA platform)
        {
            // Do Nothing
        }

        @Override
        public void onComplete(int status, Map<String, Object> info)
        {
            bind.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            // Any non-null info marks the row bound, selecting the button and the icon and showing
            // screen_name. The status code is not checked here.
            if (null != info)
            {
                bind.setSelected(true);
                icon.setSelected(true);
                username.setVisibility(View.VISIBLE);
                username.setText((CharSequence) info.get("screen_name"));
            }
        }

        @Override
        public void onComplete(int status, SocializeEntity entity)
        {
            bind.setVisibility(View.VISIBLE);
            progress.setVisibility(View.GONE);

            // Only status 200 resets the row to unbound. Any other status leaves the selection and
            // the username as they were.
            if (200 == status)
            {
                username.setVisibility(View.GONE);
                bind.setSelected(false);
                icon.setSelected(false);
            }
        }
    }
}
