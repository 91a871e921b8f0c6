// Stands in for WeChat OpenSDK's WXWebpageObject (WeChat sharing can't be had here): a shared web
// page link.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {
    public String webpageUrl;

    @Override
    public void serialize(Bundle b) {
        b.putString("_wxwebpageobject_webpageUrl", webpageUrl);
    }
}
