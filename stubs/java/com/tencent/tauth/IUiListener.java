// Stand-in for the Tencent QQ SDK: the outcome of a QQ request.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object o);

    void onError(UiError e);

    void onCancel();
}
