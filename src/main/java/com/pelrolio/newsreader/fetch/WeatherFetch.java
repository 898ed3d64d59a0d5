package com.pelrolio.newsreader.fetch;

import com.aretha.net.loader.util.Fetch;

public class WeatherFetch extends Fetch {

    private static final String URL = "http://api.newsreader.example/app/weather";

    @Override
    public String getUrl() {
        return URL;
    }
}
