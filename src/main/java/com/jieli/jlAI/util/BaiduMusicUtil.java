/*
 * Queries a remote music service over HTTP, hands parsed results to an IDataListener, and converts
 * music beans into java.net.URL objects. Both request methods fill a GET URL template, send it
 * through the shared HttpManager client and map each outcome to a listener call. A failed call
 * gives CodeUtil's network-error code. A non-200 reply gives its request-error code plus the HTTP
 * status. A 200 body that is missing, blank or not parseable by Gson gives its empty-result code.
 * Otherwise onSuccess receives the parsed bean. A null listener is tolerated and receives nothing.
 */
package com.jieli.jlAI.util;

import android.net.Uri;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.bdmusic.BdSearchInfo;
import com.jieli.jlAI.bean.bdmusic.BdTrackInfo;
import com.jieli.jlAI.http.HttpManager;
import com.jieli.jlAI.interfaces.IDataListener;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class BaiduMusicUtil {
    /**
     * Template with one %s slot for the query; getSearchSongs fills it with the URL-encoded search
     * word.
     */
    private static String BD_SEARCH_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.search.catalogSug&query=%s";//搜索歌曲
    /**
     * Template with one %s slot that getSongInfo fills with the raw song id, without encoding.
     */
    private static String BD_PLAY_MUSIC_URL = "http://tingapi.ting.baidu.com/v1/restserver/ting?format=json&calback=&from=webapp_music&method=baidu.ting.song.play&songid=%s";

    public static void getSearchSongs(String searchWord, final IDataListener<BdSearchInfo> listener) {
        HttpManager httpManager = HttpManager.getInstance(HttpManager.getBaiduHttpClient());
        // Uri.encode percent-escapes the word so spaces, Chinese characters or '&' cannot break
        // the query string; for example, a space becomes %20.
        String url = String.format(BD_SEARCH_MUSIC_URL, Uri.encode(searchWord));
        Debug.w("BaiduMusicUtil", "-getSearchSongs- url : " + url);
        httpManager.doGet(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    listener.onError(CodeUtil.CODE_NETWORK_ERROR, CodeUtil.translateCode(CodeUtil.CODE_NETWORK_ERROR));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Only status 200 counts as success; any other status, such as 404, reaches the
                // else branch and is appended to the message, giving "网络请求失败, 404".
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        // string() reads the whole body into memory; it is called once because an
                        // OkHttp response body can only be consumed once.
                        String responseStr = responseBody.string();
                        if (!TextUtils.isEmpty(responseStr)) {
                            BdSearchInfo info = null;
                            try {
                                // Parse failures are caught here so that a malformed body falls
                                // through to the empty-result error below instead of escaping the
                                // callback.
                                info = new Gson().fromJson(responseStr, BdSearchInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (info != null) {
                                if (listener != null) {
                                    listener.onSuccess(info);
                                }
                                // Returning here keeps the success path from also reporting the
                                // empty-result error below.
                                return;
                            }
                        }
                    }
                    // Reached for a 200 reply whose body is null, empty, or did not parse into a
                    // bean.
                    if (listener != null) {
                        listener.onError(CodeUtil.CODE_EMPTY_RESULT, CodeUtil.translateCode(CodeUtil.CODE_EMPTY_RESULT));
                    }
                } else {
                    if (listener != null) {
                        listener.onError(CodeUtil.CODE_REQUEST_ERROR, CodeUtil.translateCode(CodeUtil.CODE_REQUEST_ERROR) + ", " + response.code());
                    }
                }
                response.close();
            }
        });
    }

    public static void getSongInfo(final String songId, final IDataListener<BdTrackInfo> listener) {
        HttpManager httpManager = HttpManager.getInstance(HttpManager.getBaiduHttpClient());
        // The id is inserted as given, so it must already be URL-safe, such as a numeric id.
        String url = String.format(BD_PLAY_MUSIC_URL, songId);
        httpManager.doGet(url, new Callback() {
            @Override
            public void onFailure(@NonNull Call call, @NonNull IOException e) {
                if (listener != null) {
                    listener.onError(CodeUtil.CODE_NETWORK_ERROR, CodeUtil.translateCode(CodeUtil.CODE_NETWORK_ERROR));
                }
            }

            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                // Same outcome mapping as getSearchSongs, but the body is parsed as BdTrackInfo;
                // GetBaiduMusicList still checks the bean's own error_code after onSuccess.
                if (response.code() == 200) {
                    ResponseBody responseBody = response.body();
                    if (responseBody != null) {
                        String responseStr = responseBody.string();
                        if (!TextUtils.isEmpty(responseStr)) {
                            BdTrackInfo info = null;
                            try {
                                info = new Gson().fromJson(responseStr, BdTrackInfo.class);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            if (info != null) {
                                if (listener != null) {
                                    listener.onSuccess(info);
                                }
                                return;
                            }
                        }
                    }
                    if (listener != null) {
                        listener.onError(CodeUtil.CODE_EMPTY_RESULT, CodeUtil.translateCode(CodeUtil.CODE_EMPTY_RESULT));
                    }
                } else {
                    if (listener != null) {
                        listener.onError(CodeUtil.CODE_REQUEST_ERROR, CodeUtil.translateCode(CodeUtil.CODE_REQUEST_ERROR) + ", " + response.code());
                    }
                }
                response.close();
            }
        });
    }

    /**
     * 将歌曲信息转化为Url
     *
     * @param list 音乐列表
     * @return urlList
     */
    public static List<URL> trackToUrl(List<JL_Music> list) {
        // Returns null, not an empty list, when the input is null or empty; otherwise null tracks
        // and URLs that fail to parse are skipped, so the result may be shorter than the input and
        // its indexes need not line up with it.
        List<URL> urlList = null;
        if (list != null && list.size() > 0) {
            urlList = new ArrayList<>();
            for (JL_Music track : list) {
                if (track != null) {
                    try {
                        urlList.add(new URL(track.getUrl()));
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return urlList;
    }
}
