/*
 * Overrides only getUrl, which returns the same fixed address on every call. Everything else comes
 * from Fetch.
 */
package com.pelrolio.newsreader.fetch;

import com.aretha.net.loader.util.Fetch;

/**
 * The picture the splash screen shows.
 */
public class AdFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/ad";

    @Override
    public String getUrl() {
        return URL;
    }
}
