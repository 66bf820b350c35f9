/* Stand-in for the cloud SDK (no registry serves it), written from the app's calls; see stubs/standin/Cloud.java. */
package com.aylanetworks.aylasdk;

import com.android.volley.Request;
import com.android.volley.Response;
import com.aylanetworks.aylasdk.AylaAPIRequest.EmptyResponse;
import com.aylanetworks.aylasdk.error.ErrorListener;

import standin.Cloud;

/** Account calls made before a session exists: e-mail sign-up, confirmation, password reset. */
public class AylaLoginManager {
    private static final String USER_SERVICE_URL = "https://user.cloud.example/";

    /** The user service base (system property chiyun.userservice.url) followed by path. */
    public String userServiceUrl(String path) {
        return System.getProperty("chiyun.userservice.url", USER_SERVICE_URL) + path;
    }

    public void sendUserServiceRequest(Request<?> request) {
        AylaNetworks.sharedInstance().send(request);
    }

    public void signUp(AylaUser user, AylaEmailTemplate template, Response.Listener<AylaUser> listener,
                       ErrorListener errorListener) {
        Cloud.async(() -> Cloud.signUp(user, template.subject), listener, errorListener);
    }

    public void resendConfirmationEmail(String email, AylaEmailTemplate template,
                                        Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        Cloud.async(() -> Cloud.resendConfirmation(email, template.subject), listener, errorListener);
    }

    public void confirmSignUp(String token, Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        Cloud.async(() -> Cloud.confirm(token), listener, errorListener);
    }

    public void requestPasswordReset(String email, AylaEmailTemplate template,
                                     Response.Listener<EmptyResponse> listener, ErrorListener errorListener) {
        Cloud.async(() -> Cloud.requestReset(email, template.subject), listener, errorListener);
    }

    /** Sets the new password of the account the reset token (from the reset e-mail) belongs to. */
    public void resetPassword(String newPassword, String resetToken, Response.Listener<EmptyResponse> listener,
                              ErrorListener errorListener) {
        Cloud.async(() -> Cloud.resetPassword(newPassword, resetToken), listener, errorListener);
    }
}
