/*
 * Runs Google sign-in for an activity and hands back an ID token. signIn builds a GoogleApiClient
 * on first use, tied to the activity through enableAutoManage, and starts the Google sign-in
 * screen with GOOGLE_SIGN_IN_REQUEST_CODE. The host must route that request code's result from
 * onActivityResult into handleSignInResult, as AbsMakeupLoginActivity does. A successful result
 * gives the account's ID token to the callback and then signs the client out.
 */
package com.renvozo.meitupic.framework.account;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.renvozo.library.account.util.AccountLogger;

import java.lang.ref.WeakReference;

/**
 * GoogleLoginManager
 *
 */
public class GoogleLoginManager {

    /**
     * Host activities compare the request code in onActivityResult with this value to tell Google
     * results from others.
     */
    public static final int GOOGLE_SIGN_IN_REQUEST_CODE = 9001;
    // App 在 google developer 平台注册的客户端ID。
    private final String webClientId = "YOUR_GOOGLE_WEB_CLIENT_ID";
    /**
     * Built once and reused, so later signIn calls keep the first activity and the first failure
     * callback.
     */
    private GoogleApiClient apiClient;

    /**
     * 调起Google 的登陆页面
     */
    public void signIn(FragmentActivity context, SignInCallback callback) {
        // A null or finishing activity starts nothing and calls no callback.
        if (context == null || context.isFinishing()) {
            return;
        }
        if (apiClient == null) {
            buildClient(context, callback);
        }
        // 启动谷歌授权界面
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
        if (signInIntent != null) {
            context.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_REQUEST_CODE);
        }

    }

    private void buildClient(FragmentActivity context, SignInCallback callback) {
        // Held weakly so the client, which lives as long as the activity, does not keep the
        // callback alive. If the callback is collected, connection failures are dropped without
        // notice.
        final WeakReference<SignInCallback> callbackWeakRef = new WeakReference<>(callback);
        // Requests an ID token for the web client ID plus the email address. That token is what
        // onLoginSuccess receives.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(webClientId)
                .requestEmail()
                .build();
        apiClient = new GoogleApiClient.Builder(context)
                .enableAutoManage(context /* FragmentActivity */, new GoogleApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
                        SignInCallback callback = callbackWeakRef.get();
                        if (callback != null) {
                            callback.onLoginFailed();
                        }
                    }
                })
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
    }

    public void handleSignInResult(Intent data, SignInCallback callback) {
        GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
        // A null callback ends here, with no logging and no sign-out.
        if (result == null || callback == null) {
            return;
        }
        AccountLogger.log("handleSignInResult:" + result.isSuccess());
        if (result.isSuccess()) {
            // Signed in successfully, show authenticated UI.
            GoogleSignInAccount acct = result.getSignInAccount();
            // If the account is missing, no callback is made, but the client is still signed out.
            if (acct != null) {
                callback.onLoginSuccess(acct.getIdToken());
            }
            disconnectClient();
        } else {
            AccountLogger.log("Sign out or unauthenticated:" + result.getStatus().getStatusCode() + result.getStatus().getStatusMessage());
            callback.onLoginFailed();
        }
    }

    /**
     * Signs out at once when connected. While the client is still connecting it only registers a
     * connection callback, and when neither holds, nothing happens.
     */
    private void disconnectClient() {
        if (apiClient == null) {
            return;
        }
        if (apiClient.isConnected()) {
            Auth.GoogleSignInApi.signOut(apiClient);
        } else if (apiClient.isConnecting()) {
            apiClient.registerConnectionCallbacks(new WeakConnectionCallbacks(apiClient));
        }
    }

    /**
     * onLoginSuccess gets the ID token, which can be null if none was issued. onLoginFailed covers
     * both a failed result and a client connection failure.
     */
    public interface SignInCallback {
        void onLoginSuccess(String idToken);

        void onLoginFailed();
    }

    private static final class WeakConnectionCallbacks implements GoogleApiClient.ConnectionCallbacks {
        private WeakReference<GoogleApiClient> clientRef;

        public WeakConnectionCallbacks(GoogleApiClient client) {
            clientRef = new WeakReference<>(client);
        }

        @Override
        public void onConnected(Bundle bundle) {
        }

        @Override
        public void onConnectionSuspended(int cause) {
        }
    }
}
