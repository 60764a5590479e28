// Stand-in for the Tencent QQ open SDK's Constants (not served): the request code of its sign-in screen.
package com.tencent.connect.common;

public class Constants {

    public static final int REQUEST_LOGIN = 11101;
}
