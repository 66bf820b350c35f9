/*
 * Runs runtime permission requests through AndPermission for a Fragment or a Context and sends
 * each outcome, with the caller's request code, to an OnRequestPermissionListener. On API levels
 * above 28 both public overloads handle READ_PHONE_STATE first. Requested alone, it is reported as
 * granted at once without asking; mixed with other permissions, it is dropped before the rest are
 * requested. The private request methods wait 100 ms on the caller's looper before starting, and
 * they split denials into always-denied and ordinary ones.
 */
package com.zenlavan.chiyun.util.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.zenlavan.chiyun.util.CMIDGenerator;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.Arrays;

public class CMPermissionHelper {
    /**
     * A single static generator serves every caller in the process. It is built with 4096 (1 <<
     * 12).
     */
    private static CMIDGenerator cmidGenerator = new CMIDGenerator(1 << 12);

    public static void requestPermission(int requestCode,
                                         Fragment reference, @NonNull OnRequestPermissionListener listener, @NonNull String... values) {
        ArrayList<String> firstHandleValue = new ArrayList<>(Arrays.asList(values));
        // SDK_INT > 28 means API 29 and up. If values is just {READ_PHONE_STATE}, the listener
        // gets onRequestPermissionGranted synchronously with that one-item list and no request is
        // made.
        if (Build.VERSION.SDK_INT > 28
                && firstHandleValue.contains(Manifest.permission.READ_PHONE_STATE)) {
            if (firstHandleValue.size() == 1) {
                listener.onRequestPermissionGranted(requestCode, firstHandleValue);
            } else {
                // remove drops one occurrence, so {CAMERA, READ_PHONE_STATE} becomes {CAMERA}, and
                // the granted callback then lists only CAMERA. A duplicated READ_PHONE_STATE entry
                // would stay in the list.
                firstHandleValue.remove(Manifest.permission.READ_PHONE_STATE);
                String[] valueArray = new String[firstHandleValue.size()];
                for (int i = 0; i < firstHandleValue.size(); i++) {
                    valueArray[i] = firstHandleValue.get(i);
                }
                request(requestCode, reference, listener, valueArray);
            }
        } else {
            request(requestCode, reference, listener, values);
        }
    }

    private static void request(int requestCode, Fragment reference,
                                @NonNull OnRequestPermissionListener listener, @NonNull String[] values) {
        // new Handler() binds to the calling thread's looper, so this must run on a looper thread.
        // The request itself starts 100 ms later, after this method has returned.
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            // When the library asks for a rationale, the listener gets a RationWatcher and must
            // call its confirm or cancel method to resume or end the request.
            AndPermission.with(reference)
                    .runtime()
                    .permission(values)
                    .rationale((context, data, executor) ->
                            listener.onRequestPermissionRationale(requestCode, new RationWatcher(context, data, executor)))
                    .onDenied(data -> {
                        // Denials that the library reports as permanent (the user chose not to be
                        // asked again) go to onRequestPermissionAlwaysDenied; any other denial
                        // goes to onRequestPermissionDenied.
                        if (AndPermission.hasAlwaysDeniedPermission(reference, data)) {
                            listener.onRequestPermissionAlwaysDenied(requestCode, data);
                        } else {
                            listener.onRequestPermissionDenied(requestCode, data);
                        }
                    })
                    .onGranted(data -> listener.onRequestPermissionGranted(requestCode, data))
                    .start();
        }, 100);
    }

    /**
     * Handles READ_PHONE_STATE the same way as the Fragment overload, but makes the request
     * through a Context.
     */
    public static void requestPermission(int requestCode,
                                         Context context, @NonNull OnRequestPermissionListener listener, @NonNull String... values) {
        ArrayList<String> firstHandleValue = new ArrayList<>(Arrays.asList(values));
        if (Build.VERSION.SDK_INT > 28
                && firstHandleValue.contains(Manifest.permission.READ_PHONE_STATE)) {
            if (firstHandleValue.size() == 1) {
                listener.onRequestPermissionGranted(requestCode, firstHandleValue);
            } else {
                firstHandleValue.remove(Manifest.permission.READ_PHONE_STATE);
                String[] valueArray = new String[firstHandleValue.size()];
                for (int i = 0; i < firstHandleValue.size(); i++) {
                    valueArray[i] = firstHandleValue.get(i);
                }
                request(requestCode, context, listener, valueArray);
            }
        } else {
            request(requestCode, context, listener, values);
        }
    }

    private static void request(int requestCode,
                                Context context, @NonNull OnRequestPermissionListener listener, @NonNull String[] values) {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            AndPermission.with(context)
                    .runtime()
                    .permission(values)
                    .rationale((ctx, data, executor) ->
                            listener.onRequestPermissionRationale(requestCode, new RationWatcher(ctx, data, executor)))
                    .onDenied(data -> {
                        // Permanent denial is checked against the same Context the request was
                        // made with.
                        if (AndPermission.hasAlwaysDeniedPermission(context, data)) {
                            listener.onRequestPermissionAlwaysDenied(requestCode, data);
                        } else {
                            listener.onRequestPermissionDenied(requestCode, data);
                        }
                    })
                    .onGranted(data -> listener.onRequestPermissionGranted(requestCode, data))
                    .start();
        }, 100);
    }

    /**
     * Each call advances the shared static generator, so codes are drawn from one source for every
     * caller.
     */
    public static int requestCodeCreator() {
        return cmidGenerator.next();
    }
}
