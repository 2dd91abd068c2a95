/*
 * Builds a GET request for the "user_task" "addTask" action on the main domain, and reads the
 * reply as ImageUrl. Its eighteen fields match AddNewTaskRequest except that it has no store_id
 * and no goodsList. The constructor fixes the url, output class and encoded parameters, so editing
 * Input later does not change the request.
 */
package com.alsavex.yaoyaoclient.request;

import android.content.Context;

import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.data.ImageUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * @Description: 添加任务
 */
public class AddTaskRequest extends BaseJsonGetRequest {
    public AddTaskRequest(Context ctx) {
        super(ctx);
    }

    public AddTaskRequest(Context ctx,
                          AddTaskRequest.Input input,
                          Class<ImageUrl> outClass) {
        super(ctx);

        url = DomainManager.instance().getMainDomain() + "user_task" + "&act=addTask";

        setOutClass(outClass);
        setParam(geneParams(input));
    }

    /**
     * Eighteen "&key=value" pairs in a fixed order. A title "fetch lunch" goes out as
     * "&title=fetch+lunch", and non-ASCII text becomes percent-encoded UTF-8.
     */
    private String geneParams(AddTaskRequest.Input input) {
        StringBuilder prmts = new StringBuilder();
        prmts.append("&activity_id=").append(encode(input.activity_id));
        prmts.append("&user_id=").append(encode(input.user_id));
        prmts.append("&qu_id=").append(encode(input.qu_id));
        prmts.append("&song_id=").append(encode(input.song_id));
        prmts.append("&title=").append(encode(input.title));
        prmts.append("&task_type=").append(encode(input.task_type));
        prmts.append("&img=").append(encode(input.img));
        prmts.append("&mobile=").append(encode(input.mobile));
        prmts.append("&address=").append(encode(input.address));
        prmts.append("&valid_time=").append(encode(input.valid_time));
        prmts.append("&address_fetch=").append(encode(input.address_fetch));
        prmts.append("&mobile_fetch=").append(encode(input.mobile_fetch));
        prmts.append("&map_lng=").append(encode(input.map_lng));
        prmts.append("&tip=").append(encode(input.tip));
        prmts.append("&map_lat=").append(encode(input.map_lat));
        prmts.append("&city_id=").append(encode(input.city_id));
        prmts.append("&push_paokes=").append(encode(input.push_paokes));
        prmts.append("&cost=").append(encode(input.cost));
        return prmts.toString();
    }

    /**
     * String.valueOf sends an unset field as the text "null", so the key is never left out.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(String.valueOf(value), "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return String.valueOf(value);
        }
    }

    /**
     * All values are Strings that the caller formats; geneParams reads them only once, during
     * construction.
     */
    public static class Input {
        public String activity_id;
        public String user_id;
        public String qu_id;
        public String song_id;
        public String title;
        public String task_type;
        public String img;
        public String mobile;
        public String address;
        public String valid_time;
        public String address_fetch;
        public String mobile_fetch;
        public String map_lng;
        public String tip;
        public String map_lat;
        public String city_id;
        public String push_paokes;
        public String cost;
    }

}
