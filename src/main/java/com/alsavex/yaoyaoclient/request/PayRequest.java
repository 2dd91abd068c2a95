/*
 * Builds the GET request for the receiveConfirm action. It carries the task, user, coupon, payment
 * method, balance flag and amount, and declares ImageUrl as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

public class PayRequest extends BaseJsonGetRequest {

    public PayRequest(final Context context, final Input in, final Class<ImageUrl> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "user_task&act=receiveConfirm";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Builds the parameter string from the Input fields in a fixed order. It ends with the amount,
     * so money 12.5 closes the string with &money=12.5. Values are not converted, and a null field
     * is written as null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&task_id=").append(in.task_id)
          .append("&user_id=").append(in.user_id)
          .append("&coupon_id=").append(in.coupon_id)
          .append("&task_id=").append(in.task_id)
          .append("&payment_id=").append(in.payment_id) //支付方式ID
          .append("&is_vcount=").append(in.is_vcount) //用户是否选择余额
          .append("&money=").append(in.money);
        return sb.toString();
    }

    public static class Input {
        public String task_id;//	任务ID
        public String user_id;//	用户ID
        public String coupon_id;//	优惠券ID
        public String payment_id;//	支付方式ID
        public String is_vcount;//	用户是否选择余额
        public String money;//	需要付的金额
    }

    /**
     * Holds the same payment field set as the margin request's WXPay. It is declared separately in
     * this class.
     */
    public static class WXPay {
        /**
         * Gson maps the JSON key package, a Java keyword, onto this field.
         */
        @SerializedName("package")
        public String  mPackage;//	 	微信数据
        public String  partner;
        public String  prepayId;
        public String  sign;
        public String  needPay;
        public String  timeStamp;
        public String  nonceStr;
    }

}
