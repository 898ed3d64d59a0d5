/*
 * Holds a weather report as display strings: PM2.5, air quality, temperature, condition, icon,
 * warning, comment and update time. Each field has its JSON key in TAG.
 */
package com.pelrolio.newsreader.result;

public class WeatherResult extends Result {

    private static final long serialVersionUID = 5210687217415305456L;

    public interface TAG {
        public static final String PM25 = "pm2_5";
        public static final String AIR_QUALITY = "quality";
        public static final String TEMPERATURE = "temp";
        public static final String WEATHER = "weather";
        /**
         * The icon comes from the "img" key.
         */
        public static final String WEATHER_ICON = "img";
        /**
         * limit is read from the "warning" key; no key named limit exists.
         */
        public static final String LIMIT = "warning";
        public static final String COMMENT = "comment";
        public static final String UPDATE_TIME = "updateTime";
    }

    public String pm25;

    public String airQuality;

    public String temperature;

    public String weather;

    public String weatherIcon;

    public String limit;

    public String comment;

    public String updateTime;

    @Override
    public String toString() {
        // Lists every weather field, followed by the inherited Object toString.
        return "WeatherResponse [pm25=" + pm25 + ", airQuality=" + airQuality + ", temperature=" + temperature
                + ", weather=" + weather + ", weatherIcon=" + weatherIcon + ", limit=" + limit + ", comment="
                + comment + ", updateTime=" + updateTime + ", toString()=" + super.toString() + "]";
    }
}
