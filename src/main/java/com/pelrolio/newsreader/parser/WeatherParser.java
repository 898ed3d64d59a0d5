/*
 * Fills a WeatherResult from the result object of a weather response. It copies eight fields:
 * PM2.5, air quality, temperature, weather text and icon, limit, comment and update time, and
 * skips every other key. ResultParser creates the instance through makeResponse and calls this
 * method when it meets the result key.
 */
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
            if (WeatherResult.TAG.PM25.equals(name)) {
                // Every field is read with nextString, so a numeric JSON value such as 35 is kept
                // as the text "35", while a JSON null throws instead.
                response.pm25 = parser.nextString();
            } else if (WeatherResult.TAG.AIR_QUALITY.equals(name)) {
                response.airQuality = parser.nextString();
            } else if (WeatherResult.TAG.TEMPERATURE.equals(name)) {
                response.temperature = parser.nextString();
            } else if (WeatherResult.TAG.WEATHER.equals(name)) {
                response.weather = parser.nextString();
            } else if (WeatherResult.TAG.WEATHER_ICON.equals(name)) {
                response.weatherIcon = parser.nextString();
            } else if (WeatherResult.TAG.LIMIT.equals(name)) {
                response.limit = parser.nextString();
            } else if (WeatherResult.TAG.COMMENT.equals(name)) {
                response.comment = parser.nextString();
            } else if (WeatherResult.TAG.UPDATE_TIME.equals(name)) {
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
