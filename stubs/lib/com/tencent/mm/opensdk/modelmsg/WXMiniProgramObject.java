// Stands in for WeChat OpenSDK's WXMiniProgramObject (WeChat sharing can't be had here): a shared
// mini-program card (fallback web page, the mini program's original id and page path).
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXMiniProgramObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;
    public String userName;
    public String path;

    @Override
    public void serialize(Bundle b) {
        b.putString("_wxminiprogram_webpageurl", webpageUrl);
        b.putString("_wxminiprogram_username", userName);
        b.putString("_wxminiprogram_path", path);
    }
}
