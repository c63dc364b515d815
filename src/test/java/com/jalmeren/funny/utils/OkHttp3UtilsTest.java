package com.jalmeren.funny.utils;

import com.jalmeren.funny.JobTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OkHttp3UtilsTest extends JobTest {

    /** Keeps what one request's callback was given: the Map on success, the error code on failure. */
    private static class Result implements OkHttp3Utils.NetCallback {
        final List<Object> got = new ArrayList<>();

        public synchronized void onFailure(int errorCode, String error) {
            got.add(errorCode);
        }

        public synchronized void onSuccess(int errorCode, Map result) {
            got.add(result);
        }

        synchronized int size() {
            return got.size();
        }
    }

    @Test
    public void jsonComesBackAsPlainJavaTypes() throws Exception {
        final Result r = get("cate/getall", null);
        waitFor("answer", () -> r.size() == 1);
        Map body = (Map) r.got.get(0);
        assertEquals(0, body.get("error_code"));
        ArrayList cates = (ArrayList) body.get("result");
        Map cate = (Map) cates.get(0);
        assertTrue(cate.get("name") instanceof String);
        assertTrue(cate.get("sub_cate") instanceof ArrayList);
    }

    @Test
    public void httpErrorFailsAndARequestRunningUnderAKeyDropsItsTwin() throws Exception {
        final Result missing = get("no/such/path", null);
        final Result first = get("cate/getall", "k");
        Result twin = get("cate/getall", "k");
        waitFor("answers", () -> missing.size() == 1 && first.size() == 1);
        assertEquals(404, missing.got.get(0));
        // the key is free again once the first has answered
        final Result again = get("cate/getall", "k");
        waitFor("key released", () -> again.size() == 1);
        assertEquals(0, twin.size());
    }

    private Result get(String path, String key) {
        Result r = new Result();
        OkHttp3Utils.getInstance(app).doGet(path, key, r);
        return r;
    }
}
