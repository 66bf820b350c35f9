/*
 * Connects a phone-number identity server to the SDK's authentication flow. ssoLogin posts a phone
 * number and password, then saves the returned access token, refresh token and user id in default
 * shared preferences. The constructor and getUuid read those values back, so most later calls
 * depend on an earlier successful login. authenticate exchanges the saved access token for a cloud
 * authorization, then registers that cloud token with the identity server before it reports
 * success. The other methods build JSON or parameter requests against the identity server's base
 * path, pick plain or bearer-token headers, and queue the requests through the login or session
 * manager; nested classes model the server's JSON replies and the sign-up input.
 */
package com.dravitra.phoneservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.aylanetworks.aylasdk.AylaAPIRequest;
import com.aylanetworks.aylasdk.AylaJsonRequest;
import com.aylanetworks.aylasdk.AylaLog;
import com.aylanetworks.aylasdk.AylaLoginManager;
import com.aylanetworks.aylasdk.AylaNetworks;
import com.aylanetworks.aylasdk.AylaSessionManager;
import com.aylanetworks.aylasdk.AylaSystemSettings;
import com.aylanetworks.aylasdk.AylaUser;
import com.aylanetworks.aylasdk.auth.AylaAuthProvider;
import com.aylanetworks.aylasdk.auth.AylaAuthorization;
import com.aylanetworks.aylasdk.auth.CachedAuthProvider;
import com.aylanetworks.aylasdk.error.AuthError;
import com.aylanetworks.aylasdk.error.AylaError;
import com.aylanetworks.aylasdk.error.ErrorListener;
import com.aylanetworks.aylasdk.error.PreconditionError;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSyntaxException;
import com.google.gson.annotations.Expose;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements the SDK's AylaAuthProvider, so the SDK can call authenticate, updateUserProfile,
 * deleteUser and signout on it. The public SSO methods below are extra entry points that the app
 * calls directly.
 */
public class PhoneServiceAuthProvider implements AylaAuthProvider {
    /**
     * These three preference keys are written together by ssoLogin's deliverResponse. USER_ID_KEY
     * holds a long and the two token keys hold strings; the constructor and getUuid read them back
     * from the same default preferences.
     */
    private final String USER_ID_KEY = "UUID";
    private final String ACCESS_TOKEN = "accesstoken";
    private final String REFRESH_TOKEN = "idpRefreshToken";
    private static final String LOG_TAG = "AgileLinkSSOManager";

    // SSO server address
    private  String  _identityProviderBaseUrl= "https://idp.identity.example/api/v1/";

    /**
     * This access token is sent in the token_sign_in body, in the user/signout body and in the
     * Bearer header. The constructor loads it from preferences, giving an empty string if it was
     * never saved, and ssoLogin replaces it after each successful login.
     */
    private String _token;
    // token 刷新使用
    private String refreshToken;

    // getCachedProvider创建的对象为true
    private boolean _isCachedAuth = false;

    /**
     * getHeaders and getHeadersWithToken build these maps on first use. After that, every request
     * this instance sends shares the same maps.
     */
    private Map<String, String> headers;
    private Map<String, String> headersWithToken;

    /**
     * Hands authentication to the SDK's cached provider for the app context instead of posting
     * token_sign_in. authenticate takes this route for instances created by getCachedProvider.
     */
    private void cachedAuthenticate(final AuthProviderListener listener) {
        Context context = AylaNetworks.sharedInstance().getContext();

        CachedAuthProvider authProvider = CachedAuthProvider.getCachedProvider(context);

        authProvider.authenticate(listener);
    }

    /**
     * 从保存token,如果没有token,返回null
     *
     * @param context
     * @return
     */
    public static PhoneServiceAuthProvider getCachedProvider(Context context) {
        // This only checks that a cached provider exists; cachedAuthenticate looks it up again
        // when authenticate runs.
        CachedAuthProvider cap = CachedAuthProvider.getCachedProvider(context);

        if (cap == null) {
            return null;
        }

        PhoneServiceAuthProvider provider = new PhoneServiceAuthProvider();
        // The flag makes authenticate delegate to the cached provider. The constructor above has
        // still loaded the saved access token into this instance.
        provider._isCachedAuth = true;

        return provider;
    }

    /**
     * The SDK's shared instance must already have a context, because the saved token is read from
     * that context's default preferences.
     */
    public PhoneServiceAuthProvider() {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(
                AylaNetworks.sharedInstance().getContext());
        _token = sp.getString(ACCESS_TOKEN, "");
    }

    /**
     * Implements AylaAuthProvider.authenticate().
     *
     * Uses the credentials provided to authenticate with the Ayla cloud
     *
     * @param listener listener for authentication results
     */
    @Override
    public void authenticate(final AuthProviderListener listener) {
        // Cached instances skip the two-step sign-in below entirely and return right after
        // delegating.
        if(_isCachedAuth) {
            cachedAuthenticate(listener);
            return;
        }

        AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
        // token_sign_in is resolved against the SDK's user-service URL, not the identity server
        // base used by every other request in this class.
        String url = loginManager.userServiceUrl("api/v1/token_sign_in.json");
        AylaSystemSettings sysSettings = AylaNetworks.sharedInstance().getSystemSettings();

        String postData;
        JSONObject jsonBody = new JSONObject();
        // A JSONException stops the call before any request is sent and is reported to the
        // listener as an AuthError.
        try {
            jsonBody.put("token", _token);
            jsonBody.put("app_id", sysSettings.appId);
            jsonBody.put("app_secret", sysSettings.appSecret);
        } catch (JSONException e) {
            listener.didFailAuthentication(new AuthError("JSONException in signIn()", e));
            return;
        }
        postData = jsonBody.toString();

        AylaJsonRequest<AylaAuthorization> authRequest;
        // The reply is parsed into an AylaAuthorization. No session manager is passed, because the
        // request goes out through the login manager.
        authRequest = new AylaJsonRequest<>(Request.Method.POST, url, postData, null,
                AylaAuthorization.class, null, new Response.Listener<AylaAuthorization>() {
            // Success is not reported yet. The cloud access token from the reply is first posted
            // to the identity server, and didAuthenticate fires only after that second call
            // succeeds. A failure in either call goes to didFailAuthentication.
            @Override
            public void onResponse(final AylaAuthorization response) {
                /* Register ayla app token in sso server */
                registerAylaToken(response.getAccessToken(),
                        new Response.Listener<AylaAPIRequest.EmptyResponse>() {
                    @Override
                    public void onResponse(AylaAPIRequest.EmptyResponse body) {
                        // Passes the authorization from the first call, not the empty registration
                        // reply.
                        listener.didAuthenticate(response, false);
                    }
                }, new ErrorListener(){
                    @Override
                    public void onErrorResponse(AylaError error) {
                        listener.didFailAuthentication(error);
                    }
                });
            }
        }, new ErrorListener() {
            @Override
            public void onErrorResponse(AylaError error) {
                listener.didFailAuthentication(error);
            }
        });
        loginManager.sendUserServiceRequest(authRequest);
    }

    /**
     * Implements AylaAuthProvider.authenticate().
     *
     * Uses the credentials provided to authenticate with the Ayla cloud
     *
     * @param listener listener for authentication results
     */
    @Override
    public void authenticate(AuthProviderListener listener, String arg2) {
        // The extra string argument is ignored, so both overloads follow the same path.
        authenticate(listener);
    }

    /**
     * Returns the user id saved by ssoLogin, or 0 if none is stored. Callers that check for 0
     * treat it as no logged-in user.
     */
    private long  getUuid(){
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AylaNetworks.sharedInstance().getContext());

        return  sharedPreferences.getLong(USER_ID_KEY,0);
    }

    /**
     * @api {POST} /sso/user_profile 用户信息接口
     * @apiName getUserProfile
     * @apiGroup SSO
     * @apiParam {String} uuid 用户uuid
     *
     * @apiSuccess {Object} data 用户信息对象
     * @apiSuccess {Number} data.uuid 用户uuid
     * @apiSuccess {String} data.phone 用户手机号
     * @apiSuccess {String} data.email 用户邮箱
     * @apiSuccess {String} data.firstname 用户名
     * @apiSuccess {String} data.lastname 用户姓
     * @apiSuccess {String} data.nickname 用户昵称(第三方登陆时昵称)
     * @apiSuccess {String} data.appid 用户注册的应用id
     * @apiSuccess {String} data.oemid 用户注册的OEM的id
     * @apiSuccess {Number} data.role 用户权限
     * @apiSuccess {Number} data.createtime 用户创建时间
     * @apiSuccess {Number} data.updatetime 用户更新时间
     *
     */
    public AylaAPIRequest getUserProfile(Response.Listener<IdentityProviderAuth.UserBean> listener,
                                        ErrorListener errorListener) {
        // This check runs before any network work. With no stored id, the error listener is called
        // synchronously and null is returned, so callers must handle a null request.
        final Long uuid = getUuid();
        if (uuid == 0) {
            errorListener.onErrorResponse(new PreconditionError("No user id"));
            return null;
        }
        String url = _identityProviderBaseUrl+"sso/user_profile";
        // Sent with bearer headers. The uuid goes as a request parameter through getParams, not in
        // a JSON body.
        AylaAPIRequest request = new AylaAPIRequest(Request.Method.POST, url,
                getHeadersWithToken(),
                IdentityProviderAuth.UserBean.class, null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeadersWithToken();
            }

            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> paramsMap = new HashMap<>();
                // The long id is sent as its decimal string; for example, 42 becomes 42 as text.
                paramsMap.put("uuid",String.valueOf(uuid));
                return paramsMap;
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * @api {POST} /sms/smsCode 获取短信验证码，用于注册或忘记密码
     * @apiName getSmsCode
     * @apiGroup user
     * @apiDescription 用于获取短信验证码，忘记密码和注册都需要使用到。
     *
     * @apiParam {String} phone 电话号码
     * @apiParam {String} appName 移动应用名称
     * @apiParam {String} oemId OEM id
     * @apiParam {String} type 电话号码类型[register，forget]
     * @apiParam {String} language 返回的消息语言
     *
     * @apiSuccess {Number} status 状态
     * @apiSuccess {String} msg 错误信息
     */
    public AylaAPIRequest getSmsCode(String phone, String appName, String oemId, String type,
                                       String language, Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                       ErrorListener errorListener){
        // Uses plain headers, since this is the step used for registration or a forgotten
        // password, before the user has a token.
        String url = _identityProviderBaseUrl+"sms/smsCode";
        JSONObject object =  new JSONObject();
        try {
            object.put("phone",phone);
            object.put("appName",appName);
            object.put("oemId",oemId);
            object.put("type",type);
            object.put("language",language);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The reply is mapped to EmptyResponse, so the caller learns only whether the call
        // succeeded or failed. The same plain header map is also returned when the request is
        // sent.
        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<AylaAPIRequest.EmptyResponse>(
                Request.Method.POST, url, object.toString(), getHeaders(),
                AylaAPIRequest.EmptyResponse.class, null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * 用于SSO系统注册，返回用户信息
     * @param  user
     * @param smsCode
     * @param oemId
     * @param listener
     * @param errorListener
     * @return
     */
    public AylaAPIRequest idpSignUp(SSOUser user ,String smsCode, String oemId,
                                       Response.Listener<IdentityProviderAuth.UserBean> listener,
                                       ErrorListener errorListener) {
        // The app id and secret come from the SDK's system settings and go in the body alongside
        // the user's fields and the SMS code.
        AylaSystemSettings sysSettings = AylaNetworks.sharedInstance().getSystemSettings();
        String url = _identityProviderBaseUrl + "user";

        JSONObject object =  new JSONObject();
        try {
            object.put("appid",sysSettings.appId);
            object.put("appsecret",sysSettings.appSecret);
            object.put("phone", user.getPhone());
            object.put("password",user.getPassword());
            object.put("firstname", user.getFirstname());
            object.put("lastname",user.getLastname());
            object.put("nickname",user.getNickname());
            object.put("oemid",oemId);
            // Adds the device MAC address as Utils reports it.
            object.put("mac", Utils.getMacAddress());
            object.put("smsCode",smsCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Uses plain headers, because sign-up comes before any token exists. The reply is parsed
        // as a UserBean, but nothing is saved locally, so getUuid stays 0 until ssoLogin runs.
        AylaAPIRequest request = new AylaJsonRequest<IdentityProviderAuth.UserBean>(
                Request.Method.POST, url, object.toString(),
                getHeaders(), IdentityProviderAuth.UserBean.class, null,
                listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * 更新用户信息
     *
     * @param sessionManager
     * @param user
     * @param errorListener
     * @return
     */
    @Override
    public AylaAPIRequest updateUserProfile(AylaSessionManager sessionManager, AylaUser user,
                                            Response.Listener<AylaUser> listener,
                                            ErrorListener errorListener) {
        // Needs both a session and a stored user id. If either is missing, a PreconditionError is
        // reported synchronously and null is returned.
        if(sessionManager == null) {
            errorListener.onErrorResponse(new PreconditionError("No session"));
            return null;
        }

        Long uuid = getUuid();
        if (uuid == 0) {
            errorListener.onErrorResponse(new PreconditionError("No user id"));
            return null;
        }

        JSONObject object =  new JSONObject();
        try {
            object.put("phone",user.getPhone());
            object.put("firstname",user.getFirstname());
            object.put("lastname",user.getLastname());
            // The uuid is read from preferences again and sent as a JSON number. The nickname is
            // always sent as an empty string, whatever the AylaUser holds.
            object.put("uuid",getUuid());
            object.put("nickname","");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = _identityProviderBaseUrl + "user";
        // Sends a PUT to the same user path that idpSignUp POSTs to, with bearer headers. The
        // reply is parsed as an AylaUser, and the given session manager is attached to the
        // request.
        AylaAPIRequest request = new AylaJsonRequest<AylaUser>(
                Request.Method.PUT, url, object.toString(), getHeadersWithToken(),
                AylaUser.class, sessionManager, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeadersWithToken();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    @Override
    public AylaAPIRequest deleteUser(AylaSessionManager sessionManager,
                                     Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                     ErrorListener errorListener) {
        // Needs a session and a stored user id, like updateUserProfile; without them, null is
        // returned after a synchronous error.
        if(sessionManager == null) {
            errorListener.onErrorResponse(new PreconditionError("no session"));
            return null;
        }

        final Long uuid = getUuid();
        if (uuid == 0) {
            errorListener.onErrorResponse(new PreconditionError("No user id"));
            return null;
        }

        // The id is part of the path; for example, uuid 42 gives the base plus user/42.
        String url =_identityProviderBaseUrl+"user/"+uuid;
        AylaAPIRequest request = new AylaAPIRequest(Request.Method.DELETE, url,
                getHeadersWithToken(),
                AylaAPIRequest.EmptyResponse.class, sessionManager, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeadersWithToken();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * 退出登陆
     *
     * @param sessionManager
     * @param listener
     * @param errorListener
     * @return
     */
    @Override
    public AylaAPIRequest signout(AylaSessionManager sessionManager,
                                  Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                             ErrorListener errorListener) {

        AylaLog.d(LOG_TAG," SSO sign out");
        // Both guards report synchronously and return null before anything is sent.
        if(sessionManager == null) {
            errorListener.onErrorResponse(new PreconditionError("No valid session"));
            return null;
        }

        if( getUuid() == 0) {
            errorListener.onErrorResponse(new PreconditionError("No user id"));
            return null;
        }

        JSONObject ecBody = new JSONObject();
        try {
            // The current access token is sent in the body as well as in the Authorization header.
            ecBody.put("access_token", _token);
        } catch (JSONException e) {
            errorListener.onErrorResponse(new PreconditionError("JsonException while creating json body"));
            return null;
        }
        String url = _identityProviderBaseUrl + "user/signout";

        AylaJsonRequest<AylaAPIRequest.EmptyResponse> logoutReq =
                new AylaJsonRequest<AylaAPIRequest.EmptyResponse>(Request.Method.POST, url,
                        ecBody.toString(), getHeadersWithToken(), AylaAPIRequest.EmptyResponse.class,
                        sessionManager, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeadersWithToken();
            }
        };
        // Unlike the other calls here, this request is queued through the given session manager
        // instead of the login manager.
        sessionManager.sendUserServiceRequest(logoutReq);

        return logoutReq;
    }

    /**
     * @api {POST} /user/login SSO登陆
     * @apiName ssoLogin
     * @apiGroup SSO
     * @apiParam {String} phone 用户手机号
     * @apiParam {String} password 用户密码
     * @apiSuccess {Object} data signIn 对象
     * @apiSuccess {Number} data.access_token 用户accessToken
     * @apiSuccess {String} data.refreshToken 用户refreshToken
     * @apiSuccess {Object} data.user 用户对象
     * @apiSuccess {Object} data.user.uuid 用户id
     *
     * @param phone 用户手机号
     * @param password 用户密码
     * @param successListener 成功后返回结果回掉
     * @param errorListener 失败后错误回调
     * @return
     */
    public Request ssoLogin(String phone, String password,
                                  final Response.Listener<IdentityProviderAuth> successListener,
                                  ErrorListener errorListener) {
        AylaLog.d(LOG_TAG," Starting SSO login to provider");
        AylaLoginManager loginManager = AylaNetworks.sharedInstance().getLoginManager();
        AylaSystemSettings sysSettings = AylaNetworks.sharedInstance().getSystemSettings();
        // The app credentials from system settings go with the phone number and password.
        String url = _identityProviderBaseUrl + "user/login";
        JSONObject body = new JSONObject();
        try {
            body.put("phone",phone);
            body.put("password",password);
            body.put("appid",sysSettings.appId);
            body.put("appsecret",sysSettings.appSecret);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Returns a plain Volley Request typed to IdentityProviderAuth. Parsing and delivery are
        // overridden below so the tokens are stored before the caller hears of success.
        Request request = new AylaJsonRequest<IdentityProviderAuth>(
                Request.Method.POST, url, body.toString(), getHeaders(),
                IdentityProviderAuth.class, null, successListener, errorListener){
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }
            @Override
            public byte[] getBody() {
                return body.toString().getBytes();
            }

            @Override
            protected Response parseNetworkResponse(NetworkResponse response) {
                try {
                    String jsonString = new String(response.data,
                           HttpHeaderParser.parseCharset(response.headers));
                    Gson gson = new Gson();
                    IdentityProviderAuth data = gson.fromJson(jsonString, IdentityProviderAuth.class);
                    // The HTTP cache headers from the response become the cache metadata for this
                    // result.
                    return Response.success(data,HttpHeaderParser.parseCacheHeaders(response));
                } catch (UnsupportedEncodingException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonSyntaxException e) {
                    return Response.error(new ParseError(e));
                } catch (JsonParseException e) {
                     return Response.error(new ParseError(e));
                }
            }
            @Override
            protected void deliverResponse(IdentityProviderAuth response) {
                _token = response.getAccessToken().getAccess_token();
                refreshToken = response.getAccessToken().getRefreshToken().getRefresh_token();
                SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(AylaNetworks.sharedInstance().getContext());

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putLong(USER_ID_KEY, response.getUser().getUuid());
                editor.putString(ACCESS_TOKEN,_token);
                editor.putString(REFRESH_TOKEN,refreshToken);
                // commit writes synchronously, so a provider built right after login reads the new
                // token.
                editor.commit();

                successListener.onResponse(response);
            }
        };
        loginManager.sendUserServiceRequest(request);
        return request;
    }

    /**
     * @api {POST} /user/password/oldpassword 用户已登陆后修改密码
     * @apiName updatePassword
     * @apiGroup SSO
     * @apiParam {String} oldPassword 旧密码
     * @apiParam {String} newPassword 新密码
     * @apiParam {Number} uuid 用户uuid
     *
     */
    public AylaAPIRequest updatePassword(String oldPassword, String newPassword,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                         ErrorListener errorListener){
        // The stored id is sent as it is; before any login it is 0.
        long id = getUuid();
        String url = _identityProviderBaseUrl + "user/password/oldpassword";
        JSONObject object =  new JSONObject();
        try {
            object.put("uuid",id);
            object.put("oldPassword",oldPassword);
            object.put("newPassword",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AylaAPIRequest request = new AylaJsonRequest<AylaAPIRequest.EmptyResponse>(
                Request.Method.POST, url, object.toString(), getHeadersWithToken(),
                AylaAPIRequest.EmptyResponse.class, null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeadersWithToken();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * @api {POST} /user/password/smsCode 忘记密码
     * @apiName requestPasswordUpdate
     * @apiGroup SSO
     * @apiDescription 用于忘记密码修改密码使用。需要短信验证码。
     * @apiParam {String} smsCode 短信验证码
     * @apiParam {String} newPassword 新
     * @apiParam {String} phone 电话
     * @apiParam {String} oemId oem id
     *
     * @apiSuccess {Object} data
     * @apiSuccess {Number} data.status 状态
     * @apiSuccess {String} data.msg 错误信息
     */
    public AylaAPIRequest requestPasswordUpdate(String smsCode,String newPassword, String phone,
                                           String oemId,
                                         Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                         ErrorListener errorListener){
        // Uses plain headers, because the user is identified by phone number, OEM id and SMS code
        // instead of a token.
        String url = _identityProviderBaseUrl + "user/password/smsCode";
        JSONObject object =  new JSONObject();
        try {
            object.put("phone",phone);
            object.put("oemid", oemId);
            object.put("smsCode",smsCode);
            object.put("newPassword",newPassword);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AylaAPIRequest request = new AylaJsonRequest<AylaAPIRequest.EmptyResponse>(
                Request.Method.POST, url, object.toString(), getHeaders(),
                AylaAPIRequest.EmptyResponse.class, null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * @api {POST} /user/refresh 刷新用户token
     * @apiName refreshToken
     * @apiGroup user
     * @apiParam {String} refresh_token 刷新token
     * @apiSuccess {String} access_token 新的有效的token
     * @apiSuccess {Object} refreshToken refreshToken
     * @apiSuccess {Number} refreshToken.expiration 过期时间
     * @apiSuccess {String} refreshToken.refresh_token 刷新用的token
     */
    public AylaAPIRequest refreshToken(String refreshToken,
                                         Response.Listener<IdentityProviderAuth.AccessTokenBean> listener,
                                         ErrorListener errorListener){
        // Only sends the request. The new token in the reply goes to the listener and is not
        // stored in _token or in preferences here.
        String url = _identityProviderBaseUrl + "user/refresh";
        JSONObject object =  new JSONObject();
        try {
            object.put("refresh_token",refreshToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AylaAPIRequest request = new AylaJsonRequest<IdentityProviderAuth.AccessTokenBean>(
                Request.Method.POST, url, object.toString(), getHeaders(),
                IdentityProviderAuth.AccessTokenBean.class, null, listener, errorListener) {

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }
        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }


    /**
     * @api {GET} /user/{phone}/{oemId} 获取用户信息使用
     * @apiName fetchUserProfileWithPhone
     * @apiGroup user
     * @apiSuccess {String} phone 用户电话
     * @apiSuccess {String} lastname 用户姓，用于显示
     * @apiSuccess {String} firstname 用户名，用于显示
     * @apiSuccess {String} nickname 昵称
     * @apiSuccess {String} email 用户邮箱
     */
    public AylaAPIRequest fetchUserProfileWithPhone(String phone,String oemId,
                                       Response.Listener<IdentityProviderAuth.UserBean> listener,
                                       ErrorListener errorListener){
        // The phone number and OEM id are joined into the path as given; for example, phone 123
        // and oemId abc give the base plus user/123/abc.
        String url = _identityProviderBaseUrl + "user/"+phone+"/"+oemId;
        AylaAPIRequest request = new AylaAPIRequest(Request.Method.GET, url, getHeaders(),
                IdentityProviderAuth.UserBean.class, null, listener, errorListener) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return PhoneServiceAuthProvider.this.getHeaders();
            }

        };
        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     *  Ayla Token登陆成功后，向SSO server注册ayla token
     * @param token 用户token
     * @param errorListener
     */
    private AylaAPIRequest registerAylaToken(String token,
                                             Response.Listener<AylaAPIRequest.EmptyResponse> listener,
                                             ErrorListener errorListener){
        // Links the cloud access token from token_sign_in to the stored identity-server user id,
        // using bearer headers. Only authenticate calls this, between the cloud sign-in and the
        // success report.
        String url = _identityProviderBaseUrl + "user/ayla_access_token";
        JSONObject object =  new JSONObject();
        try {
            object.put("access_token", token);
            object.put("uuid", getUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AylaJsonRequest<AylaAPIRequest.EmptyResponse> request = new AylaJsonRequest<AylaAPIRequest.EmptyResponse>(
                Request.Method.POST, url, object.toString(), getHeadersWithToken(),
                AylaAPIRequest.EmptyResponse.class, null, listener, errorListener);

        AylaNetworks.sharedInstance().getLoginManager().sendUserServiceRequest(request);
        return request;
    }

    /**
     * Builds the map once with JSON content-type and accept headers plus an SDK-version header. It
     * returns the same instance on every later call.
     */
    private Map<String, String> getHeaders() {
        if (headers == null) {
            headers = new HashMap<String, String>();
            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");
            headers.put("x-register-sdk-version-android", "1.0");
        }
        return headers;
    }

    /**
     * Holds the same three headers as getHeaders plus an Authorization entry of Bearer followed by
     * _token. The map is built once on first use, and the same instance is returned after that,
     * its Authorization entry set again from the current _token on each call.
     */
    private Map<String, String> getHeadersWithToken() {
        if (headersWithToken == null) {
            headersWithToken = new HashMap<String, String>();
            headersWithToken.put("Content-Type", "application/json");
            headersWithToken.put("Accept", "application/json");
            headersWithToken.put("x-register-sdk-version-android", "1.0");
        }
        headersWithToken.put("Authorization","Bearer "+_token );
        return headersWithToken;
    }

    /**
     * Gson model of the login reply, which has an accessToken object and a user object. ssoLogin's
     * deliverResponse reads access_token, refreshToken.refresh_token and user.uuid from it.
     */
    public static class IdentityProviderAuth {
        @Expose
        private AccessTokenBean accessToken;
        @Expose
        private UserBean user;

        public AccessTokenBean getAccessToken() {
            return accessToken;
        }

        public void setAccessToken(AccessTokenBean accessToken) {
            this.accessToken = accessToken;
        }

        public UserBean getUser() {
            return user;
        }

        public void setUser(UserBean user) {
            this.user = user;
        }

        /**
         * This is also the full reply type of refreshToken. Field names must match the JSON keys,
         * because Gson maps by field name here; that is why access_token keeps its underscore.
         */
        public static class AccessTokenBean {

            @Expose
            private long expiration;
            @Expose
            private int expiresIn;
            @Expose
            private RefreshTokenBean refreshToken;
            @Expose
            private boolean expired;
            @Expose
            private String access_token;

            public long getExpiration() {
                return expiration;
            }

            public void setExpiration(long expiration) {
                this.expiration = expiration;
            }

            public int getExpiresIn() {
                return expiresIn;
            }

            public void setExpiresIn(int expiresIn) {
                this.expiresIn = expiresIn;
            }

            public RefreshTokenBean getRefreshToken() {
                return refreshToken;
            }

            public void setRefreshToken(RefreshTokenBean refreshToken) {
                this.refreshToken = refreshToken;
            }

            public boolean isExpired() {
                return expired;
            }

            public void setExpired(boolean expired) {
                this.expired = expired;
            }

            public String getAccess_token() {
                return access_token;
            }

            public void setAccess_token(String access_token) {
                this.access_token = access_token;
            }

            /**
             * Nested under refreshToken in the reply. Only refresh_token is read, and only by
             * ssoLogin, which saves it under REFRESH_TOKEN.
             */
            public static class RefreshTokenBean {

                @Expose
                private long expiration;
                @Expose
                private String refresh_token;

                public long getExpiration() {
                    return expiration;
                }

                public void setExpiration(long expiration) {
                    this.expiration = expiration;
                }

                public String getRefresh_token() {
                    return refresh_token;
                }

                public void setRefresh_token(String refresh_token) {
                    this.refresh_token = refresh_token;
                }

            }
        }

        /**
         * The reply type of getUserProfile, idpSignUp and fetchUserProfileWithPhone, and the user
         * part of the login reply.
         */
        public static class UserBean {

            /**
             * ssoLogin saves this under USER_ID_KEY. If the reply omits it, the value stays 0,
             * which the rest of this class treats as no user.
             */
            @Expose
            private long uuid;
            @Expose
            private String phone;
            @Expose
            private String email;
            @Expose
            private String firstname;
            @Expose
            private String lastname;
            @Expose
            private String nickname;
            @Expose
            private String appid;
            @Expose
            private String oemid;
            /**
             * Typed as Object, so Gson picks the Java type from the JSON value: a number such as 1
             * arrives as the Double 1.0, and a string arrives as a String.
             */
            @Expose
            private Object role;
            @Expose
            private long createtime;
            @Expose
            private long updatetime;

            public long getUuid() {
                return uuid;
            }

            public void setUuid(long uuid) {
                this.uuid = uuid;
            }

            public String getPhone() {
                return phone;
            }

            public void setPhone(String phone) {
                this.phone = phone;
            }

            public String getEmail() {
                return email;
            }

            public void setEmail(String email) {
                this.email = email;
            }

            public String getFirstname() {
                return firstname;
            }

            public void setFirstname(String firstname) {
                this.firstname = firstname;
            }

            public String getLastname() {
                return lastname;
            }

            public void setLastname(String lastname) {
                this.lastname = lastname;
            }

            public String getNickname() {
                return nickname;
            }

            public void setNickname(String nickname) {
                this.nickname = nickname;
            }

            public String getAppid() {
                return appid;
            }

            public void setAppid(String appid) {
                this.appid = appid;
            }

            public String getOemid() {
                return oemid;
            }

            public void setOemid(String oemid) {
                this.oemid = oemid;
            }

            public Object getRole() {
                return role;
            }

            public void setRole(Object role) {
                this.role = role;
            }

            public long getCreatetime() {
                return createtime;
            }

            public void setCreatetime(long createtime) {
                this.createtime = createtime;
            }

            public long getUpdatetime() {
                return updatetime;
            }

            public void setUpdatetime(long updatetime) {
                this.updatetime = updatetime;
            }
        }
    }

    /**
     * Input for idpSignUp. Only phone, password, firstname, lastname and nickname are read there,
     * so uuid and email are never sent.
     */
    public static class SSOUser {
        @Expose
        private String uuid;
        @Expose
        private String email;
        @Expose
        private String phone;
        @Expose
        private String password;
        @Expose
        private String firstname;
        @Expose
        private String lastname;
        @Expose
        private String nickname;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getEmail() {
            return email;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public String getPhone() {
            return phone;
        }

        public void setPhone(String phone) {
            this.phone = phone;
        }

        public String getPassword() {
            return password;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getFirstname() {
            return firstname;
        }

        public void setFirstname(String firstname) {
            this.firstname = firstname;
        }

        public String getLastname() {
            return lastname;
        }

        public void setLastname(String lastname) {
            this.lastname = lastname;
        }

        public String getNickname() {
            return nickname;
        }

        public void setNickname(String nickname) {
            this.nickname = nickname;
        }
    }
}
