// Stands in for QQ Connect's IUiListener (the QQ app can't be had here): told the outcome of a QQ
// sign-in or share (see Tencent.onActivityResultData).
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
