package com.melmelin.joyphotos.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * Opened by WeChat with the answer to a sign-in request. On success it sends the in-app broadcast
 * "com.melmelin.joyphotos.weixinentry" with the account's "openid", which UserRegistration listens
 * for; a cancel or failure sends nothing. Shows no screen.
 */
public class WXEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        // A false return means the intent was not a WeChat one. The activity is finished so no
        // empty screen remains.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent keeps getIntent pointing at the newest answer.
        setIntent(intent);
        if (!api.handleIntent(intent, this)) {
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        // Requests from WeChat are not handled. The screen just closes.
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        Log.d("yoghurt", "WXEntryActivity errCode=" + resp.errCode);
        // Only a successful sign-in answer is passed on. Every other answer just closes the
        // screen.
        if (resp instanceof SendAuth.Resp && resp.errCode == BaseResp.ErrCode.ERR_OK) {
            Intent intent = new Intent("com.melmelin.joyphotos.weixinentry");
            intent.putExtra("openid", resp.openId);
            // Only receivers registered with LocalBroadcastManager in this process, and registered
            // at this moment, receive it.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
        finish();
    }
}
