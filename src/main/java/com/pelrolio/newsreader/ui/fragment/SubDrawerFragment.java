/*
 * Drawer panel with a menu that opens other screens and a weather summary loaded remotely. run()
 * starts a weather load under loader id 0, hiding the reload button and showing progress. It is
 * called on activity setup, by the reload button, and through a 3-second repost on the menu view
 * after a failed load. A success fills the weather views and reveals their wrapper, and onDestroy
 * removes any pending repost.
 */
package com.pelrolio.newsreader.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.aretha.net.loader.RemoteAsyncTaskLoader;
import com.pelrolio.newsreader.R;
import com.pelrolio.newsreader.adapter.MenuAdapter;
import com.pelrolio.newsreader.fetch.WeatherFetch;
import com.pelrolio.newsreader.parser.WeatherParser;
import com.pelrolio.newsreader.result.WeatherResult;
import com.pelrolio.newsreader.ui.activity.AboutActivity;
import com.pelrolio.newsreader.ui.activity.BindActivity;
import com.pelrolio.newsreader.ui.activity.FeedbackActivity;
import com.pelrolio.newsreader.ui.activity.RecommendActivity;

/**
 * Implements Runnable so the fragment itself can be posted as the delayed weather retry.
 */
public class SubDrawerFragment extends Fragment implements AdapterView.OnItemClickListener,
        LoaderManager.LoaderCallbacks<WeatherResult>, View.OnClickListener, Runnable {

    private View mWeatherWrapper;
    private ProgressBar mProgress;
    private ImageButton mReload;
    private ListView mMenu;
    private TextView mWeather, mTemperature, mPM25;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.fragment_sub_drawer, container, false);
        mWeatherWrapper = root.findViewById(R.id.weatherWrapper);
        mWeatherWrapper.setOnClickListener(this);
        mProgress = (ProgressBar) root.findViewById(R.id.progress);
        mReload = (ImageButton) root.findViewById(R.id.reload);
        mReload.setOnClickListener(this);
        mMenu = (ListView) root.findViewById(R.id.menu);
        mMenu.setOnItemClickListener(this);

        mWeather = (TextView) root.findViewById(R.id.weather);
        mTemperature = (TextView) root.findViewById(R.id.temperature);
        mPM25 = (TextView) root.findViewById(R.id.pm25);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        mMenu.setAdapter(new MenuAdapter(getActivity(), R.array.sub_menu_icons, R.array.sub_menu_titles,
                R.array.sub_menu_ids));
        run();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View v, int position, long id) {
        // The item id is compared with R.id values, so the adapter's ids must match them; any
        // other id does nothing.
        switch ((int) id) {
            case R.id.about:
                startActivity(AboutActivity.getJumpIntent(getActivity()));
                break;
            case R.id.feedback:
                startActivity(FeedbackActivity.getJumpIntent(getActivity()));
                break;
            case R.id.accountManage:
                startActivity(BindActivity.getJumpIntent(getActivity()));
                break;
            case R.id.recommend:
                startActivity(RecommendActivity.getJumpIntent(getActivity()));
                break;
        }
    }

    @Override
    public Loader<WeatherResult> onCreateLoader(int id, Bundle args) {
        // Each load builds a new fetch and parser and ignores the id and args.
        return new RemoteAsyncTaskLoader<>(getActivity(), new WeatherFetch(), new WeatherParser());
    }

    @Override
    public void onLoadFinished(Loader<WeatherResult> loader, WeatherResult data) {
        // Progress hides on both outcomes; on failure, the timed repost is what retries the load.
        mProgress.setVisibility(View.INVISIBLE);
        if (data == null) {
            // 如果天气获取失败，3秒后再次获取
            mMenu.postDelayed(this, 3000);
        } else {
            mWeatherWrapper.setVisibility(View.VISIBLE);
            mWeather.setText(data.weather);
            // The icon is looked up by name. For example, weatherIcon "rain" resolves to a
            // drawable named weather_rain, and an unknown name yields 0, which sets no left
            // drawable.
            mWeather.setCompoundDrawablesWithIntrinsicBounds(getResources().getIdentifier(
                    String.format("weather_%s", data.weatherIcon), "drawable", getActivity().getPackageName()), 0, 0, 0);
            mTemperature.setText(data.temperature);
            // The PM2.5 value and air quality are shown together, separated by one space.
            mPM25.setText(data.pm25 + " " + data.airQuality);
        }
    }

    @Override
    public void onLoaderReset(Loader<WeatherResult> loader) {}

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the pending retry so it cannot run after the fragment is destroyed.
        mMenu.removeCallbacks(this);
    }

    @Override
    public void run() {
        // Skips the load when a delayed retry fires after the fragment has been detached.
        if (!isDetached()) {
            mReload.setVisibility(View.INVISIBLE);
            mProgress.setVisibility(View.VISIBLE);
            getLoaderManager().restartLoader(0, null, this);
        }
    }

    @Override
    public void onClick(View v) {
        // Only the reload button starts a new load.
        switch (v.getId()) {
            case R.id.reload:
                run();
                break;
        }
    }
}
