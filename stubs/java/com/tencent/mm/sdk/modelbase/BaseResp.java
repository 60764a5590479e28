// Stand-in for the WeChat SDK's BaseResp (legacy com.tencent.mm.sdk package; not served).
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    /**
     * Only two codes are defined here. The SDK also defines others, such as ERR_AUTH_DENIED.
     */
    public interface ErrCode {
        int ERR_OK = 0;
        int ERR_USER_CANCEL = -2;
    }

    public int errCode;
    public String transaction;
    public String openId;
}
