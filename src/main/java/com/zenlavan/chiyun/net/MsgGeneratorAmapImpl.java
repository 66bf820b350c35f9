/*
 * Routes the app's account, device and weather requests to backend services and builds protocol
 * request objects for the rest of the MsgGenerator contract. Account calls branch on whether the
 * account string is a valid email: email accounts go through the Ayla SDK login and session
 * managers, any other string goes to a PhoneServiceAuthProvider whose base URL is set by
 * reflection. Device binding can first confirm the device on the LAN, then registers it and polls
 * on a background thread until the device's temperature setting is non-zero. Weather first gets a
 * position from LocationManager, then queries AMap (two chained requests) or HERE through a shared
 * Volley queue and hands a WeatherBean to the caller. The remaining getters either build protocol
 * request objects or return null.
 */
package com.zenlavan.chiyun.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaDevice;
import com.aylanetworks.aylasdk.AylaEmailTemplate;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaProperty;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.setup.AylaRegistrationCandidate;
import com.aylanetworks.aylasdk.setup.AylaSetup;
import com.aylanetworks.aylasdk.setup.AylaSetupDevice;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.AppParameters;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.beans.WeatherBean;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.util.AccountPhotoUtils;
import com.zenlavan.chiyun.util.CMLog;
import com.zenlavan.chiyun.util.DeviceBitmapCache;
import com.zenlavan.chiyun.util.LogUtil;
import com.zenlavan.chiyun.util.Utils;
import com.zenlavan.protocol.model.Bind;
import com.zenlavan.protocol.model.BindRequest;
import com.zenlavan.protocol.model.BindState;
import com.zenlavan.protocol.model.BindStateRequest;
import com.zenlavan.protocol.model.Connection;
import com.zenlavan.protocol.model.ConnectionRequest;
import com.zenlavan.protocol.model.OTANotify;
import com.zenlavan.protocol.model.OTANotifyRequest;
import com.zenlavan.protocol.model.Ota;
import com.zenlavan.protocol.model.OtaRequest;
import com.zenlavan.protocol.model.Timer;
import com.zenlavan.protocol.model.Type;
import com.zenlavan.protocol.model.Version;
import com.zenlavan.protocol.model.VersionRequest;
import com.dravitra.phoneservice.PhoneServiceAuthProvider;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class MsgGeneratorAmapImpl implements MsgGenerator {
    /**
     * Reverse-geocode template for the China weather path. Its base can be overridden with the
     * chiyun.amap.url system property, which is read once when the class loads. The two %.5f slots
     * take longitude first, then latitude.
     */
    private static final String FORMAT_URL_LOCATION_CHINA = System.getProperty("chiyun.amap.url", "https://restapi.amap.com/") + "v3/geocode/regeo?location=%.5f,%.5f&key=YOUR_AMAP_KEY";
    /**
     * Weather-by-district template for the China service; %s receives the adcode returned by the
     * reverse-geocode step.
     */
    private static final String FORMAT_URL_WEATHER_CHINA = System.getProperty("chiyun.amap.url", "https://restapi.amap.com/") + "v3/weather/weatherInfo?key=YOUR_AMAP_KEY&city=%s";
    /**
     * Observation template used outside China, with a base that can be overridden by
     * chiyun.here.url. Its slots take latitude then longitude, each with six decimals.
     */
    private static final String FORMAT_URL_WEATHER = System.getProperty("chiyun.here.url", "https://weather.ls.hereapi.com/") + "weather/1.0/report.json?product=observation&latitude=%.6f&longitude=%.6f&oneobservation=true&apiKey=YOUR_HERE_API_KEY";
    private static final String LANGUAGE_CHINESE = "chinese";
    private static final String LANGUAGE_ENGLISH = "english";
    /**
     * Passed as the SMS type to getSmsCode, chosen by the isResetPassword flag.
     */
    public static final String SMS_TYPE_RESET_PSWD = "forgot-password";
    public static final String SMS_TYPE_REGISTER = "register";

    /**
     * Used to read the app name string that is sent with SMS code requests.
     */
    private Context context;
    /**
     * One Volley queue per instance. Every weather HTTP request is added here, and Volley delivers
     * the responses to the lambdas below.
     */
    private RequestQueue requestQueue;
    // The weather request still waiting for a fresh fix; a new request replaces it.
    private LocationListener locationListener;

    public MsgGeneratorAmapImpl(Context context) {
        this.context = context;
        // Keeps the context for string lookups and creates this instance's Volley queue from it.
        requestQueue = Volley.newRequestQueue(context);
    }

    /**
     * Builds a new provider on every call and overwrites its private _identityProviderBaseUrl
     * field through reflection, using the chiyun.idp.url system property or the built-in default.
     * If the field lookup or write fails, the stack trace is printed and the provider is returned
     * with the base URL it was constructed with, so callers never receive null.
     */
    public static PhoneServiceAuthProvider phoneServiceAuthProvider() {
        PhoneServiceAuthProvider authProvider = new PhoneServiceAuthProvider();
        try {
            Field field = PhoneServiceAuthProvider.class.getDeclaredField("_identityProviderBaseUrl");
            field.setAccessible(true);
            field.set(authProvider, System.getProperty("chiyun.idp.url", "https://lark-idp-cnfield.ayla.com.cn/api/v1/"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return authProvider;
    }

    /**
     * Ignores the token; no state in this class is set from it.
     */
    @Override
    public void setToken(String accessToken) {

    }

    @Override
    public void getSecurityCode(String account, String password, String country, boolean isResetPassword, Response.Listener<Object> listener, ErrorListener errorListener) {
        // Accounts that pass Utils.isEmailValid use the Ayla email flows. Any other string is
        // treated as a phone number for the SMS provider.
        if (Utils.isEmailValid(account)) { // email
            // isResetPassword selects between the password-reset flow (true) and the
            // account-registration flow (false).
            if (isResetPassword) { // 重置密码
                // Subject, template id and HTML body come from the AMAPCore session parameters, so
                // these must be configured before this call.
                AMAPCore.SessionParameters params = AMAPCore.sharedInstance().getSessionParameters();
                AylaEmailTemplate resetPswdTemplate = new AylaEmailTemplate();
                resetPswdTemplate.setEmailSubject(params.resetPasswordEmailSubject);
                resetPswdTemplate.setEmailTemplateId(params.resetPasswordEmailTemplateId);
                resetPswdTemplate.setEmailBodyHtml(params.resetPasswordEmailBodyHTML);
                // The typed EmptyResponse is forwarded to the caller's Object listener, and errors
                // go straight to errorListener.
                AylaNetworks.sharedInstance().getLoginManager().requestPasswordReset(account, resetPswdTemplate,
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                            @Override
                            public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                listener.onResponse(response);
                            }
                        }, errorListener);
            } else { // 注册账号
                // Sign-up needs a full profile, so fixed filler values are used: the email doubles
                // as first name, and last name, zip, phone and dev-kit number get constant values.
                AylaUser aylaUser = new AylaUser();
                aylaUser.setEmail(account);
                aylaUser.setPassword(password);
                aylaUser.setFirstname(account);
                aylaUser.setLastname("**");
                aylaUser.setCountry(country);
                aylaUser.setZip("000");
                aylaUser.setPhone("");
                aylaUser.setAylaDevKitNum("");
                AMAPCore.SessionParameters params = AMAPCore.sharedInstance().getSessionParameters();
                AylaEmailTemplate emailTemplate = new AylaEmailTemplate();
                emailTemplate.setEmailSubject(params.registrationEmailSubject);
                emailTemplate.setEmailTemplateId(params.registrationEmailTemplateId);
                emailTemplate.setEmailBodyHtml(params.registrationEmailBodyHTML);
                AylaNetworks.sharedInstance().getLoginManager().signUp(aylaUser, emailTemplate,
                        new Response.Listener<AylaUser>() {
                            @Override
                            public void onResponse(AylaUser response) {
                                listener.onResponse(response);
                            }
                        }, new ErrorListener() {
                            @Override
                            public void onErrorResponse(AylaError error) {
                                // A sign-up rejected because the email already exists is treated
                                // as a request to resend the confirmation email with the same
                                // template, and the caller sees success if the resend succeeds.
                                // Any other error is passed through unchanged.
                                if (error.getMessage().contains("has already been taken")) {
                                    AylaNetworks.sharedInstance().getLoginManager().resendConfirmationEmail(account, emailTemplate,
                                            new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                                                @Override
                                                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                                                    listener.onResponse(response);
                                                }
                                            }, errorListener);
                                } else {
                                    errorListener.onErrorResponse(error);
                                }
                            }
                        });
            }
        } else {
            // The SMS type is chosen by isResetPassword, and the message language is always Chinese here.
            phoneServiceAuthProvider().getSmsCode(account, context.getString(R.string.my_app_name), AppParameters.getOemId(),
                    isResetPassword ? SMS_TYPE_RESET_PSWD : SMS_TYPE_REGISTER, LANGUAGE_CHINESE,
                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            listener.onResponse(response);
                        }
                    }, errorListener);
        }
    }

    @Override
    public void registerAccount(String account, String password, String verifyCode, Response.Listener<Object> listener, ErrorListener errorListener) {
        if (Utils.isEmailValid(account)) { // email
            // For email accounts, verifyCode is the confirmation token from the sign-up email;
            // password is not used on this path.
            AylaNetworks.sharedInstance().getLoginManager().confirmSignUp(verifyCode, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    listener.onResponse(response);
                }
            }, errorListener);
        } else {
            // Phone sign-up puts the phone number in phone, first name and nickname. verifyCode is
            // the SMS code sent by getSecurityCode with the register type.
            PhoneServiceAuthProvider.SSOUser ssoUser = new PhoneServiceAuthProvider.SSOUser();
            ssoUser.setPhone(account);
            ssoUser.setPassword(password);
            ssoUser.setFirstname(account);
            ssoUser.setLastname("**");
            ssoUser.setNickname(account);
            // idpSignUp receives the filled SSOUser, the SMS code and the OEM id. The returned
            // UserBean is forwarded as the Object result.
            phoneServiceAuthProvider().idpSignUp(ssoUser, verifyCode, AppParameters.getOemId(), new Response.Listener<PhoneServiceAuthProvider.IdentityProviderAuth.UserBean>() {
                @Override
                public void onResponse(PhoneServiceAuthProvider.IdentityProviderAuth.UserBean response) {
                    listener.onResponse(response);
                }
            }, errorListener);
        }
    }

    @Override
    public void resetPassword(String account, String password, String verifyCode, Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        if (Utils.isEmailValid(account)) { // email
            // The argument order differs between the two paths: the email reset receives (password,
            // verifyCode), while the SMS provider receives (verifyCode, password, account).
            AylaNetworks.sharedInstance().getLoginManager().resetPassword(password, verifyCode, listener, errorListener);
        } else {
            phoneServiceAuthProvider().requestPasswordUpdate(verifyCode, password, account, AppParameters.getOemId(), listener, errorListener);
        }
    }

    @Override
    public void modifyPassword(String account, String newPassword, String oldPassword, Response.Listener<Object> listener, ErrorListener errorListener) {
        if (Utils.isEmailValid(account)) {
            // Both backends take (oldPassword, newPassword).
            AMAPCore.sharedInstance().getSessionManager().updatePassword(oldPassword, newPassword, new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                @Override
                public void onResponse(AylaAPIRequest.EmptyResponse response) {
                    listener.onResponse(response);
                }
            }, errorListener);
        } else {
            phoneServiceAuthProvider().updatePassword(oldPassword, newPassword,
                    new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                        @Override
                        public void onResponse(AylaAPIRequest.EmptyResponse response) {
                            listener.onResponse(response);
                        }
                    }, errorListener);
        }
    }

    /**
     * Returns null; password recovery goes through getSecurityCode and resetPassword instead.
     */
    @Override
    public Object forgetPassword(String email) {
        return null;
    }

    /**
     * Sign-out always goes through the phone provider, which is handed the AMAPCore session
     * manager, whatever the account type.
     */
    @Override
    public void logout(Response.Listener<AylaAPIRequest.EmptyResponse> listener, ErrorListener errorListener) {
        phoneServiceAuthProvider().signout(AMAPCore.sharedInstance().getSessionManager(), listener, errorListener);
    }

    @Override
    public void setNickname(String account, String nickname, Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        // The profile update needs the current user as its base. When none is cached, getNickname
        // fetches and caches it first, then the same update runs. The account goes into the first
        // name and the nickname into the last name.
        if (AMAPCore.sharedInstance().getCurrentUser() != null) {
            AylaUser user = new AylaUser(AMAPCore.sharedInstance().getCurrentUser());
            user.setFirstname(account);
            user.setLastname(nickname);
            AMAPCore.sharedInstance().getSessionManager().updateUserProfile(user, listener, errorListener);
        } else {
            getNickname(account, new Response.Listener<AylaUser>() {
                @Override
                public void onResponse(AylaUser response) {
                    AMAPCore.sharedInstance().setCurrentUser(response);
                    AylaUser user = new AylaUser(AMAPCore.sharedInstance().getCurrentUser());
                    user.setFirstname(account);
                    user.setLastname(nickname);
                    AMAPCore.sharedInstance().getSessionManager().updateUserProfile(user, listener, errorListener);
                }
            }, errorListener);
        }
    }

    @Override
    public void getNickname(String account, Response.Listener<AylaUser> listener, ErrorListener errorListener) {
        // Caches the fetched profile as AMAPCore's current user before notifying the caller;
        // setNickname relies on this cache.
        AMAPCore.sharedInstance().getSessionManager().fetchUserProfile(new Response.Listener<AylaUser>() {
            @Override
            public void onResponse(AylaUser response) {
                AMAPCore.sharedInstance().setCurrentUser(response);
                listener.onResponse(response);
            }
        }, errorListener);
    }

    /**
     * Builds a SET-type bind request for the protocol layer. Nothing is sent here; the returned
     * object is the message.
     */
    @Override
    public Object getBind(String account, String id) {
        Bind bind = new Bind();
        bind.setAccount(account);
        bind.setId(id);
        BindRequest request = new BindRequest(Type.SET);
        request.setBind(bind);
        return request;
    }

    /**
     * Same shape as getBind, but a GET request, so it queries the bind state instead of setting
     * it.
     */
    @Override
    public Object getBindState(String account, String id) {
        BindState bindState = new BindState();
        bindState.setAccount(account);
        bindState.setId(id);
        BindStateRequest request = new BindStateRequest(Type.GET);
        request.setBindState(bindState);
        return request;
    }

    @Override
    public void bind(String devSSID, String dsn, String setupToken, boolean lanModeEnabled, Response.Listener<AylaDevice> responseListener, ErrorListener errorListener) {
        // In LAN mode the device is first confirmed on the local network so that its LAN IP can be
        // passed to registration. Otherwise registration runs at once with a null LAN IP.
        if (lanModeEnabled) {
            try {
                // The AylaSetup constructor can throw AylaError. That error is posted to the main
                // looper, so errorListener runs on the main thread.
                AylaSetup setup = new AylaSetup(AppApplication.getInstance(), AMAPCore.sharedInstance().getSessionManager());
                // On success, the confirmed device's LAN IP is handed to bindDevice, which chains
                // confirmation into registration.
                setup.confirmDeviceConnected(60, dsn, setupToken, new Response.Listener<AylaSetupDevice>() {
                    @Override
                    public void onResponse(AylaSetupDevice setupDevice) {
                        bindDevice(dsn, setupToken, setupDevice.getLanIp(), responseListener, errorListener);
                    }
                }, errorListener);
            } catch (AylaError e) {
                e.printStackTrace();
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        errorListener.onErrorResponse(e);
                    }
                });
            }
        } else {
            bindDevice(dsn, setupToken, null, responseListener, errorListener);
        }
    }

    /**
     * Registers the device as an AP-mode candidate identified by dsn and setupToken. On success it
     * drops the cached bitmap and the temporary cropped image stored for that dsn, starts
     * background property polling, and then notifies the caller. Polling runs on its own thread,
     * so the callback is not delayed by it.
     */
    private void bindDevice(String dsn, String setupToken, String lanIp, Response.Listener<AylaDevice> responseListener, ErrorListener errorListener) {
        AylaRegistrationCandidate candidate = new AylaRegistrationCandidate();
        LogUtil.d("----- confirmDeviceConnected success");
        candidate.setDsn(dsn);
        candidate.setSetupToken(setupToken);
        candidate.setRegistrationType(AylaDevice.RegistrationType.APMode);
        candidate.setLanIp(lanIp);
        AMAPCore.sharedInstance().getDeviceManager().getAylaRegistration().registerCandidate(candidate, new Response.Listener<AylaDevice>() {
            @Override
            public void onResponse(AylaDevice response) {
                DeviceBitmapCache.getInstance(AppApplication.getInstance()).remove(dsn);
                AccountPhotoUtils.deleteTempCroppedImageUri(AppApplication.getInstance(), dsn);
                updateDevProperties(dsn);
                responseListener.onResponse(response);
            }
        }, errorListener);
    }

    /**
     * Polls every 2 seconds for up to 2 minutes (2 * 60 * 1000 ms of elapsedRealtime, about 60
     * rounds). While the device manager has no device for the dsn, it refetches the device list.
     * Once the device exists, it refetches properties each round; both fetch callbacks are empty,
     * and the loop simply rechecks on the next round.
     */
    private void updateDevProperties(String dsn) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                long prevTime = SystemClock.elapsedRealtime();
                while (SystemClock.elapsedRealtime() - prevTime < 2 * 60 * 1000) {
                    AylaDevice device = AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn);
                    if (device == null) {
                        AMAPCore.sharedInstance().getDeviceManager().fetchDevices();
                    } else {
                        BaseDevice baseDevice = BaseDevice.getDeviceByDsn(dsn);
                        // A zero temperature setting triggers another property fetch. Any non-zero
                        // value ends polling early.
                        if (baseDevice.getTemperatureSet() == 0) {
                            device.fetchProperties(null, new Response.Listener<AylaProperty[]>() {
                                @Override
                                public void onResponse(AylaProperty[] response) {

                                }
                            }, new ErrorListener() {
                                @Override
                                public void onErrorResponse(AylaError error) {

                                }
                            });
                        } else {
                            break;
                        }
                    }
                    // An interrupt ends polling instead of resuming the wait.
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        break;
                    }
                }

            }
        }).start();
    }

    @Override
    public void unbind(String dsn, Response.Listener<AylaAPIRequest.EmptyResponse> responseListener, ErrorListener errorListener) {
        // Looks up the device by dsn in the device manager and asks it to unregister. The dsn must
        // belong to a device already in the manager's list.
        AMAPCore.sharedInstance().getDeviceManager().deviceWithDSN(dsn).unregister(responseListener, errorListener);
    }

    /**
     * Returns null, as does getDiscover below; this implementation builds no message object for
     * them.
     */
    @Override
    public Object getUnbind(String proKey, String dsn) {
        return null;
    }

    @Override
    public Object getDiscover(String proKey) {
        return null;
    }

    @Override
    public Object getConnection(String account) {
        // GET connection request that carries only the account.
        Connection connection = new Connection();
        connection.setAccount(account);
        ConnectionRequest request = new ConnectionRequest(Type.GET);
        request.setConnection(connection);
        return request;
    }

    /**
     * Finds a position and requests weather for it, possibly twice: once immediately from the last
     * known fix, and again from the first fresh fix. A fine-accuracy, low-power provider is
     * preferred. Nothing is reported if there is no LocationManager or no enabled provider, and
     * any exception, such as a missing location permission, is only printed.
     */
    @SuppressLint("MissingPermission")
    @Override
    public void getWeather(float latitude, float longitude, Response.Listener<WeatherBean> responseListener) {
        LocationManager locationManager = (LocationManager) AppApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager == null) {
            return;
        }
        try {
            Criteria criteria = new Criteria();
            criteria.setAccuracy(Criteria.ACCURACY_FINE);
            criteria.setAltitudeRequired(false);
            criteria.setBearingRequired(false);
            criteria.setCostAllowed(true);
            criteria.setPowerRequirement(Criteria.POWER_LOW);
            String provider = locationManager.getBestProvider(criteria, true);
            CMLog.d("MsgGenerator", "getBestProvider1:" + provider);
            // Relaxing to coarse accuracy widens the set of providers getBestProvider may pick
            // when the fine choice is missing or has no cached fix.
            if (provider == null || locationManager.getLastKnownLocation(provider) == null) {
                criteria.setAccuracy(Criteria.ACCURACY_COARSE);
                provider = locationManager.getBestProvider(criteria, true);
                CMLog.d("MsgGenerator", "getBestProvider2:" + provider);
            }
            if (provider != null) {
                Location location = locationManager.getLastKnownLocation(provider);
                CMLog.i("MsgGenerator", "getLastKnownLocation:" + location);
                if (location != null) {//检测上次获取的地理位置
                    // Reports weather from the cached fix right away, so the caller need not wait
                    // for a new fix.
                    getWeather(location, responseListener);
                }
                // Cancels the previous pending listener, so only the latest caller's request stays
                // registered.
                if (locationListener != null) {
                    locationManager.removeUpdates(locationListener);
                }
                locationListener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        CMLog.d("MsgGenerator", "onLocationChanged:" + location.toString());
                        // Unregisters after the first fix, which makes this a one-shot update.
                        locationManager.removeUpdates(this);
                        getWeather(location, responseListener);
                    }

                    @Override
                    public void onStatusChanged(String s, int i, Bundle bundle) {
                        CMLog.d("MsgGenerator", "onStatusChanged:" + s);
                    }

                    @Override
                    public void onProviderEnabled(String s) {
                        CMLog.d("MsgGenerator", "onProviderEnabled:" + s);
                    }

                    @Override
                    public void onProviderDisabled(String s) {
                        CMLog.d("MsgGenerator", "onProviderDisabled:" + s);
                    }
                };
                // Zero minimum time and distance means the first available fix is delivered
                // without throttling.
                locationManager.requestLocationUpdates(provider, 0, 0, locationListener);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Narrows the coordinates to float and picks the service by the default locale's country. A
     * country equal to Locale.CHINA's uses the China service; any other locale uses the other one,
     * wherever the position actually is.
     */
    private void getWeather(Location location, Response.Listener<WeatherBean> responseListener) {
        float latitude = (float) location.getLatitude();
        float longitude = (float) location.getLongitude();
        if (Locale.CHINA.getCountry().equals(Locale.getDefault().getCountry())) {
            getWeatherInChina(latitude, longitude, responseListener);
        } else {
            getWeatherOutOfChina(latitude, longitude, responseListener);
        }
    }

    /**
     * First of two chained requests: it reverse-geocodes the position to a district adcode, and
     * getWeatherInChina(String) then fetches the weather for it. Locale.US keeps the decimal point
     * a dot in any default locale, so longitude 116.397428 and latitude 39.90923 format as
     * 116.39743,39.90923. Network errors and unexpected JSON are only logged, so the listener is
     * not called on failure.
     */
    private void getWeatherInChina(float latitude, float longitude, Response.Listener<WeatherBean> responseListener) {
        // 1. 获取城市码
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format(Locale.US, FORMAT_URL_LOCATION_CHINA, longitude, latitude),
                locationResponse -> {
                    CMLog.d("MsgGenerator", "Get Location :  " + locationResponse);
                    try {
                        JSONObject json = new JSONObject(locationResponse);
                        // City and adcode come from regeocode.addressComponent. A missing key
                        // makes getString throw JSONException, which the catch below absorbs.
                        JSONObject component = json.getJSONObject("regeocode").getJSONObject("addressComponent");
                        String city = component.getString("city");
                        String adcode = component.getString("adcode");
                        if (city != null && adcode != null) {
                            // 2. 获取天气情况
                            getWeatherInChina(adcode, responseListener);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> CMLog.d("MsgGenerator", error.getMessage()));
        requestQueue.add(request);
    }

    /**
     * Reads the first entry of the lives array, with "--" as the default for missing fields. Units
     * are appended after the default, so a missing temperature shows as --℃ and a humidity of 45
     * shows as 45%.
     */
    private void getWeatherInChina(String adcode, Response.Listener<WeatherBean> responseListener) {
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format(Locale.US, FORMAT_URL_WEATHER_CHINA, adcode),
                weatherResponse -> {
                    CMLog.i("MsgGenerator", "Get Weather : " + weatherResponse);
                    try {
                        JSONObject json = new JSONObject(weatherResponse);
                        JSONObject component = json.getJSONArray("lives").getJSONObject(0);
                        String city = component.optString("city", "--");
                        String weather = component.optString("weather", "--");
                        String temperature = component.optString("temperature", "--") + "℃";
                        String windpower = component.optString("windpower", "--");
                        String humidity = component.optString("humidity", "--") + "%";
                        WeatherBean weatherBean = new WeatherBean(city, temperature, humidity, weather, windpower);
                        responseListener.onResponse(weatherBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> CMLog.d("MsgGenerator", error.getMessage()));
        requestQueue.add(request);
    }

    /**
     * A single request for the position outside China. It reads the city from
     * observations.location[0] and the readings from that location's observation[0].
     */
    private void getWeatherOutOfChina(float latitude, float longitude, Response.Listener<WeatherBean> responseListener) {
        StringRequest request = new StringRequest(Request.Method.GET,
                String.format(Locale.US, FORMAT_URL_WEATHER, latitude, longitude),
                weatherResponse -> {
                    CMLog.i("MsgGenerator", "Get Weather : " + weatherResponse);
                    try {
                        JSONObject json = new JSONObject(weatherResponse);
                        JSONObject component = json.getJSONObject("observations")
                                .getJSONArray("location").getJSONObject(0);
                        String cityName = component.optString("city", "--");
                        JSONObject observation = component.getJSONArray("observation").getJSONObject(0);
                        String weatherDesc = observation.optString("skyDescription", "--");
                        // The temperature is rounded to one decimal when it is numeric, so 21.37
                        // becomes 21.4. A non-numeric value such as the -- default is kept as it
                        // is, and ℃ is appended either way.
                        String temperature = observation.optString("temperature", "--");
                        try {
                            float value = Float.parseFloat(temperature);
                            temperature = String.format(Locale.US, "%.1f", value);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                        temperature += "℃";
                        // windSpeed uses getString, so unlike the other fields a missing value
                        // throws and no WeatherBean is delivered.
                        String windSpeed = observation.getString("windSpeed");
                        String humidity = observation.optString("humidity", "--") + "%";
                        WeatherBean weatherBean = new WeatherBean(cityName, temperature, humidity, weatherDesc, windSpeed2WindPower(windSpeed));
                        responseListener.onResponse(weatherBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }, error -> CMLog.e("MsgGenerator", error.getMessage()));
        requestQueue.add(request);
    }

    /**
     * Converts a numeric wind speed to a level from 0 to 12 by checking ascending, exclusive upper
     * bounds. For example, 15 is not below 12 but is below 20, so it yields 3; anything 118 or
     * more yields 12. A non-numeric string returns --.
     */
    private String windSpeed2WindPower(String speed) {
        try {
            float value = Float.parseFloat(speed);
            int level;
            if (value < 1) level = 0;
            else if (value < 6) level = 1;
            else if (value < 12) level = 2;
            else if (value < 20) level = 3;
            else if (value < 29) level = 4;
            else if (value < 39) level = 5;
            else if (value < 50) level = 6;
            else if (value < 62) level = 7;
            else if (value < 75) level = 8;
            else if (value < 89) level = 9;
            else if (value < 103) level = 10;
            else if (value < 118) level = 11;
            else level = 12;
            return String.valueOf(level);
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return "--";
        }
    }

    /**
     * Returns null, as do setInfo through getVerify below; this implementation builds no
     * device-control message objects.
     */
    @Override
    public Object getInfo(String proKey, String... names) {
        return null;
    }

    @Override
    public Object setInfo(String proKey, String dsn, int onOff, float targetTemp, int tempUnit, int mode, int windSpeed) {
        return null;
    }

    @Override
    public Object setMode(String proKey, String dsn, int mode) {
        return null;
    }

    @Override
    public Object setTemperature(String proKey, String dsn, float temperatureInCelsius) {
        return null;
    }

    @Override
    public Object setActive(String proKey, String dsn, int active) {
        return null;
    }

    @Override
    public Object setLtp(String proKey, String dsn, int windSpeed) {
        return null;
    }

    @Override
    public Object setLtp2(String proKey, String dsn, int onOff) {
        return null;
    }

    @Override
    public Object setLtpByPriv(String proKey, String log, int value) {
        return null;
    }

    @Override
    public Object getVerify(String proKey, String jwt) {
        return null;
    }

    /**
     * GET version request for the given account and device id.
     */
    @Override
    public Object getVersion(String account, String deviceId) {
        Version value = new Version();
        value.setAccount(account);
        value.setId(deviceId);
        VersionRequest request = new VersionRequest(Type.GET);
        request.setVersion(value);
        return request;
    }

    /**
     * Returns null, as does setTimer below; no timer messages are built here.
     */
    @Override
    public Object getTimer(String proKey, String timeZone) {
        return null;
    }

    @Override
    public Object setTimer(String proKey, int timerType, String timeZone, List<Timer.Trigger> triggers) {
        return null;
    }

    /**
     * Returns null, as does getPriv below.
     */
    @Override
    public Object getDevice(String proKey) {
        return null;
    }

    /**
     * GET OTA request that carries the device id, model and current version.
     */
    @Override
    public Object getOta(String deviceId, String model, int version) {
        Ota ota = new Ota();
        ota.setId(deviceId);
        ota.setModel(model);
        ota.setVersion(version);
        OtaRequest request = new OtaRequest(Type.GET);
        request.setOta(ota);
        return request;
    }

    @Override
    public Object getPriv(String proKey, String id) {
        return null;
    }

    /**
     * SET request that reports an OTA action for the device; the action code is passed through
     * unchanged.
     */
    @Override
    public Object notifyOTA(String deviceId, String model, int action) {
        OTANotify notify = new OTANotify();
        notify.setId(deviceId);
        notify.setModel(model);
        notify.setAction(action);
        OTANotifyRequest request = new OTANotifyRequest(Type.SET);
        request.setOta(notify);
        return request;
    }
}
