// Stand-in for the IM SDK's V2TIMOfflinePushConfig (not runnable here): a vendor push token and the
// business id the IM console gave that vendor's certificate.
package com.tencent.imsdk.v2;

public class V2TIMOfflinePushConfig {
    private final long businessID;
    private final String token;

    public V2TIMOfflinePushConfig(long businessID, String token) {
        this.businessID = businessID;
        this.token = token;
    }

    public long getBusinessID() {
        return businessID;
    }

    public String getToken() {
        return token;
    }
}
