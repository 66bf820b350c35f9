package com.zenlavan.chiyun.net;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.aylanetworks.agilelink.framework.AMAPCore;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.zenlavan.chiyun.nest.AppApplication;
import com.zenlavan.protocol.handler.MsgHandler;
import com.zenlavan.protocol.model.RequestBase;

/**
 * The app's message facade: the message generator, the signed-in account, and the JSON of the
 * local protocol messages.
 */
public class MsgHelper {
    private static MsgHelper sInstance;

    private final MsgGenerator mGenerator = new MsgGeneratorAmapImpl(AppApplication.getInstance());
    private final RequestQueue mRequestQueue = Volley.newRequestQueue(AppApplication.getInstance());
    private String mActiveAccount;

    private MsgHelper() {
    }

    public static synchronized MsgHelper getInstance() {
        if (sInstance == null) {
            sInstance = new MsgHelper();
        }
        return sInstance;
    }

    public MsgGenerator getGenerator() {
        return mGenerator;
    }

    public void setActiveAccount(String account) {
        mActiveAccount = account;
    }

    public String getActiveAccount() {
        return mActiveAccount;
    }

    /**
     * Sends a protocol request to the message service, which answers for the account's devices, and
     * hands its JSON reply to the listener. A deviceId addresses one device.
     */
    public void action(String tag, Object request, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        action(tag, null, request, listener, errorListener);
    }

    public void action(String tag, String deviceId, Object request, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        String url = System.getProperty("chiyun.msg.url", "https://msg.cloud.example/api/v1/msg")
                + (deviceId == null ? "" : "?device_id=" + deviceId);
        // The service knows the account by the session's access token
        AylaSessionManager session = AMAPCore.sharedInstance().getSessionManager();
        if (request instanceof RequestBase && session != null) {
            ((RequestBase) request).setAccessToken(session.getAccessToken());
        }
        String body = getLocalMessage(request);
        StringRequest stringRequest = new StringRequest(Request.Method.POST, url, listener, errorListener) {
            @Override
            public byte[] getBody() {
                return body == null ? null : body.getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        stringRequest.setTag(tag);
        mRequestQueue.add(stringRequest);
    }

    /** Cancels the pending requests sent with this tag. */
    public void cancel(Object tag) {
        mRequestQueue.cancelAll(tag);
    }

    /** The response object of a JSON reply, or null when it cannot be read. */
    public Object getResponseData(String json, Class<?> clazz) {
        return MsgHandler.getInstance().getResponse(json, clazz);
    }

    public String getLocalMessage(Object request) {
        return MsgHandler.getInstance().getRequest(request);
    }
}
