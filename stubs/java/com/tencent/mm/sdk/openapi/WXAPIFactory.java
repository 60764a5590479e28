// Stand-in for the WeChat SDK's WXAPIFactory (legacy com.tencent.mm.sdk package; not served):
// a sign-in request (SendAuth.Req) is answered for the stand-in WeChat account a test sets with
// setStandInAccount (its openid), or with a cancel when none is set. As WeChat does, the answer is
// delivered by starting the app's <package>.wxapi.WXEntryActivity, whose handleIntent reads it.
package com.tencent.mm.sdk.openapi;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import java.util.UUID;

public class WXAPIFactory {

    private static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "_wxapi_baseresp_errcode";
    private static final String EXTRA_TRANSACTION = "_wxapi_baseresp_transaction";
    private static final String EXTRA_OPEN_ID = "_wxapi_baseresp_openId";
    private static final String EXTRA_CODE = "_wxapi_sendauth_resp_token";
    private static final String EXTRA_STATE = "_wxapi_sendauth_resp_state";
    private static final int COMMAND_SENDAUTH = 1;

    private static String standInOpenId;

    private WXAPIFactory() {
    }

    /** Test-facing: the openid the next sign-in gives; null makes it a cancel. */
    public static synchronized void setStandInAccount(String openId) {
        standInOpenId = openId;
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new StandInWXAPI(context, appId);
    }

    private static class StandInWXAPI implements IWXAPI {

        private final Context context;
        private final String appId;
        private boolean registered;

        StandInWXAPI(Context context, String appId) {
            this.context = context;
            this.appId = appId;
        }

        @Override
        public boolean registerApp(String appId) {
            registered = this.appId == null || this.appId.equals(appId);
            return registered;
        }

        @Override
        public boolean sendReq(BaseReq req) {
            // Only sign-in requests are answered. Any other request returns false here, whereas
            // the SDK passes it on to WeChat.
            if (!registered || !(req instanceof SendAuth.Req)) {
                return false;
            }
            String openId;
            synchronized (WXAPIFactory.class) {
                openId = standInOpenId;
            }
            Intent intent = new Intent();
            intent.setClassName(context.getPackageName(), context.getPackageName() + ".wxapi.WXEntryActivity");
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            intent.putExtra(EXTRA_COMMAND_TYPE, COMMAND_SENDAUTH);
            intent.putExtra(EXTRA_TRANSACTION, req.transaction);
            intent.putExtra(EXTRA_STATE, ((SendAuth.Req) req).state);
            if (openId == null) {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            } else {
                intent.putExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK);
                intent.putExtra(EXTRA_OPEN_ID, openId);
                // The code is random and cannot be exchanged for a token, unlike WeChat's, which
                // is redeemed on the server side.
                intent.putExtra(EXTRA_CODE, UUID.randomUUID().toString().replace("-", ""));
            }
            context.startActivity(intent);
            return true;
        }

        @Override
        public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
            if (intent == null || intent.getIntExtra(EXTRA_COMMAND_TYPE, 0) != COMMAND_SENDAUTH) {
                return false;
            }
            SendAuth.Resp resp = new SendAuth.Resp();
            resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_USER_CANCEL);
            resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
            resp.openId = intent.getStringExtra(EXTRA_OPEN_ID);
            resp.code = intent.getStringExtra(EXTRA_CODE);
            resp.state = intent.getStringExtra(EXTRA_STATE);
            handler.onResp(resp);
            return true;
        }
    }
}
