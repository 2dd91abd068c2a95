/*
 * Stand-in for WeChat's pay answer; it round-trips through a Bundle (toBundle / new PayResp(bundle)).
 */
package com.tencent.mm.sdk.modelpay;

import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    public PayResp() {
    }

    public PayResp(Bundle bundle) {
        fromBundle(bundle);
    }
}
