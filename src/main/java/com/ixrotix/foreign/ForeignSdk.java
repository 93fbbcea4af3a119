/*
 * Connects the game to Facebook and Google sign-in, a login based on a locally stored device id,
 * and Google Play in-app billing through IabHelper. initSDK must run first, because it creates the
 * Facebook CallbackManager and the IabHelper that onActivityResult and pay rely on. It also starts
 * billing setup, which queries owned inventory once it succeeds. Each successful login ends in
 * loginSuccess, which hands a token/userId/type JSON to invokeJsMethod("login") on the GL thread.
 * pay stores its argument in payParam, and the purchase listener later adds receipt fields to that
 * object, starts consumption and sends it as googlePayCallback, or sends exchangeFail.
 */
package com.ixrotix.foreign;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import com.ixrotix.orangesdk.base.OrangeSdkBase;
import com.ixrotix.palace.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.android.trivialdrive.util.IabHelper;
import com.google.android.trivialdrive.util.IabResult;
import com.google.android.trivialdrive.util.Inventory;
import com.google.android.trivialdrive.util.Purchase;

import java.util.Arrays;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ForeignSdk extends OrangeSdkBase {
    /**
     * Stays null until initSDK runs. Results forwarded from onActivityResult pass through it,
     * which lets the Facebook callback registered in initSDK fire.
     */
    private CallbackManager callbackManager = null;
    protected static String TAG = "foreignSdk";
    /**
     * Request code for the Google sign-in intent. onActivityResult parses a Google account only
     * when a result carries this code and mHelper has not claimed it.
     */
    private final int RC_SIGN_IN = 666;
    /**
     * Request code handed to launchPurchaseFlow, so that the billing result comes back through
     * onActivityResult to mHelper.
     */
    static final int RC_REQUEST = 10001; // 请求码.
    /**
     * Holds the object from the most recent pay call. The purchase listener writes its receipt
     * fields into whichever object is stored here.
     */
    private JSONObject payParam = null;

    /**
     * Built in initSDK with the google_public_key string resource. It serves setup, the inventory
     * query, purchase, consumption and activity-result dispatch.
     */
    private IabHelper mHelper;

    @Override
    public void initSDK() {
        super.initSDK();
        // Must exist before the callback registration below and before any activity result is
        // forwarded to it.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        AccessToken accessToken = loginResult.getAccessToken();
                        // The Facebook access token string and user id become the token and userId
                        // of the login JSON.
                        loginSuccess("facebook", accessToken.getToken(), accessToken.getUserId());
                    }

                    @Override
                    public void onCancel() {
                        // Cancel and error are only logged, so the game receives no login message
                        // for them.
                        Log.i(TAG, "取消登录");
                    }

                    @Override
                    public void onError(FacebookException error) {
                        Log.i(TAG, error.toString());
                    }
                });

        String publicKey = gameActvity.getResources().getString(R.string.google_public_key);
        // 创建 IabHelper.
        mHelper = new IabHelper(gameActvity, publicKey);
        mHelper.enableDebugLogging(true);
        // 开始设置。 这连接到 Google Play 并检查设备是否可以处理我们的应用程序。
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {
                Log.d(TAG, "Setup finished.");
                if (!result.isSuccess()) {
                    Log.d(TAG, "Setup fail.");
                    return;
                }
                // The field is checked again here because this callback runs only after the
                // asynchronous setup has finished.
                if (mHelper == null) {
                    Log.d(TAG, "Setup fail.");
                    return;
                }
                Log.d(TAG, "Setup success.");
                // Inventory is queried only after a successful setup.
                queryInventory();
            }
        });
    }

    @Override
    public void login() {
        super.login();
    }

    @Override
    public void otherLogin(String data) {
        // Any other value, null included, falls through to the device-id login, because
        // "google".equals(null) is false.
        if ("google".equals(data)) {
            googleLogin();
        } else if ("facebook".equals(data)) {
            facebookLogin();
        } else {
            ykLogin();
        }
    }

    public void facebookLogin() {
        // Only public_profile is requested. The outcome arrives later via onActivityResult,
        // callbackManager and the callback registered in initSDK.
        LoginManager.getInstance().logInWithReadPermissions(gameActvity, Arrays.asList("public_profile"));
    }

    public void googleLogin() {
        // The google_token string resource goes to requestIdToken, so the account read in
        // handleSignInResult carries an id token.
        String tokenId = gameActvity.getResources().getString(R.string.google_token);
        GoogleSignInOptions googleOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(tokenId)
                .requestEmail()
                .build();
        GoogleSignInClient googleSignInClient = GoogleSignIn.getClient(gameActvity, googleOptions);
        Intent signInIntent = googleSignInClient.getSignInIntent();
        // The result returns in onActivityResult under RC_SIGN_IN.
        gameActvity.startActivityForResult(signInIntent, RC_SIGN_IN);
    }

    public void ykLogin() {
        // The missing permission is requested, but the login below only needs the stored id and
        // goes on either way.
        if (ActivityCompat.checkSelfPermission(gameActvity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(gameActvity, new String[]{Manifest.permission.READ_PHONE_STATE}, 1);
        }
        // The id lives in the private "uuid" preferences file under the key deviceId, so the same
        // value is reused on later launches.
        SharedPreferences preferences = gameActvity.getSharedPreferences("uuid", Context.MODE_PRIVATE);
        String uuid = preferences.getString("deviceId", "");
        // An empty string is the default for a missing key, so it marks the first run. A random
        // UUID is then created and saved with commit, which writes synchronously.
        if ("".equals(uuid)) {
            //生成新的uuid
            uuid = UUID.randomUUID().toString();
            //获取编辑器对象
            SharedPreferences.Editor edit = preferences.edit();
            //保存uuid值
            edit.putString("deviceId", uuid);
            //提交
            edit.commit();
        }
        // Device login sends an empty token and uses the stored UUID as the userId.
        loginSuccess("yk", "", uuid);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 将此活动的结果传递给 mHelper 以进行处理
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
        } else {
            // Results that the billing helper does not claim go to Facebook's callback manager,
            // then to the base class, and finally to Google sign-in if the code is RC_SIGN_IN.
            callbackManager.onActivityResult(requestCode, resultCode, data);
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == RC_SIGN_IN) {
                // getSignedInAccountFromIntent returns an already completed task, so
                // handleSignInResult can read it straight away.
                Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
                handleSignInResult(task);
            }
        }
    }

    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            // getResult rethrows a sign-in failure as ApiException. On success, the id token and
            // the Google account id go to loginSuccess.
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            loginSuccess("google", account.getIdToken(), account.getId());
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            Log.e(TAG, "signInRes ult:failed code = " + e.getStatusCode() + " message = " + e.getLocalizedMessage());
        }
    }

    private void loginSuccess(String type, String token, String userId) {
        final JSONObject loginData = new JSONObject();
        try {
            loginData.put("token", token);
            loginData.put("userId", userId);
            loginData.put("type", type);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The JS call is posted through runOnGLThread instead of running on the thread that
        // delivered the login result.
        gameActvity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                invokeJsMethod("login", loginData);
            }
        });
    }

    @Override
    public String getChannelId() {
        // Fixed channel id reported to the base class for this SDK.
        return "foreignSdk";
    }

    /**
     * 查询库存
     */
    private void queryInventory() {
        Log.e(TAG, "Query inventory start");
        try {
            // queryInventoryAsync throws IabAsyncInProgressException while another helper
            // operation is running. In that case the query is skipped and only the stack trace is
            // printed.
            mHelper.queryInventoryAsync(mGotInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        }
    }

    // Listener that's called when we finish querying the items and subscriptions we own
    // 在我们查询拥有的产品和订阅结束后调用
    private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.e(TAG, "Query inventory finished.");
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                return;
            }
            // Checks only whether the one hard-coded product id is owned, and logs the answer.
            // Nothing is consumed or reported to the game.
            if (inventory.hasPurchase("com.ixrotix.tw_1yb")) {
                Log.d(TAG, "存在已经购买的产品");
            } else {
                Log.d(TAG, "不存在已经购买的产品");
            }
        }
    };

    @Override
    public void pay(JSONObject obj) {
        super.pay(obj);
        try {
            // Stored before the purchase is launched, so that the purchase listener can extend
            // this same object.
            payParam = obj;
            // productId and payload must be present. If either is missing, JSONException is thrown
            // before any purchase starts, and the game receives no message.
            mHelper.launchPurchaseFlow(gameActvity, obj.getString("productId"), RC_REQUEST,
                    mPurchaseFinishedListener, obj.getString("payload"));
        } catch (IabHelper.IabAsyncInProgressException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private IabHelper.OnConsumeFinishedListener mConsumeFinishedListener =
            new IabHelper.OnConsumeFinishedListener() {
                @Override
                public void onConsumeFinished(Purchase purchase, IabResult result) {
                    Log.d(TAG, "Consumption finished. Purchase: " +
                            purchase + ", result: " + result);

                    // The consumption outcome is only logged. The game's notification is sent from
                    // the purchase listener, independent of this result.
                    if (result.isSuccess()) {
                        // 正确消耗
                        Log.d(TAG, "Consumption successful. Provisioning.");
                    } else {
                        Log.d(TAG, "Error while consuming: " + result);
                    }
                }
            };
    // 购买后回调
    private IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
            = new IabHelper.OnIabPurchaseFinishedListener() {
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            Log.d(TAG, "Purchase finished: " + result + ", purchase: " + purchase);

            // 如果未完成支付，则退出
            if (result.isFailure()) {
                Log.d(TAG, "Error purchasing: " + result);
                // 谷歌支付失败
                gameActvity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        OrangeSdkBase.sdk.invokeJsMethod("exchangeFail", null);
                    }
                });
                return;
            } else {
                Log.d(TAG, "Purchase successful.");
            }
            // 支付成功
            try {
                // Receipt fields are added to the stored pay request. The game therefore gets its
                // original keys plus signature, orderId, developerPayload, purchaseToken,
                // purchaseData and type "google".
                payParam.put("signature", purchase.getSignature());
                payParam.put("orderId", purchase.getOrderId());
                payParam.put("developerPayload", purchase.getDeveloperPayload());
                payParam.put("purchaseToken", purchase.getToken());
                payParam.put("purchaseData", purchase.getOriginalJson());
                payParam.put("type", "google");
                // Consumption starts before the game is notified. If it throws
                // IabAsyncInProgressException, control jumps to the catch and the
                // googlePayCallback post below never happens.
                mHelper.consumeAsync(purchase, mConsumeFinishedListener);

                //将充值的信息返回给游戏中进行判断
                final JSONObject jsonObject = payParam;
                gameActvity.runOnGLThread(new Runnable() {
                    @Override
                    public void run() {
                        OrangeSdkBase.sdk.invokeJsMethod("googlePayCallback", jsonObject);
                    }
                });
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

}
