// Stand-in for the IM SDK's V2TIMCallback (Tencent IM is native code and a cloud, not runnable here):
// the result of a call that returns nothing.
package com.tencent.imsdk.v2;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
