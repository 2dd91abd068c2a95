/*
 * Builds the GET request for the reCharge action. It sends the user, the amount and the payment
 * method, and declares TagList as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.TagList;

/**
 * 充值
 */
public class RechargeRequst extends BaseJsonGetRequest {

    public RechargeRequst(final Context context) {
        super(context);
    }

    public RechargeRequst(final Context context, final Input in, final Class<TagList> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=reCharge";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes user_id, money and payment_id in that order. For example, user 2 and money 50 give a
     * string starting &user_id=2&money=50. A null value becomes the text null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id)
          .append("&money=").append(in.money)
          .append("&payment_id=").append(in.payment_id);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//	用户ID
        public String money;//	充值金额
        public String payment_id;//	支付方式ID
    }

}
