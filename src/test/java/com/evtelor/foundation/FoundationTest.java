package com.evtelor.foundation;

import android.content.Context;
import android.os.Looper;

import com.evtelor.base.MyApplication;
import com.evtelor.common.ACache;
import com.evtelor.common.DeviceInfo;
import com.evtelor.okhttp.OkHttpUtils;
import com.evtelor.okhttp.callback.Callback;
import com.evtelor.okhttp.request.VolleyManager;
import com.norsaren.utils.Base64Utils;
import com.norsaren.utils.EncryptUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Random;
import java.util.regex.Pattern;

import okhttp3.Call;
import okhttp3.Response;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 2: the protocol's encodings, the request helpers and Callback, the search history. */
@RunWith(RobolectricTestRunner.class)
public class FoundationTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final EncryptUtils enc = EncryptUtils.getInstance();
    private HttpServer server;
    private String method, query, body;
    private int status = 200;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws java.io.IOException {
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream bos = new ByteArrayOutputStream();
                for (int b; (b = in.read()) != -1; ) {
                    bos.write(b);
                }
                method = ex.getRequestMethod();
                query = ex.getRequestURI().getRawQuery();
                body = bos.toString("UTF-8");
                byte[] reply = ("{\"data\":\"" + enc.encryptUrlParam2("[{\"id\":7}]") + "\"}").getBytes(StandardCharsets.UTF_8);
                ex.sendResponseHeaders(status, reply.length);
                OutputStream out = ex.getResponseBody();
                out.write(reply);
                out.close();
            }
        });
        server.start();
        ReflectionHelpers.setStaticField(VolleyManager.class, "debugIP", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
    }

    @After
    public void stopServer() {
        ReflectionHelpers.setStaticField(VolleyManager.class, "debugIP", null);
        server.stop(0);
    }

    @Test
    public void bothEncodingsRoundTripThroughBase64() throws Exception {
        String text = "time=1700000000000&imei=abc&username=13800000001&term=全景 3D";
        String one = enc.encryptUrlParam1(text);
        String two = enc.encryptUrlParam2(text);
        assertTrue(one.startsWith("01"));
        assertTrue(two.startsWith("02"));
        assertNotEquals(one.substring(2), two.substring(2));
        assertEquals(text, enc.decryptUrlParam1(one));
        assertEquals(text, enc.decryptUrlParam2(two));

        byte[] bytes = new byte[300];
        new Random(1).nextBytes(bytes);
        String b64 = new String(Base64Utils.encode(bytes), "US-ASCII");
        assertFalse(b64.contains("\n"));
        assertArrayEquals(bytes, Base64Utils.decode(b64.substring(0, 100) + "\r\n" + b64.substring(100)));
    }

    @Test
    public void getFromTheUrlHelperReachesTheServerAndTheResultArrivesOnTheMainLooper() {
        String url = OkHttpUtils.getActionGet(ctx, "cms/clientI!getAdvert.do", "&offset=1&pageSize=1&placeType=2");
        Recorder r = new Recorder();
        OkHttpUtils.get().url(url).build().execute(r);
        r.await();

        assertEquals("GET", method);
        assertTrue(query.startsWith("ct="));
        String tail = "&imei=" + DeviceInfo.getInstance(ctx).getSerialNo() + "&username=" + MyApplication.getUserName(ctx)
                + "&offset=1&pageSize=1&placeType=2";
        assertTrue(enc.decryptUrlParam1(query.substring(3)), enc.decryptUrlParam1(query.substring(3)).matches("time=\\d+" + Pattern.quote(tail)));
        assertEquals("[{\"id\":7}]", r.result);
        assertFalse(r.parsedOnMain);
        assertTrue(r.resultOnMain);
    }

    @Test
    public void postFormFromTheUrlHelperCarriesEncodedFields() throws Exception {
        String url = OkHttpUtils.getActionPost(ctx, "cms/clientI!getDoUser.do");
        Recorder r = new Recorder();
        OkHttpUtils.post().url(url).addParams("type", enc.encryptUrlParam1("add")).build().execute(r);
        r.await();

        assertEquals("POST", method);
        assertTrue(enc.decryptUrlParam1(query.substring(3)).matches("time=\\d+&imei=.+&username=.*"));
        assertTrue(body.startsWith("type="));
        assertEquals("add", enc.decryptUrlParam1(URLDecoder.decode(body.substring(5), "UTF-8")));
        assertTrue(r.resultOnMain);
    }

    @Test
    public void aServerErrorArrivesAsOnErrorOnTheMainLooper() {
        status = 500;
        Recorder r = new Recorder();
        OkHttpUtils.get().url(OkHttpUtils.getActionGet(ctx, "cms/clientI!getAdvert.do", "&placeType=1")).build().execute(r);
        r.await();

        assertNull(r.result);
        assertTrue(r.error.getMessage().contains("500"));
        assertTrue(r.resultOnMain);
    }

    @Test
    public void searchHistoryKeepsTheSixNewestWithTheNewestLast() {
        ACache cache = ACache.get(ctx);
        MyApplication.deleteall(cache);
        for (String s : new String[]{"a", "b", "c", "d", "e", "f", "g"}) {
            MyApplication.putListSearch(s, cache);
        }
        assertEquals(Arrays.asList("b", "c", "d", "e", "f", "g"), MyApplication.getlistsearch(cache));
        MyApplication.putListSearch("c", cache);
        MyApplication.putListSearch("", cache);
        assertEquals(Arrays.asList("b", "d", "e", "f", "g", "c"), MyApplication.getlistsearch(cache));
    }

    @Test
    public void deleteSingleRemovesOneTermAndTheLastOneClearsTheHistory() {
        ACache cache = ACache.get(ctx);
        MyApplication.deleteall(cache);
        MyApplication.putListSearch("a", cache);
        MyApplication.putListSearch("b", cache);
        assertEquals(Arrays.asList("b"), MyApplication.deleteSingle(cache, "a"));
        assertEquals(Arrays.asList("b"), MyApplication.deleteSingle(cache, "x"));
        assertNull(MyApplication.deleteSingle(cache, "b"));
        assertNull(cache.getAsString("LISTSEARCH"));
    }

    /** Records what a Callback is handed and on which thread. */
    private static class Recorder extends Callback<String> {
        volatile boolean parsedOnMain;
        boolean resultOnMain, done;
        String result;
        Exception error;

        @Override
        public String parseNetworkResponse(Response response, int id) throws Exception {
            parsedOnMain = Looper.myLooper() == Looper.getMainLooper();
            com.alibaba.fastjson.JSONObject json = com.alibaba.fastjson.JSONObject.parseObject(response.body().string());
            return EncryptUtils.getInstance().decryptUrlParam2(json.getString("data"));
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            error = e;
            resultOnMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        @Override
        public void onResponse(String response, int id) {
            result = response;
            resultOnMain = Looper.myLooper() == Looper.getMainLooper();
            done = true;
        }

        void await() {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    throw new AssertionError(e);
                }
            }
            assertTrue("no result", done);
        }
    }
}
