/*
 * Declares the device-cloud operations for the app: account management, device binding, control of
 * power, temperature, mode and wind speed, timers, firmware updates and weather. Two calling
 * styles sit side by side. Methods returning Object give back an untyped value that the caller
 * must interpret. Void methods deliver results later through a Volley Response.Listener, and most
 * of them report failures through an Ayla ErrorListener.
 */
package com.zenlavan.chiyun.net;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.beans.WeatherBean;
import com.zenlavan.protocol.model.Timer;

import java.util.List;

public interface MsgGenerator {

    void setToken(String token);

    /**
     * The result reaches the listener as an untyped Object, and failures go to the separate
     * ErrorListener.
     */
    void registerAccount(String account, String password, String verifyCode,
                         Response.Listener<Object> listener, ErrorListener errorListener);

    void resetPassword(String account, String password, String verifyCode,
                         Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener);

    void modifyPassword(String account, String newPassword, String oldPassword,
                        Response.Listener<Object> listener, ErrorListener errorListener);

    Object forgetPassword(String email);

    Object getBind(String account, String deviceId);

    Object getBindState(String account, String deviceId);

    Object getInfo(String proKey, String... names);

    Object setActive(String proKey, String dsn, int active);

    Object getVersion(String account, String deviceId);

    /**
     * Sets power, target temperature, temperature unit, mode and wind speed in one call. Only the
     * target is a float; the rest are int codes.
     */
    Object setInfo(String proKey, String dsn, int onOff, float targetTemp, int tempUnit, int mode, int windSpeed);

    /**
     * Has no unit argument, unlike setInfo, so the value is expected in Celsius as the parameter
     * name states.
     */
    Object setTemperature(String proKey, String dsn, float temperatureInCelsius);

    Object setLtp2(String proKey, String dsn, int onOff);

    Object setMode(String proKey, String dsn, int mode);

    Object setLtp(String proKey, String dsn, int windSpeed);

    Object setLtpByPriv(String proKey, String log, int value);

    Object getDiscover(String proKey);

    Object getOta(String deviceId, String model, int version);

    Object notifyOTA(String deviceId, String model, int action);

    Object getUnbind(String proKey, String dsn);

    Object getVerify(String proKey, String jwt);

    Object getDevice(String proKey);

    Object getPriv(String proKey, String id);

    Object getTimer(String proKey, String timeZone);

    /**
     * getTimer takes the same time-zone string, so reads and writes can use one zone.
     */
    Object setTimer(String proKey, int timerType, String timeZone, List<Timer.Trigger> triggers);

    Object getConnection(String account);

    void getNickname(String account, Response.Listener<AylaUser> listener, ErrorListener errorListener);

    void setNickname(String account, String nickname, Response.Listener<AylaUser> listener, ErrorListener errorListener);

    void logout(final Response.Listener<AylaAPIRequest.EmptyResponse> listener, final ErrorListener errorListener);

    /**
     * The listener receives the AylaDevice that results from binding.
     */
    void bind(String devSSID, String dsn, String setupToken, boolean lanModeEnabled, Response.Listener<AylaDevice> listener, ErrorListener errorListener);

    void unbind(String dsn, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener);

    void getSecurityCode(String account, String password, String country, boolean isResetPassword, Response.Listener<Object> listener, ErrorListener errorListener);

    /**
     * This is the only callback method without an ErrorListener, so its signature gives failures
     * no channel to report through.
     */
    void getWeather(float latitude, float longitude, Response.Listener<WeatherBean> listener) ;
}
