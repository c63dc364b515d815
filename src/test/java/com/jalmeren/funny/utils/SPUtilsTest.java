package com.jalmeren.funny.utils;

import com.google.gson.internal.LinkedTreeMap;
import com.google.gson.reflect.TypeToken;
import com.jalmeren.funny.JobTest;
import com.jalmeren.funny.bean.VideoInfo;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

public class SPUtilsTest extends JobTest {

    @Test
    public void valuesComeBackAsStoredAndHistoryAsTheReadersParseIt() {
        SPUtils sp = SPUtils.getInstance(app);
        sp.put("isInit", false);
        sp.put("mob_prompt_time", "2024-01-02");
        sp.put("history", new ArrayList<>(Arrays.asList(new VideoInfo("101", "http://v/1.mp4", "标题", "http://i/1.jpg"))));
        assertEquals(false, sp.get("isInit", true));
        assertEquals("2024-01-02", sp.get("mob_prompt_time", ""));
        // as RecommendFragment and CachePlayActivity read it
        ArrayList<LinkedTreeMap<String, String>> history = GsonUtil.fromJson((String) sp.get("history", ""),
                new TypeToken<ArrayList<LinkedTreeMap<String, String>>>() {
                });
        LinkedTreeMap<String, String> entry = history.get(0);
        assertEquals(Arrays.asList("101", "http://v/1.mp4", "标题", "http://i/1.jpg"),
                Arrays.asList(entry.get("id"), entry.get("url"), entry.get("title"), entry.get("imgUrl")));
        assertNull(GsonUtil.fromJson("", new TypeToken<ArrayList<LinkedTreeMap<String, String>>>() {
        }));
    }
}
