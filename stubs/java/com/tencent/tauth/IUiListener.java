// Stand-in for the QQ open SDK (Tencent connect, its jar is not on Maven Central): the result listener an app passes to a QQ call.
package com.tencent.tauth;

public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
