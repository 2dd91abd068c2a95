/*
 * Tests how HttpService and ConfigRequest treat answers and build URLs, each case served by a
 * local HttpServer returning a body the test chose. send starts that server, points the main
 * domain at it, sends one ConfigRequest through the record listener and waits for success or
 * failure. The fields reply, lastQuery, succeeded and failed carry values between the server
 * handler, the listener and the assertions.
 */
package com.alsavex.yaoyaoclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.net.Uri;

import com.alsavex.yaoyaoclient.application.LKApplication;
import com.alsavex.yaoyaoclient.common.Constants;
import com.alsavex.yaoyaoclient.common.DomainManager;
import com.alsavex.yaoyaoclient.common.LKHelper;
import com.alsavex.yaoyaoclient.data.City;
import com.alsavex.yaoyaoclient.data.Config;
import com.alsavex.yaoyaoclient.request.ConfigRequest;
import com.android.volley.Request;
import com.elvonia.network.BaseRequest;
import com.elvonia.network.HttpService;
import com.elvonia.network.IRequestListener;
import com.elvonia.util.MD5Utils;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/** The rules of the request layer, against a server that answers what each case needs. */
public class NetworkLayerTest extends ScreenTestBase {

    /**
     * The body for the next answer. The handler reads it on each request.
     */
    private String reply;
    private String lastQuery;
    /**
     * Set only by record. A test that sends twice must clear succeeded itself, or the second wait
     * ends at once on the first answer.
     */
    private Object succeeded;
    private String failed;

    /** Keeps what the request layer hands back. */
    private final IRequestListener<Config> record = new IRequestListener<Config>() {
            @Override
            public void onSucceed(BaseRequest request, Config response) {
                succeeded = response;
            }

            @Override
            public void onFailed(BaseRequest request, int errCode, String errMsg) {
                // Stored as the code, a colon and the message, the form the assertions compare.
                failed = errCode + ":" + errMsg;
            }
        };

    /**
     * Each call starts its own server on a free port and stops it once the listener has reported.
     */
    private void send(String body) throws Exception {
        reply = body;
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", ex -> {
            // The raw query keeps its percent-encoding. The test later parses it through Uri,
            // which decodes the parameters.
            lastQuery = ex.getRequestURI().getRawQuery();
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            // The declared length is the UTF-8 byte count, which differs from the character count
            // for Chinese text.
            ex.sendResponseHeaders(200, out.length);
            ex.getResponseBody().write(out);
            ex.close();
        });
        http.start();
        DomainManager.instance().setMainDomain("http://127.0.0.1:" + http.getAddress().getPort() + "/index.php?app=mobile3.");
        HttpService.instance(LKApplication.instance()).sendJsonRequest(
                new ConfigRequest(LKApplication.instance(), new ConfigRequest.Input(), Config.class), record);
        waitFor(() -> succeeded != null || failed != null);
        http.stop(0);
    }

    @Test
    public void codes1000And200SucceedWithResultUnwrapped() throws Exception {
        send("{\"code\":1000,\"message\":\"ok\",\"result\":{\"citylist\":[{\"city_id\":\"7\"}]}}");
        // Code 1000 unwraps result into Config, so the first citylist entry has city_id 7.
        assertEquals("7", ((Config) succeeded).citylist.get(0).city_id);
        // Cleared so the second send waits for its own answer.
        succeeded = null;
        // Code 200 also succeeds, with message "m" taken from inside result.
        send("{\"code\":200,\"result\":{\"message\":\"m\"}}");
        assertEquals("m", ((Config) succeeded).message);
    }

    @Test
    public void anyOtherCodeFailsWithTheServersMessage() throws Exception {
        send("{\"code\":1065,\"message\":\"保证金不足\"}");
        // Code 1065 is neither 1000 nor 200, so the listener gets that code with the server's
        // message, and succeeded stays null.
        assertEquals("1065:保证金不足", failed);
        assertNull(succeeded);
    }

    @Test
    public void aRequestWithAMethodThatIsNotSupportedFailsAtOnce() {
        // An instance initializer in an anonymous subclass sets the method to DELETE. No server is
        // started, and failed is checked right after sending, so the refusal arrives before
        // sendJsonRequest returns.
        ConfigRequest delete = new ConfigRequest(LKApplication.instance(), new ConfigRequest.Input(), Config.class) {{
            method = Request.Method.DELETE;
        }};
        HttpService.instance(LKApplication.instance()).sendJsonRequest(delete, record);
        assertEquals("-1:目前不支持此类MethodType", failed);
    }

    @Test
    public void publicParamsAndSignGoOnTheUrl() throws Exception {
        City city = new City();
        city.city_id = "3";
        // City 3 in the city manager becomes the city_id parameter.
        LKHelper.getCityIdManager().setCity(city);
        send("{\"code\":1000,\"result\":{}}");
        // A dummy scheme and host let Uri parse the raw query alone.
        Uri uri = Uri.parse("http://x/?" + lastQuery);
        assertEquals("getconfig", uri.getQueryParameter("act"));
        assertEquals("android", uri.getQueryParameter("device"));
        assertEquals("3", uri.getQueryParameter("city_id"));
        // The expected sign is Bit32 of the time parameter followed by URL_ENCRYPTION_SECRET,
        // lowercased. It can be recomputed from the URL and that constant alone.
        String sign = MD5Utils.Bit32(uri.getQueryParameter("time") + Constants.URL_ENCRYPTION_SECRET).toLowerCase();
        assertEquals(sign, uri.getQueryParameter("sign"));
    }
}
