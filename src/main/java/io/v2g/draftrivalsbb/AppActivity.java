/*
 * Acts as the main cocos2d-x game activity and connects platform services to native (JNI) code.
 * onCreate binds NetworkService and the billing service, builds one GoogleApiClient for ID-token
 * sign-in and one for the Games API, and registers a Facebook login callback. onStart connects
 * both clients and sets googlePlayBackgroundLogin, so failures from that automatic connect stay
 * silent. startGooglePlaySignin clears the flag, so a later failure opens the resolution flow.
 * Results from the sign-in picker, purchase flow, Games resolution and achievements screen all
 * return through onActivityResult, which routes them by request code to native setters or to
 * InAppBilling.requestVerifyPurchase. onDestroy unbinds both services, and onTrimMemory passes
 * memory pressure to native releaseMemory.
 */
package io.v2g.draftrivalsbb;

import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.android.vending.billing.IInAppBillingService;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

import org.cocos2dx.lib.Cocos2dxActivity;

/**
 * Implementing ComponentCallbacks2 lets the activity receive onTrimMemory levels, which are
 * forwarded to native code below.
 */
public class AppActivity extends Cocos2dxActivity implements ComponentCallbacks2 {

    public static final String TAG = "DraftRivals";

    // Facebook members
    CallbackManager callbackManager;

    // IAB members
    IInAppBillingService mBillingService;

    // G+ members
    private GoogleApiClient mGoogleApiClient;
    /**
     * Carries only the Games API and scope, for achievements. It is kept apart from
     * mGoogleApiClient, which carries the sign-in API.
     */
    private GoogleApiClient mGooglePlayApiClient;
    /**
     * Last failure reported by the sign-in client. Only the failure listener assigns it and
     * nothing here resets it, so once set, showGoogleSignIn returns false.
     */
    private ConnectionResult connectionResult;
    /**
     * The four request codes tell onActivityResult which flow a result belongs to, so each value
     * must differ from the others.
     */
    public static final int RC_SIGN_IN = 0;    // requestCode for G+ sign-in picker
    public static final int RC_BUY = 1;        // requestCode for IAB purchase
    public static final int RC_PLAY_SIGN_IN = 2; // requestCode for Play Games sign-in
    public static final int REQUEST_ACHIEVEMENTS = 3;     // requestCode for Play Games achievements display
    /**
     * True after onStart's automatic connect, so Games connection failures are only logged.
     * startGooglePlaySignin sets it false, so a failure then launches resolution UI. It is static,
     * so every instance shares it.
     */
    public static boolean googlePlayBackgroundLogin = false;

    /**
     * Keeps the typed billing interface in mBillingService. InAppBilling reads that field from the
     * current activity, so it is null before the bind completes and after a disconnect.
     */
    ServiceConnection mBillingServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBillingService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // asInterface wraps the raw binder in a proxy that exposes the billing AIDL methods.
            mBillingService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * The binding exists to create NetworkService and start its loop, which happens inside its
     * onBind. The callbacks here only log.
     */
    ServiceConnection mNetworkServiceConn = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            Log.i(TAG, String.format("mNetworkServiceConn onServiceConnected to %s", componentName.getClassName()));
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            Log.i(TAG, "mNetworkServiceConn onServiceDisconnected");
        }
    };

    // G+ connection callback functions
    GoogleApiClient.ConnectionCallbacks mSignInConnectionCallBack = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Log.i(TAG, "AppActivity GoogleApiClient.onConnected");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.i(TAG, "AppActivity GoogleApiClient.onConnectionSuspended");
        }
    };

    GoogleApiClient.OnConnectionFailedListener mSigninConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e(TAG, "AppActivity GoogleApiClient.onConnectionFailed");
            // Caching the failure makes showGoogleSignIn stop opening the picker from then on.
            AppActivity.this.connectionResult = connectionResult;
        }
    };

    // Google Play callback functions
    GoogleApiClient.ConnectionCallbacks mPlayConnectionCallBack = new GoogleApiClient.ConnectionCallbacks() {
        @Override
        public void onConnected(@Nullable Bundle bundle) {
            Log.i(TAG, "AppActivity GooglePlayApiClient.onConnected");
        }

        @Override
        public void onConnectionSuspended(int i) {
            Log.i(TAG, "AppActivity GooglePlayApiClient.onConnectionSuspended");
        }
    };

    GoogleApiClient.OnConnectionFailedListener mPlayConnectionFailedListener = new GoogleApiClient.OnConnectionFailedListener() {
        @Override
        public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
            Log.e(TAG, "AppActivity GooglePlayApiClient.onConnectionFailed");
            // In the background case nothing is done, so a failed automatic connect at start shows
            // no UI.
            if (googlePlayBackgroundLogin) {
            } else {
                // Resolution runs under RC_PLAY_SIGN_IN. Its outcome arrives in onActivityResult,
                // which reconnects the Games client on RESULT_OK or shows an error dialog
                // otherwise.
                if (BaseGameUtils.resolveConnectionFailure(AppActivity.this, mGooglePlayApiClient, connectionResult, RC_PLAY_SIGN_IN, "error")) {

                }
            }

        }
    };

    native void releaseMemory(int level);
    /**
     * onActivityResult calls these three for RC_SIGN_IN, in the order status, token, result.
     */
    public native void setGoogleSignInResult(boolean result);
    public native void setGoogleSignInStatus(String status);
    public native void setGoogleSignInToken(String token);

    /**
     * Clearing the flag before connect() makes any failure from this attempt go to the resolution
     * flow instead of being ignored.
     */
    public void startGooglePlaySignin() {
        googlePlayBackgroundLogin = false;
        mGooglePlayApiClient.connect();
    }

    public boolean getGoogleApiClientIsConnected() {
        return mGooglePlayApiClient.isConnected();
    }

    /**
     * When the Games client is not connected, the unlock is skipped and nothing is reported back.
     */
    public void unlockAchievement(String id) {
        if (mGooglePlayApiClient.isConnected()) {
            Games.Achievements.unlock(mGooglePlayApiClient, id);
        }
    }

    public void showAchievements() {
        if (mGooglePlayApiClient.isConnected()) {
            Intent intent = Games.Achievements.getAchievementsIntent(mGooglePlayApiClient);
            // The result is handled in the REQUEST_ACHIEVEMENTS branch, where
            // RESULT_RECONNECT_REQUIRED disconnects the Games client.
            startActivityForResult(intent, REQUEST_ACHIEVEMENTS);
        }
    }

    /**
     * Returns true when the sign-in picker was launched, which happens only while no failed
     * connection result is cached.
     */
    public boolean showGoogleSignIn() {
        // Check if there is a cached connection result
        boolean signInStarted;
        // The picker opens only while no sign-in failure is cached.
        if (connectionResult == null) {
            Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
            startActivityForResult(signInIntent, RC_SIGN_IN);

            // It also starts an interactive Games connection if one isn't already up, so one user
            // action covers both sign-ins.
            if (!getGoogleApiClientIsConnected()) {
                startGooglePlaySignin();
            }

            signInStarted = true;
        } else {
            signInStarted = false;
        }
        return signInStarted;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every result is forwarded here so a Facebook login result can reach the callback
        // registered in onCreate.
        callbackManager.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RC_SIGN_IN) {
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            // Starts empty, so native code receives an empty token when sign-in fails or returns
            // no account.
            String id_token = new String();
            if (result.isSuccess() && result.getSignInAccount() != null) {
                id_token = result.getSignInAccount().getIdToken();
            }
            setGoogleSignInStatus(result.getStatus().getStatusMessage());
            setGoogleSignInToken(id_token);
            // The success flag is set last, after the status message and token have been handed
            // over.
            setGoogleSignInResult(result.isSuccess());
        } else if (requestCode == RC_BUY) {
            // RESPONSE_CODE defaults to 0 when absent. It is used only in the error log.
            int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
            if (resultCode == RESULT_OK) {
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");

                InAppBilling.requestVerifyPurchase(dataSignature, purchaseData);
            } else {
                Log.e(TAG, String.format("Error %d during In-App Billing purchase", responseCode));
                // A cancelled or failed purchase still reaches native verification, with "n/a" in
                // both arguments.
                InAppBilling.requestVerifyPurchase("n/a", "n/a");
            }
        } else if (requestCode == RC_PLAY_SIGN_IN) {
            if (resultCode == RESULT_OK) {
                // Connects again after the user completed resolution. Success is then reported
                // asynchronously through mPlayConnectionCallBack.
                mGooglePlayApiClient.connect();
                Log.i(TAG, "AppActivity GooglePlayApiClient.onConnected after popup");
            } else {
                // Bring up an error dialog to alert the user that sign-in failed
                BaseGameUtils.showActivityResultError(this, requestCode, resultCode, GamesActivityResultCodes.RESULT_SIGN_IN_FAILED);
                Log.e(TAG, "AppActivity GooglePlayApiClient.onConnectionFailed after popup");
            }
        } else if (requestCode == REQUEST_ACHIEVEMENTS) {
            if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
                Log.i(TAG, "Google Play reconnect required");
                // After this disconnect getGoogleApiClientIsConnected returns false, so the next
                // showGoogleSignIn starts Games sign-in again.
                mGooglePlayApiClient.disconnect();
            } else {
                Log.e(TAG, String.format("Unused achievements response code of %d", resultCode));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.i(TAG, "AppActivity onCreate");
        Intent networkServiceIntent = new Intent(this, NetworkService.class);
        // The flags create the service on bind. BIND_IMPORTANT and BIND_ABOVE_CLIENT tell the
        // system to rank the network service's process importance at or above this activity's.
        networkServiceIntent.setPackage("io.v2g.draftrivalsbb");
        if (!bindService(networkServiceIntent, mNetworkServiceConn, BIND_IMPORTANT | BIND_ABOVE_CLIENT | BIND_AUTO_CREATE)) {
            Log.e(TAG, "Unable to bind to network service");
        }

        // Configure G+ sign-in to request an ID token.
        // ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(R.string.default_web_client_id))
                .build();

        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.

        // Sign-in to G+
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addConnectionCallbacks(mSignInConnectionCallBack)
                .addOnConnectionFailedListener(mSigninConnectionFailedListener)
                .build();

        // Sign-in to Google Play achievements
        mGooglePlayApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(mPlayConnectionCallBack)
                .addOnConnectionFailedListener(mPlayConnectionFailedListener)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();

        // Setup IAB
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        // bindService needs an explicit intent on current Android. Pinning the package to the Play
        // Store app makes this intent explicit and limits the bind to that app.
        serviceIntent.setPackage("com.android.vending");
        if (!bindService(serviceIntent, mBillingServiceConn, BIND_AUTO_CREATE)) {
            Log.e(TAG, "Unable to bind to billing service");
        }

        // Facebook setup
        AppEventsLogger.activateApp(getApplication());
        // This must exist before any login result arrives, because onActivityResult calls it
        // unconditionally.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // Success reports true to native code. Cancel and error both report false.
                        FacebookHelper.onLogin(true);
                    }

                    @Override
                    public void onCancel() {
                        FacebookHelper.onLogin(false);
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        FacebookHelper.onLogin(false);
                    }
                });
    }

    // G+ sign-in
    @Override
    protected void onStart() {
        super.onStart();
        // connect() returns before any result, so the flag set just below is already true when an
        // automatic failure is delivered to the listener.
        mGoogleApiClient.connect();
        mGooglePlayApiClient.connect();
        googlePlayBackgroundLogin = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        mGoogleApiClient.disconnect();
        // The Games client is disconnected only if it is connected. The sign-in client is always
        // disconnected.
        if (getGoogleApiClientIsConnected()) {
            mGooglePlayApiClient.disconnect();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Unbinding the last bound client lets NetworkService be destroyed, and its onDestroy
        // stops the native network loop.
        if (mNetworkServiceConn != null) {
            unbindService(mNetworkServiceConn);
        }

        if (mBillingServiceConn != null) {
            unbindService(mBillingServiceConn);
        }

        Log.i(TAG, "AppActivity onDestroy");
    }

    @Override
    public void onTrimMemory(int memory_level) {

        // %1$d is a positional format that prints the trim level.
        Log.w(TAG, String.format("onTrimMemory level %1$d", memory_level));

        // Attempt garbage collection
        System.gc();

        // Garbage collection is requested first, then native code receives the same level to free
        // its own memory.
        releaseMemory(memory_level);
    }
}
