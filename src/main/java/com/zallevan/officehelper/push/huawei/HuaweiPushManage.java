/*
 * Connects to Huawei Mobile Services in two steps so that a push token can be requested.
 * initHuaweiPush builds and connects a client with the Huawei ID sign-in API; its onConnected
 * starts initPush, which builds and connects a second client with the push API, whose onConnected
 * calls getToken. The sign-in client is kept in the shared field client, and both the connection
 * logs and getToken read that field. The token itself is not read in getToken's callback;
 * HuaweiPushReceiver.onToken is the path that forwards a token to PushManage.
 */
package com.zallevan.officehelper.push.huawei;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.api.HuaweiApiClient;
import com.huawei.hms.support.api.client.PendingResult;
import com.huawei.hms.support.api.client.ResultCallback;
import com.huawei.hms.support.api.hwid.HuaweiId;
import com.huawei.hms.support.api.hwid.HuaweiIdSignInOptions;
import com.huawei.hms.support.api.push.HuaweiPush;
import com.huawei.hms.support.api.push.TokenResult;
import com.zallevan.officehelper.util.Util;

public class HuaweiPushManage {

    /**
     * Lazily created single instance; the Context given on the first getInstance call is the one
     * used from then on.
     */
    private static HuaweiPushManage INSTANCE;

    private Context mContext;

    private HuaweiApiClient client;

    public static HuaweiPushManage getInstance(Context context) {
        // The check and assignment are not synchronized, so the instance is assumed to be
        // requested from one thread.
        if (INSTANCE == null) {
            INSTANCE = new HuaweiPushManage(context);
        }
        return INSTANCE;
    }

    private HuaweiPushManage(Context context) {
        this.mContext = context;
    }

    public void initHuaweiPush() {
        System.out.println("初始化华为推送");
        // 创建华为推送，注意：此时可能尚未连接成功，可通过此client主动发起连接
        // 但通过此client调用注册等接口的时机需要等到client.isConnected()==true或者收到onConnected回调之后
        HuaweiIdSignInOptions options =
                new HuaweiIdSignInOptions.Builder(HuaweiIdSignInOptions.DEFAULT_SIGN_IN).build();
        // Stored in the field because the callbacks below and getToken read it after this method
        // returns.
        client = new HuaweiApiClient.Builder(mContext)
                .addApi(HuaweiId.SIGN_IN_API, options)
                .addScope(HuaweiId.HUAEWEIID_BASE_SCOPE)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        Util.print("huawei hws client connected: " + client.isConnected());
                        // The push API client is only built once the sign-in client reports it is
                        // connected.
                        initPush();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Util.print("huawei hws Suspended, cause: " + i + ", IsConnected: " + client.isConnected());
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Util.print("huawei hws client connected failed: " + connectionResult.getErrorCode());
                    }
                })
                .build();

        // 手动触发连接，连接成功与否会回调
        // onConnectionFailed 或 onConnected 方法
        client.connect();
    }

    /**
     * apiClient is a local variable, so nothing outside this method keeps a reference to the push
     * client.
     */
    private void initPush() {
        // 创建华为推送，注意：此时可能尚未连接成功，可通过此client主动发起连接
        // 但通过此client调用注册等接口的时机需要等到client.isConnected()==true或者收到onConnected回调之后
        HuaweiApiClient apiClient = new HuaweiApiClient.Builder(mContext)
                .addApi(HuaweiPush.PUSH_API)
                .addConnectionCallbacks(new HuaweiApiClient.ConnectionCallbacks() {
                    @Override
                    public void onConnected() {
                        // This log and getToken both inspect the sign-in client in the field
                        // client, not apiClient.
                        Util.print("huawei push client connected: " + client.isConnected());
                        getToken();
                    }

                    @Override
                    public void onConnectionSuspended(int i) {
                        Util.print("huawei push Suspended, cause: " + i + ", IsConnected: " + client.isConnected());
                    }
                })
                .addOnConnectionFailedListener(new HuaweiApiClient.OnConnectionFailedListener() {
                    @Override
                    public void onConnectionFailed(ConnectionResult connectionResult) {
                        Util.print("huawei push client connected failed: " + connectionResult.getErrorCode());
                    }
                })
                .build();

        // 手动触发连接，连接成功与否会回调
        // onConnectionFailed 或 onConnected 方法
        apiClient.connect();
    }

    private void getToken() {
        // Requesting a token on a disconnected client is skipped with only a log line; nothing
        // retries it.
        if (!client.isConnected()) {
            Util.print("get token failed, HMS is disconnect.");
            return;
        }

        // 通过异步接口获取Push Token，返回结果在TokenResult中
        PendingResult<TokenResult> tokenResult = HuaweiPush.HuaweiPushApi.getToken(client);
        tokenResult.setResultCallback(new ResultCallback<TokenResult>() {
            @Override
            public void onResult(TokenResult result) {
            }
        });
    }
}
