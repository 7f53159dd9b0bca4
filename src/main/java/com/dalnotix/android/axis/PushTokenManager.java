/*
 * Keeps the Firebase push token registered with the backend and cached in a private
 * SharedPreferences file. registerNewOrUpdatedToken fetches the current Firebase token. It
 * registers the device, using the token and the app bundle id, only when that token differs from
 * the stored one and the default provider holds an access token. On a successful response, it
 * stores the token the server returns. deregisterTokenRequest clears the cached token and sends an
 * unregister call without handling its result.
 */
package com.dalnotix.android.axis;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.firebase.messaging.FirebaseMessaging;
import com.dalnotix.android.AppServices;
import com.dalnotix.android.api.NodeHttpException;
import com.dalnotix.android.utils.LogUtils;
import com.dalnotix.api.NodeResponse;
import com.dalnotix.axis.CreateDeviceRequest;
import com.dalnotix.axis.PushTokenResponse;

import api.service.DeviceApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Manages push notification tokens.
 */

public class PushTokenManager {

    static final String TAG = "PushTokenManager";

    public static final String AXIS_PUSH_NOTIFICATION_TOKEN = "AxisPushNotificationToken";
    public static final String AXIS_PUSH_NOTIFICATION = "AxisPushNotification";

    /**
     * This holds the latest registration call, so that a newer registration can cancel one still
     * in flight.
     */
    Call<NodeResponse<PushTokenResponse>> mCreateDeviceCall;

    final String mAppBundleId;

    public PushTokenManager(String bundleId) {
        mAppBundleId = bundleId;
    }

    public void registerNewOrUpdatedToken(final Context context, final String storedToken) {

        FirebaseMessaging.getInstance().getToken()
                        .addOnSuccessListener(newToken -> {
                            DeviceApi mDeviceApi = AppServices.getInstance().getDefaultProvider().getPushApi();

                            // A null stored token always counts as new. An equal token skips
                            // registration entirely.
                            if(storedToken == null || !storedToken.equals(newToken)) {
                                // Update existing token
                                if(AppServices.getInstance().getDefaultProvider().hasAccessToken()) {
                                    CreateDeviceRequest request = new CreateDeviceRequest(newToken, mAppBundleId);
                                    // Cancels the previous registration, so only the newest
                                    // token's response can update the stored value.
                                    if (mCreateDeviceCall != null) {
                                        mCreateDeviceCall.cancel();
                                    }

                                    mCreateDeviceCall = mDeviceApi.registerDevice(request);
                                    mCreateDeviceCall.enqueue(new Callback<NodeResponse<PushTokenResponse>>() {
                                        @Override
                                        public void onFailure(Call<NodeResponse<PushTokenResponse>> call, Throwable e) {
                                            // Only NodeHttpException failures are logged. Any
                                            // other failure is dropped, and the stored token stays
                                            // unchanged.
                                            if(e instanceof NodeHttpException) {
                                                NodeHttpException nodeEx = (NodeHttpException) e;
                                                LogUtils.logDebug(TAG, nodeEx.getErrorMessage());
                                            }
                                        }

                                        @Override
                                        public void onResponse(Call<NodeResponse<PushTokenResponse>> call, Response<NodeResponse<PushTokenResponse>> response) {
                                            if(response.isSuccessful()) {
                                                NodeResponse<PushTokenResponse> result = response.body();
                                                PushTokenResponse pushToken = result.result;
                                                // Store new token
                                                storePushNotificationToken(pushToken.getToken(), context);
                                            }
                                        }
                                    });
                                }
                            }
                        });
    }

    public void deregisterTokenRequest(String token, Context context) {
        // The cached token is cleared before the call is sent, so local state is reset even if
        // unregistering fails.
        removePushNotificationToken(context);
        DeviceApi mDeviceApi = AppServices.getInstance().getDefaultProvider().getPushApi();
        Call<NodeResponse<String>> apiCall = mDeviceApi.unregisterDevice(token);
        apiCall.enqueue(new Callback<NodeResponse<String>>() {
            @Override
            public void onFailure(Call<NodeResponse<String>> call, Throwable t) {
            }

            @Override
            public void onResponse(Call<NodeResponse<String>> call, Response<NodeResponse<String>> response) {
            }
        });

    }

    public void removePushNotificationToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(AXIS_PUSH_NOTIFICATION_TOKEN);
        // apply writes asynchronously. A getToken call right after still sees the change through
        // the in-memory preferences.
        editor.apply();
    }

    public String getToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE);
        // Returns null when nothing is stored, which registerNewOrUpdatedToken treats as a new
        // token.
        return preferences.getString(AXIS_PUSH_NOTIFICATION_TOKEN, null);
    }

    public void storePushNotificationToken(String token, Context context) {
        SharedPreferences preferences = context.getSharedPreferences(AXIS_PUSH_NOTIFICATION, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(AXIS_PUSH_NOTIFICATION_TOKEN, token);
        editor.apply();
    }

}
