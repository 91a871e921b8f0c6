// Stands in for WeChat OpenSDK's WXMediaMessage (WeChat sharing can't be had here): the shared
// message (title, description, thumbnail and media object), written into the request's extras.
package com.tencent.mm.opensdk.modelmsg;

import android.os.Bundle;

public final class WXMediaMessage {
    public interface IMediaObject {
        void serialize(Bundle b);
    }

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public WXMediaMessage() {
    }

    public WXMediaMessage(IMediaObject mediaObject) {
        this.mediaObject = mediaObject;
    }

    void toBundle(Bundle b) {
        b.putString("_wxobject_title", title);
        b.putString("_wxobject_description", description);
        b.putByteArray("_wxobject_thumbdata", thumbData);
        if (mediaObject != null) {
            b.putString("_wxobject_identifier_", mediaObject.getClass().getSimpleName());
            mediaObject.serialize(b);
        }
    }
}
