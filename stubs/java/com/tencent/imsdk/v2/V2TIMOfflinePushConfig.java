// Stand-in for the IM SDK's V2TIMOfflinePushConfig (not runnable here): a vendor push token and the
// business id the IM console gave that vendor's certificate; the stand-in push manager reads neither.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {

    public V2TIMOfflinePushConfig(long businessID, String token) {
    }
}
