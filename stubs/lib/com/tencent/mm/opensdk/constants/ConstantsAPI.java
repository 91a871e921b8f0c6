// Stands in for WeChat OpenSDK's ConstantsAPI (the WeChat app can't be had here): the command types
// of the requests and responses handed between the app and WeChat.
package com.tencent.mm.opensdk.constants;

public final class ConstantsAPI {
    public static final int COMMAND_SENDAUTH = 1;
    public static final int COMMAND_SENDMESSAGE_TO_WX = 2;
    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
