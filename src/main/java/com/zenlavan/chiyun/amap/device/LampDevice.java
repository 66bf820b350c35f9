/*
 * Friendship-lamp model whose pairing with another lamp goes over HTTP through Volley instead of
 * device properties. getPairedDevice, pairDevice and unpairDevice each send a JSON request keyed
 * by this device's DSN and treat errorCode 0 as success. A successful call updates the cached
 * pairedDevice field, and each call reports its outcome to an optional ResultListener. All
 * requests share one lazily created RequestQueue. pairedDevice() only returns the cache, so it
 * stays null until a fetch or pair succeeds.
 */
package com.zenlavan.chiyun.amap.device;

import android.app.Activity;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.aylanetworks.aylasdk.AylaDevice;
import com.zenlavan.chiyun.R;
import com.zenlavan.chiyun.amap.BaseDevice;
import com.zenlavan.chiyun.amap.ResultListener;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.chiyun.nest.LampDeviceActivity;
import com.zenlavan.chiyun.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友谊灯
 */
public class LampDevice extends BaseDevice {

    /**
     * Both endpoints take their base from the chiyun.lamp.url system property when it is set, or a
     * built-in default otherwise, and append the action name; the value is fixed when the class
     * loads.
     */
    private static final String PAIR_URL = System.getProperty("chiyun.lamp.url", "https://lamp-api.example/prod/") + "pairdevice";
    private static final String UNPAIR_URL = System.getProperty("chiyun.lamp.url", "https://lamp-api.example/prod/") + "unpairdevice";
    /**
     * Shared by every LampDevice instance and created on first use by getRequestQueue.
     */
    private static RequestQueue sLampRequestQueue;

    /**
     * Last known partner DSN: set by a successful fetch or pair, cleared by a successful unpair.
     */
    private String pairedDevice;

    public LampDevice(AylaDevice device) {
        super(device);
    }

    @Override
    public Class<? extends Activity> getDetailsActivity() {
        return LampDeviceActivity.class;
    }

    @Override
    public String defaultDeviceTypeName() {
        // Uses the device's product name when it is non-empty; a null or empty name falls back to
        // the localized friendship-lamp string.
        return TextUtils.isEmpty(getDevice().getProductName()) ? AppApplication.getInstance().getString(R.string.device_type_friendship_lamp) : getDevice().getProductName();
    }

    /**
     * Synchronized so that concurrent first calls create only one queue; the queue is built on the
     * application context, so it is not tied to any activity.
     */
    private static synchronized RequestQueue getRequestQueue() {
        if (sLampRequestQueue == null) {
            sLampRequestQueue = Volley.newRequestQueue(AppApplication.getInstance());
        }
        return sLampRequestQueue;
    }

    public String pairedDevice() {
        return pairedDevice;
    }

    /**
     * A null body makes Volley's JsonObjectRequest a GET, and the DSN goes in the query string.
     * The reply arrives asynchronously and changes pairedDevice only on success.
     */
    public void getPairedDevice(final ResultListener listener) {
        String url = PAIR_URL + "?dsn=" + getDevice().getDsn();
        Request<JSONObject> request = new JsonObjectRequest(url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean result = false;
                // A reply without errorCode reads as -1, so only an explicit 0 counts as success.
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    // A success reply without a data field (or with a null one) still counts as
                    // failure and leaves the cache unchanged.
                    String data = jsonObject.isNull("data") ? null : jsonObject.optString("data");
                    if (data != null) {
                        result = true;
                        pairedDevice = data;
                        LogUtil.d("getPairedDevice success : " + data);

                    }
                }
                if (!result) {
                    LogUtil.d("getPairedDevice failed");
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors, timeouts after the retry, and replies that aren't valid JSON all
                // end here as failure, leaving pairedDevice untouched.
                LogUtil.d("getPairedDevice failed : " + error.getMessage());
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
        // Volley waits 10000 ms on the first attempt and makes one retry; with the default
        // multiplier of 1 the retry waits 20000 ms, so onResult(false) can take about 30 s.
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Posts this lamp's DSN together with the partner's dsn as dsnPair; on errorCode 0 the cache
     * takes the requested dsn without reading it back from the reply.
     */
    public void pairDevice(final String dsn, final ResultListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dsn", getDevice().getDsn());
            jsonObject.put("dsnPair", dsn);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Request<JSONObject> request = new JsonObjectRequest(PAIR_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean result = false;
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    result = true;
                    pairedDevice = dsn;
                    LogUtil.d("pairDevice success");
                }
                if (!result) {
                    LogUtil.d("pairDevice failed");
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                LogUtil.d("pairDevice failed");
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    /**
     * Posts only this lamp's DSN to the unpair endpoint; on success pairedDevice is cleared to
     * null.
     */
    public void unpairDevice(final ResultListener listener) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("dsn", getDevice().getDsn());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Request<JSONObject> request = new JsonObjectRequest(UNPAIR_URL, jsonObject, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                boolean result = false;
                int errorCode = jsonObject.optInt("errorCode", -1);
                if (errorCode == 0) {
                    result = true;
                    pairedDevice = null;
                    LogUtil.d("unpairDevice success");

                }
                if (!result) {
                    LogUtil.d("unpairDevice failed");
                }
                if (listener != null) {
                    listener.onResult(result);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failure leaves the cached pairing in place, so pairedDevice() may still return
                // the old partner.
                LogUtil.d("unpairDevice failed");
                if (listener != null) {
                    listener.onResult(false);
                }
            }
        });
        request.setRetryPolicy(new DefaultRetryPolicy(10 * 1000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        getRequestQueue().add(request);
    }

    @Override
    public int getDefaultIcon() {
        return R.drawable.ic_friendship_lamp_small;
    }

    @Override
    public int getItemViewType() {
        // View type 2, the lamp entry among the device list types.
        return 2;
    }
}
