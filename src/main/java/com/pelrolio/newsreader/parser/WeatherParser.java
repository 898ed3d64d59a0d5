package com.pelrolio.newsreader.parser;

import com.pelrolio.newsreader.result.WeatherResult;
import com.google.gson.stream.JsonReader;

import java.io.IOException;

public class WeatherParser extends ResultParser<WeatherResult> {

    @Override
    protected void parseResult(JsonReader parser, WeatherResult response) throws IOException {
        parser.beginObject();
        while (parser.hasNext()) {
            String name = parser.nextName();
            if ("pm2_5".equals(name)) {
                response.pm25 = parser.nextString();
            } else if ("quality".equals(name)) {
                response.airQuality = parser.nextString();
            } else if ("temp".equals(name)) {
                response.temperature = parser.nextString();
            } else if ("weather".equals(name)) {
                response.weather = parser.nextString();
            } else if ("img".equals(name)) {
                response.weatherIcon = parser.nextString();
            } else if ("warning".equals(name)) {
                // The warning text is stored in limit.
                response.limit = parser.nextString();
            } else if ("comment".equals(name)) {
                response.comment = parser.nextString();
            } else if ("updateTime".equals(name)) {
                response.updateTime = parser.nextString();
            } else {
                parser.skipValue();
            }
        }
        parser.endObject();
    }

    @Override
    protected WeatherResult makeResponse() {
        return new WeatherResult();
    }
}
