/*
 * Wraps the app's server calls behind one shared instance. Each method builds a relative path,
 * hands it to OkHttp3Utils with the context last given to getManager, and turns the NetCallback
 * result into the caller's Runnable or Callback. Record sending and the full category load run
 * inside ThreadPool, while the other methods call OkHttp3Utils from the caller's thread.
 * requestAllData writes its result into BaseApplication.allVideos, which CategoryFragment reads.
 * Methods report failure in different ways: some pass null, some call a fail runnable, and some
 * only log.
 */
package com.jalmeren.funny.manager;

import android.content.Context;

import com.jalmeren.funny.BaseApplication;
import com.jalmeren.funny.bean.Callback;
import com.jalmeren.funny.bean.VideoCates;
import com.jalmeren.funny.utils.Logs;
import com.jalmeren.funny.utils.OkHttp3Utils;
import com.jalmeren.funny.utils.ThreadPool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 网络请求管理类
 */
public class HttpMgr {

    /**
     * Record type codes passed to sendRecord, where each selects an endpoint; any value it doesn't
     * match, including TYPE_RECORD_PLAY, is sent as a play record.
     */
    public static final int TYPE_RECORD_PLAY = 49;     //播放
    public static final int TYPE_RECORD_SKIP = 51;     //跳过
    public static final int TYPE_RECORD_ERROR = 53;    //视频错误
    public static final int TYPE_RECORD_SHARE = 55;    //分享
    public static final int TYPE_RECORD_HISTORY = 56;  //历史播放记录
    public static final int TYPE_RECORD_CATE = 57;     //分类点击记录

    /**
     * Replaced on every getManager call, so each request uses whichever context was passed most
     * recently.
     */
    private static Context mContext;
    /**
     * Created eagerly, so getManager's null check finds it already set.
     */
    private static HttpMgr manager = new HttpMgr();

    private HttpMgr() {
    }

    public static HttpMgr getManager(Context context) {
        mContext = context;
        if (manager == null) {
            manager = new HttpMgr();
        }
        return manager;
    }

    /**
     * Posts the feedback map to setting/feedback; either runnable may be null, and a null one is
     * skipped.
     */
    public void sendFeedBack(Map<String, String> map, final Runnable success, final Runnable fail) {

        OkHttp3Utils.getInstance(mContext).doPost("setting/feedback", map, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                Logs.e("feedback error!!!");
                if (fail != null) {
                    fail.run();
                }
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                Logs.e("feedback success!!!");
                if (success != null) {
                    success.run();
                }
            }
        });
    }

    /**
     * Reports a user action for the ids in vids; success and fail are optional, and which one is
     * null only changes the log line. The request is built and sent from a ThreadPool task, so the
     * method returns before the request is made.
     */
    public void sendRecord(final int type, final String uuid, final String vids, final Runnable success, final Runnable fail) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                synchronized (this) {
                    Logs.e("及时发送记录 vids =" + vids + ", type =" + type + ",uuid = " + uuid);
                    if (success == null) {
                        Logs.e("及时发送记录");
                    } else if (fail == null) {
                        Logs.e("发送保存在本地的记录");
                    }
                    String url, code;
                    if (type == TYPE_RECORD_SKIP) {
                        url = "video/skip/";
                        code = "skip";
                    } else if (type == TYPE_RECORD_ERROR) {
                        url = "video/error/";
                        code = "error";
                    } else if (type == TYPE_RECORD_SHARE) {
                        url = "video/share/";
                        code = "share";
                    } else if (type == TYPE_RECORD_HISTORY) {
                        url = "video/playhistory/";
                        code = "playhistory";
                    } else if (type == TYPE_RECORD_CATE) {
                        url = "video/cate/";
                        code = "cate";
                    } else {
                        url = "video/play/";
                        code = "play";
                    }
                    // For type TYPE_RECORD_CATE, uuid "u1" and vids "c9", the path is
                    // video/cate/u1/c9 and the second argument is cateu1c9.
                    OkHttp3Utils.getInstance(mContext).doGet(url + uuid + "/" + vids, code + uuid + vids, new OkHttp3Utils.NetCallback() {
                        @Override
                        public void onFailure(int errorCode, String error) {
                            Logs.e("sendRecord onError =========" + error);
                            if (fail != null) {
                                fail.run();
                            }
                        }

                        @Override
                        public void onSuccess(int errorCode, Map result) {
                            if (success != null) {
                                success.run();
                            }
                        }
                    });
                }
            }
        });
    }


    /**
     * Asks playlist/free_network for num videos for this uuid; success runs only for a non-null
     * result, and failures are only logged, so in that case the caller gets no call at all.
     */
    public void getCacheVideoList(String uuid, int num, final Callback<Map> success) {
        Logs.e("$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$$  getClassifyVideoList uuid=" + uuid + " num=" + num);
        OkHttp3Utils.getInstance(mContext).doGet("playlist/free_network/" + uuid + "/" + num, "free_network" + uuid + num, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                Logs.e("getClassifyVideoList onError." + error);
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                if (result != null) {
                    success.run(result);
                } else {
                    Logs.e("getClassifyVideoList result null.");
                }
            }
        });
    }

    /**
     * Fetches one page of videos for a category; nothing reaches success on a network error or a
     * null result.
     */
    public void getClassifyVideoList(String cate_id, String uuid, int page, final Callback<Map> success) {
        Logs.e("getClassifyVideoList caid=" + cate_id + " page=" + page);
        OkHttp3Utils.getInstance(mContext).doGet("video/new_get_by_cate2/" + cate_id + "/" + uuid + "/" + page, "new_get_by_cate2" + cate_id + uuid + page, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                Logs.e("getClassifyVideoList onError." + error);
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                if (result != null) {
                    success.run(result);
                } else {
                    Logs.e("getClassifyVideoList result null.");
                }
            }
        });
    }


    /**
     * Requests the same path and second argument as getClassifyVideoList and differs only in its
     * log lines.
     */
    public void getNormalVideoList(String cate_id, String uuid, int page, final Callback<Map> success) {
        Logs.d("getNormalVideoList caid=" + cate_id + " page=" + page);
        OkHttp3Utils.getInstance(mContext).doGet("video/new_get_by_cate2/" + cate_id + "/" + uuid + "/" + page, "new_get_by_cate2" + cate_id + uuid + page, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                Logs.e("getNormalVideoList onError." + error);
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                if (result != null) {
                    success.run(result);
                } else {
                    Logs.e("getNormalVideoList result null.");
                }
            }
        });

    }


    /**
     * Unlike the list methods above, success always runs, either with the map or with null on
     * failure or a null result, so the caller must handle null.
     */
    public void getAccurateVideoList(String uuid, final Callback<Map> success) {
        OkHttp3Utils.getInstance(mContext).doGet("playlist/get_by_fduid/" + uuid, "get_by_fduid" + uuid, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                Logs.e("getAccurateVideoList onError ." + error);
                success.run(null);
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                if (result != null) {
                    success.run(result);
                } else {
                    Logs.e("result null.");
                    success.run(null);
                }
            }
        });

    }

    /**
     * Reloads every category into BaseApplication.allVideos and then runs next. next is called
     * alike on failure, on a nonzero error_code and on a null result, so callers can't tell
     * success from the call alone and must inspect allVideos.
     */
    public void requestAllData(final Runnable next) {
        ThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // The old list is emptied before it is replaced, so code still holding it sees an
                // empty list rather than stale data.
                if (BaseApplication.allVideos != null) {
                    BaseApplication.allVideos.clear();
                }
                // Each request fills its own list, so an earlier request still running can't add
                // its categories to this one.
                final List<VideoCates> cates = new ArrayList<>();
                BaseApplication.allVideos = cates;
                OkHttp3Utils.getInstance(mContext).doGet("cate/getall", null, new OkHttp3Utils.NetCallback() {
                    @Override
                    public void onFailure(int errorCode, String error) {
                        Logs.e("requestAllData error." + error);
                        if (next != null) {
                            next.run();
                        }
                    }

                    @Override
                    public void onSuccess(int errorCode, Map result) {
                        if (result != null) {
                            // An error_code of 0 marks success; result is then a list of maps,
                            // each giving an id, a name and a sub_cate list that become one
                            // VideoCates.
                            if ((int) result.get("error_code") == 0) {
                                ArrayList<Map> data = (ArrayList) result.get("result");
                                for (Map map : data) {
                                    VideoCates info = new VideoCates();
                                    info.id = (String) map.get("id");
                                    info.name = (String) map.get("name");
                                    info.sub_cate = (ArrayList) map.get("sub_cate");
                                    cates.add(info);
                                }
                                // next runs after all categories are added, so the refresh it
                                // triggers sees the full list.
                                if (next != null) {
                                    next.run();
                                }
                            } else {
                                if (next != null) {
                                    next.run();
                                }
                                Logs.e("cate/getall fail.");
                            }
                        } else {
                            if (next != null) {
                                next.run();
                            }
                            Logs.e("result null.");
                        }

                    }
                });
            }
        });
    }



    /**
     * Passes the server map to next only when error_code is 0; a network failure, any other code
     * or a null result delivers null.
     */
    public void getOnlineVersionInfo(final Callback<Map> next) {

        OkHttp3Utils.getInstance(mContext).doGet("setting/version", null, new OkHttp3Utils.NetCallback() {
            @Override
            public void onFailure(int errorCode, String error) {
                next.run(null);
                Logs.e("getOnlineVersionInfo onError." + error);
            }

            @Override
            public void onSuccess(int errorCode, Map result) {
                Logs.e("result = " + result);
                if (result != null) {
                    if ((int) result.get("error_code") == 0) {
                        Logs.e("getOnlineVersionInfo" + result);
                        next.run(result);
                    } else {
                        Logs.e("getOnlineVersionInfo result null.");
                        next.run(null);
                    }
                } else {
                    next.run(null);
                    Logs.e("getOnlineVersionInfo result null.");
                }

            }
        });

    }


}
