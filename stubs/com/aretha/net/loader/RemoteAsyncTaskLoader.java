// Replacement for aretha's net library (com.aretha.net.loader.RemoteAsyncTaskLoader): loads a Fetch over HTTP and parses the reply; null on any failure.
package com.aretha.net.loader;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.aretha.net.loader.util.Fetch;
import com.aretha.net.parser.Parser;

import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

public class RemoteAsyncTaskLoader<T> extends AsyncTaskLoader<T> {

    private static final String TAG = "RemoteAsyncTaskLoader";
    private static final String CHARSET = "UTF-8";
    private static final int TIMEOUT = 15000;

    private final Fetch mFetch;
    private final Parser<?, ? extends T, Reader> mParser;
    private T mResult;

    public RemoteAsyncTaskLoader(Context context, Fetch fetch, Parser<?, ? extends T, Reader> parser) {
        super(context);
        mFetch = fetch;
        mParser = parser;
    }

    @Override
    public T loadInBackground() {
        HttpURLConnection connection = null;
        try {
            String url = mFetch.getUrl();
            String params = encode(mFetch.getParameters());
            boolean post = Fetch.POST.equals(mFetch.getMethod());
            if (!post && params.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + params;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            connection.setRequestMethod(post ? Fetch.POST : Fetch.GET);
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=" + CHARSET);
                OutputStream out = connection.getOutputStream();
                out.write(params.getBytes(CHARSET));
                out.close();
            }
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) {
                Log.w(TAG, url + " answered " + code);
                return null;
            }
            Reader reader = new InputStreamReader(connection.getInputStream(), CHARSET);
            try {
                return parse(mParser, reader);
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            Log.w(TAG, "load failed", e);
            return null;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private <P> T parse(Parser<P, ? extends T, Reader> parser, Reader reader) throws Exception {
        return parser.doParse(mFetch, parser.makeParser(reader));
    }

    private static String encode(Map<String, String> params) throws Exception {
        StringBuilder builder = new StringBuilder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(entry.getKey(), CHARSET)).append('=');
                if (entry.getValue() != null) {
                    builder.append(URLEncoder.encode(entry.getValue(), CHARSET));
                }
            }
        }
        return builder.toString();
    }

    @Override
    public void deliverResult(T data) {
        if (isReset()) {
            return;
        }
        mResult = data;
        if (isStarted()) {
            super.deliverResult(data);
        }
    }

    /** Hands back a result already loaded, else starts the request. */
    @Override
    protected void onStartLoading() {
        if (mResult != null) {
            deliverResult(mResult);
        }
        if (mResult == null || takeContentChanged()) {
            forceLoad();
        }
    }

    @Override
    protected void onStopLoading() {
        cancelLoad();
    }

    @Override
    protected void onReset() {
        onStopLoading();
        mResult = null;
    }
}
