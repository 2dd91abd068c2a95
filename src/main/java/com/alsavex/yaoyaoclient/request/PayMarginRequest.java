/*
 * Builds the GET request for the addBail action of the member path. It sends user, city, payment
 * method and the balance flag, and declares ImageUrl as the result class.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.google.gson.annotations.SerializedName;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

/**
 * 充值保证金
 */
public class PayMarginRequest extends BaseJsonGetRequest {

    public PayMarginRequest(final Context context, final Input in, final Class<ImageUrl> c) {
        super(context);

        this.url = DomainManager.instance().getMainDomain() + "member&act=addBail";
        setOutClass(c);
        setParam(geneParams(in));
    }

    /**
     * Writes four pairs in order: user_id, city_id, payment_id, is_vcount. Each value is appended
     * as given, and null becomes the text null.
     */
    private String geneParams(final Input in) {
        StringBuilder sb = new StringBuilder();
        sb.append("&user_id=").append(in.user_id)
          .append("&city_id=").append(in.city_id)
          .append("&payment_id=").append(in.payment_id)
          .append("&is_vcount=").append(in.is_vcount);
        return sb.toString();
    }

    public static class Input {
        public String user_id;//	用户ID
        public String city_id;//	城市ID
        public String payment_id;//	支付方式ID
        public String is_vcount;//	是否使用余额
    }

    /**
     * Holds the payment fields a response can be read into. All fields are strings.
     */
    public static class WXPay {
        /**
         * The JSON key package is a Java keyword and cannot be a field name, so Gson maps it onto
         * mPackage.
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
