/*
 * Current weather at the phone's location, as display texts.
 */
package com.zenlavan.chiyun.beans;

/**
 * Every field is final and has no setter, so a bean never changes once built.
 */
public class WeatherBean {

    private final String city;
    private final String temp;
    private final String humidity;
    private final String description;
    private final String windPower;

    /**
     * The arguments are stored as given, with no null checks or parsing, so a null or empty text
     * comes back unchanged from its getter.
     */
    public WeatherBean(String city, String temp, String humidity, String description, String windPower) {
        this.city = city;
        this.temp = temp;
        this.humidity = humidity;
        this.description = description;
        this.windPower = windPower;
    }

    public String getCity() {
        return city;
    }

    public String getTemp() {
        return temp;
    }

    public String getHumidity() {
        return humidity;
    }

    public String getDescription() {
        return description;
    }

    public String getWindPower() {
        return windPower;
    }
}
