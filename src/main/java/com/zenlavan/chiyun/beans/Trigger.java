/*
 * One step of a weekly temperature program: from time (minutes after midnight) on, hold
 * temperature.
 */
package com.zenlavan.chiyun.beans;

public class Trigger {

    private int time;
    private float temperature;

    public Trigger(int time, float temperature) {
        this.time = time;
        this.temperature = temperature;
    }

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public float getTemperature() {
        return temperature;
    }

    public void setTemperature(float temperature) {
        this.temperature = temperature;
    }
}
