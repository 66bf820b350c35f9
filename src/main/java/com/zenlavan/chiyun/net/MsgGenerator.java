package com.zenlavan.chiyun.net;

import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.zenlavan.chiyun.beans.WeatherBean;
import com.zenlavan.protocol.model.Timer;

import java.util.List;

/**
 * Two styles of call live here: void methods report their result through the given listeners,
 * while methods returning Object only build a message value and leave sending it to the caller.
 */
public interface MsgGenerator {

    void setToken(String token);

    void registerAccount(String email, String country_code, String securityCode,
                         Response.Listener<Object> listener, ErrorListener errorListener);

    void resetPassword(String verifyCode,String email, String password,
                         Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener);

    void modifyPassword(String old, String newS, String email,
                        Response.Listener<Object> listener, ErrorListener errorListener);

    Object forgetPassword(String email);

    Object getBind(String proKey, String dsn);

    Object getBindState(String proKey, String dsn);

    Object getInfo(String proKey, String... names);

    Object setActive(String proKey, String dsn, int active);

    Object getVersion(String proKey, String dsn);

    /**
     * Takes the whole state at once; the single-value setters below change one field each.
     */
    Object setInfo(String proKey, String dsn, int onOff, float targetTemp, int tempUnit, int mode, int windSpeed);

    /**
     * The name of the parameter fixes its unit as Celsius, so callers holding another unit convert
     * before calling.
     */
    Object setTemperature(String proKey, String dsn, float temperatureInCelsius);

    Object setLtp2(String proKey, String dsn, int onOff);

    Object setMode(String proKey, String dsn, int mode);

    Object setLtp(String proKey, String dsn, int windSpeed);

    Object setLtpByPriv(String proKey, String log, int value);

    Object getDiscover(String proKey);

    Object getOta(String proKey, String version, int rescure_mode);

    Object nitifyOTA(String proKey, String dsn, int value);

    Object getUnbind(String proKey, String dsn);

    Object getVerify(String proKey, String jwt);

    Object getDevice(String proKey);

    Object getPriv(String proKey, String id);

    Object getTimer(String proKey, String timeZone);

    /**
     * The trigger list is passed through as given, with its order and emptiness left to the
     * implementation.
     */
    Object setTimer(String proKey, int timerType, String timeZone, List<Timer.Trigger> triggers);

    Object getConnection(String proKey);

    void getNickname(String proKey, Response.Listener<AylaUser> listener, ErrorListener errorListener);

    void setNickname(String nickname, String deviceName, Response.Listener<AylaUser> listener, ErrorListener errorListener);

    void logout(final Response.Listener<AylaAPIRequest.EmptyResponse> listener, final ErrorListener errorListener);

    /**
     * The token is passed with the call itself, separately from the one stored by setToken.
     */
    void bind(String token, String bindTest, String deviceSecret, boolean testDevice, Response.Listener<AylaDevice> listener, ErrorListener errorListener);

    void unbind(String deviceName, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener);

    void getSecurityCode(String account, String areaCode, String subject, boolean isEmail, Response.Listener<Object> listener, ErrorListener errorListener);

    /**
     * Takes only a success listener, so a caller gets no callback here when the weather request
     * fails.
     */
    void getWeather(float latitude, float longitude, Response.Listener<WeatherBean> listener) ;
}
