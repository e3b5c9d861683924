/*
 * Groups static helpers: null checks that throw NullPointerException, a process-wide Context
 * holder, conversion of music lists into albums, and parsers that pull a navigation destination or
 * a call target out of recognized speech text. Both parsers locate a fixed Chinese keyword, split
 * the sentence around it, and trim filler particles with formatLocation or formatCallTarget; they
 * return null when no usable target is found. getMetaData needs a non-null Context, which the
 * Constant interface takes from getContext, so setMainContext has to run before Constant is first
 * used.
 */
package com.jieli.jlAI.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;
import com.jieli.jlAI.bean.NavigationBean;

import java.util.ArrayList;
import java.util.List;

public class CommonUtil {

    /**
     * Set only by setMainContext and read by getContext; stays null until then.
     */
    private static Context mContext;

    /**
     * Returns the argument unchanged so it can be used inline, as setMainContext does; a null
     * argument throws a NullPointerException with no message.
     */
    public static <T> T checkNotNull(T reference) {
        if (reference == null) {
            throw new NullPointerException();
        } else {
            return reference;
        }
    }

    public static <T> T checkNotNull(T reference, String msg) {
        if (reference == null) {
            throw new NullPointerException(msg);
        } else {
            return reference;
        }
    }

    /**
     * Checks the arguments in order and throws on the first null; a call with no arguments passes.
     */
    public static void checkAllNotNull(Object... references) {
        for (Object reference : references) {
            if (reference == null) {
                throw new NullPointerException();
            }
        }
    }

    public static void setMainContext(@NonNull Context context) {
        CommonUtil.mContext = checkNotNull(context);
    }

    /**
     * May return null before setMainContext runs; getMetaData then throws a RuntimeException,
     * which is what loading Constant too early leads to.
     */
    public static Context getContext() {
        return mContext;
    }


    /**
     * 数据类型转换（JL_Music集合转JL_Album对象）
     *
     * @param musicList 音乐列表
     */
    public static JL_Album covertFromJLMusicList(List<JL_Music> musicList) {
        // Delegates with album id 0.
        return covertFromJLMusicList(0, musicList);
    }

    /**
     * 数据类型转换（JL_Music集合转JL_Album对象）
     *
     * @param albumId   专辑ID
     * @param musicList 音乐列表
     */
    public static JL_Album covertFromJLMusicList(long albumId, List<JL_Music> musicList) {
        // Returns null for a null or empty list. The album name comes only from the first track.
        // The list passed in must be an ArrayList, since it is cast before being handed to
        // setMusicList.
        JL_Album album = null;
        if (musicList != null && musicList.size() > 0) {
            album = new JL_Album();
            JL_Music music = musicList.get(0);
            album.setId(albumId);
            album.setName(music.getAlbum());
            album.setMusicList((ArrayList) musicList);
        }
        return album;
    }

    /**
     * 去 null 和重复音频
     *
     * @param musicList 音乐列表
     * @return 去除空项和重复项后的列表
     */
    public static List<JL_Music> removeNullOrRepeat(List<JL_Music> musicList) {
        // Keeps the first track for each title-and-URL pair, in input order. Null tracks and
        // tracks with an empty title or URL are dropped; for example, [A(t1,u1), null, B(t1,u1),
        // C(t1,u2)] gives [A, C]. A null input list throws NullPointerException when iterated.
        List<JL_Music> uniqueList = new ArrayList<>();
        for (JL_Music music : musicList) {
            boolean isRepeat = false;
            if (music == null) {
                continue;
            }
            if (isEmpty(music.getTitle()) || isEmpty(music.getUrl())) {
                continue;
            }
            // Each track is compared with every kept one, so the cost grows quadratically; a track
            // counts as a repeat only when both its title and its URL are equal to a kept track's.
            for (JL_Music keptMusic : uniqueList) {
                if (music.getTitle().equals(keptMusic.getTitle()) && music.getUrl().equals(keptMusic.getUrl())) {
                    isRepeat = true;
                    break;
                }
            }
            if (!isRepeat) {
                uniqueList.add(music);
            }
        }
        return uniqueList;
    }

    /**
     * 判断文字是否携带导航内容
     *
     * @param asrText 文字
     * @return NavigationBean 实体类
     */
    public static NavigationBean judgeNavigation(String asrText) {
        Debug.i("zzc", "-->judgeNavigation-- asrText : " + asrText);
        NavigationBean navigation = null;
        if (!isEmpty(asrText)) {
            // Stop phrases are checked first, so "停止导航" returns a NavigationBean on which nothing
            // is set, rather than being parsed as a destination.
            if (asrText.contains("结束导航") || asrText.contains("停止导航") || asrText.contains("退出导航")) {
                navigation = new NavigationBean();
            } else if (asrText.contains("导航")) {
                String sonText;
                // Everything after the keyword becomes the candidate; for example, "导航到北京的天安门吧"
                // gives sonText "到北京的天安门吧".
                int index = asrText.indexOf("导航");
                if (index + 1 < asrText.length()) {
                    sonText = asrText.substring(index + 2, asrText.length());
                    Debug.i("zzc", "-->judgeNavigation-- sonText : " + sonText);
                } else {
                    return null;
                }
                if (!isEmpty(sonText)) {
                    String targetLoc = null;
                    // Markers are tried in the order 到, 去, 一下, and the destination is whatever
                    // follows the first occurrence of the first marker found. Continuing the
                    // example, "北京的天安门吧" is formatted to "北京 天安门". If no marker occurs, navigation
                    // stays null.
                    if (sonText.contains("到")) {
                        index = sonText.indexOf("到") + 1;
                        if (index <= sonText.length()) {
                            targetLoc = sonText.substring(index, sonText.length());
                            targetLoc = isEmpty(targetLoc) ? targetLoc : formatLocation(targetLoc);
                        }
                    } else if (sonText.contains("去")) {
                        index = sonText.indexOf("去") + 1;
                        if (index <= sonText.length()) {
                            targetLoc = sonText.substring(index, sonText.length());
                            targetLoc = isEmpty(targetLoc) ? targetLoc : formatLocation(targetLoc);
                        }
                    } else if (sonText.contains("一下")) {
                        index = sonText.indexOf("一下") + 2;
                        if (index <= sonText.length()) {
                            targetLoc = sonText.substring(index, sonText.length());
                            targetLoc = isEmpty(targetLoc) ? targetLoc : formatLocation(targetLoc);
                        }
                    }
                    // Destination results carry op 1 and the location; the stop-phrase result
                    // never has either set.
                    if (!isEmpty(targetLoc)) {
                        navigation = new NavigationBean();
                        navigation.setOp(1);
                        navigation.setTargetLocation(targetLoc);
                    }
                }
            } else if (asrText.contains("想去")) {
                String sonText;
                int index = asrText.indexOf("想去");
                if (index + 1 < asrText.length()) {
                    sonText = asrText.substring(index + 2, asrText.length());
                    Debug.i("zzc", "-->judgeNavigation-- 222 sonText : " + sonText);
                } else {
                    return null;
                }
                if (!isEmpty(sonText)) {
                    navigation = new NavigationBean();
                    navigation.setOp(1);
                    navigation.setTargetLocation(formatLocation(sonText));
                }
            }
        }

        return navigation;
    }

    /**
     * Removes the particles 了, 吧 and 啦 wherever they occur and turns each 的 into a space, so a
     * possessive chain becomes space-separated words.
     */
    private static String formatLocation(String targetLoc) {
        if (!isEmpty(targetLoc)) {
            targetLoc = targetLoc.replace("了", "");
            targetLoc = targetLoc.replace("吧", "");
            targetLoc = targetLoc.replace("啦", "");
            targetLoc = targetLoc.replace("的", " ");
        }
        return targetLoc;
    }

    /**
     * 判断文字是否携带打电话内容
     *
     * @param asrText 文字
     * @return 返回电话号码或存储着的名字
     */
    public static String judgeCallPhone(String asrText) {
        // Keywords are checked in the priority order 电话, 拨号, 拨打. A sentence containing 电话 never
        // reaches the later branches; if it also contains 拨打, that is handled by the left-side
        // analysis there.
        String callTarget = null;
        if (!isEmpty(asrText)) {
            if (asrText.contains("电话")) {              //打电话给xxx  or xxx打个电话 or xxx的电话是多少
                int index = asrText.indexOf("电话");
                String leftText = "", rightText = "";
                // The text is split around the first 电话: leftText is everything before it and
                // rightText everything after. Either side stays empty when the keyword sits at an
                // edge, and if both are empty the result is null.
                if (index + 2 < asrText.length()) {
                    rightText = asrText.substring(index + 2, asrText.length());
                }
                if (index - 1 >= 0) {
                    leftText = asrText.substring(0, index);
                }
                Debug.i("zzc", "-->judgeCallPhone-- 111 leftText : " + leftText + ",rightText : " + rightText);
                // Example "打电话给妈妈": leftText is "打" and rightText is "给妈妈". Nothing follows 打 on
                // the left, so the right side is used and the result is "妈妈". "帮我打妈妈的电话号码"
                // takes the left side after 打 and gives "妈妈".
                if (!isEmpty(leftText) && !isEmpty(rightText)) {         //同时左边和右边存在内容
                    // With both sides filled, a verb on the left wins and the target is what
                    // follows 拨打 or 打. The right side is used only when the left has no such verb
                    // with text after it.
                    if (leftText.contains("拨打") && leftText.indexOf("拨打") + 2 < leftText.length()) {
                        index = leftText.indexOf("拨打");
                        callTarget = leftText.substring(index + 2, leftText.length());
                        callTarget = formatCallTarget(callTarget);
                    } else if (leftText.contains("打") && leftText.indexOf("打") + 1 < leftText.length()) {
                        callTarget = leftText.substring(leftText.indexOf("打") + 1, leftText.length());
                        // 打个 means the name comes before the verb, as in "妈妈打个电话吧", so the text
                        // before 打 is taken instead.
                        if ("个".equals(callTarget)) {          //xxx打个电话
                            callTarget = leftText.substring(0, leftText.indexOf("打"));
                        }
                        callTarget = formatCallTarget(callTarget);
                    } else {         //左边没有关键字，分析右边
                        if (rightText.contains("给")) {
                            index = rightText.indexOf("给");
                            if (index + 1 < rightText.length()) {
                                callTarget = rightText.substring(index + 1, rightText.length());
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        } else {
                            // A single character after the keyword, as in "妈妈电话吗", is ignored and
                            // leaves the result null.
                            if (rightText.length() > 1) {          //至少2个字长
                                callTarget = formatCallTarget(rightText);
                            }
                        }
                    }
                } else {
                    // Here at most one side has text, so at most one of the two blocks below sets
                    // a result. "妈妈打个电话" has only a left side and gives "妈妈", while "妈妈电话" has no
                    // verb on the left and gives null.
                    if (!isEmpty(leftText)) {         //只有左边有内容，分析左边
                        if (leftText.contains("拨打")) {
                            index = leftText.indexOf("拨打");
                            if (index + 2 < leftText.length()) {
                                callTarget = leftText.substring(index + 2, leftText.length());
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        } else if (leftText.contains("打")) {
                            index = leftText.indexOf("打");
                            if (index + 1 < leftText.length()) {
                                callTarget = leftText.substring(index + 1, leftText.length());
                                if ("个".equals(callTarget)) {          //xxx打个电话
                                    callTarget = leftText.substring(0, index);
                                }
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        }
                    }
                    if (!isEmpty(rightText)) {
                        if (rightText.contains("给")) {
                            index = rightText.indexOf("给");
                            if (index + 1 < rightText.length()) {
                                callTarget = rightText.substring(index + 1, rightText.length());
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        } else {
                            if (rightText.length() > 1) {          //至少2个字长
                                callTarget = formatCallTarget(rightText);
                            }
                        }
                    }
                }
            } else if (asrText.contains("拨号")) {              //拨号给xxx  or xxx给我拨号
                int index = asrText.indexOf("拨号");
                String leftText = "", rightText = "";
                // Same split as in the 电话 branch, this time around the first 拨号.
                if (index + 2 < asrText.length()) {
                    rightText = asrText.substring(index + 2, asrText.length());
                }
                if (index - 1 >= 0) {
                    leftText = asrText.substring(0, index);
                }
                Debug.i("zzc", "-->judgeCallPhone-- 222 leftText : " + leftText + ",rightText : " + rightText);
                // For "拨号", 给 marks the target on either side; in "xxx给我拨号" it is the name before
                // 给. Without 给, only a right side of two or more characters is taken whole.
                if (!isEmpty(leftText) && !isEmpty(rightText)) {         //同时左边和右边存在内容
                    // If 给 is the last character of the left side, the method returns null at once
                    // without looking at the right side.
                    if (leftText.contains("给")) {
                        index = leftText.indexOf("给");
                        if (index + 1 < leftText.length()) {
                            callTarget = leftText.substring(index + 1, leftText.length());
                            if ("我".equals(callTarget)) {          //xxx给我拨号
                                callTarget = leftText.substring(0, index);
                            }
                            callTarget = formatCallTarget(callTarget);
                        } else {
                            return callTarget;
                        }
                    } else {         //左边没有关键字，分析右边
                        if (rightText.contains("给")) {
                            index = rightText.indexOf("给");
                            if (index + 1 < rightText.length()) {
                                callTarget = rightText.substring(index + 1, rightText.length());
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        } else {
                            if (rightText.length() > 1) {          //至少2个字长
                                callTarget = formatCallTarget(rightText);
                            }
                        }
                    }
                } else {
                    // A left-only sentence without 给, such as "妈妈拨号", yields null.
                    if (!isEmpty(leftText)) {         //只有左边有内容，分析左边
                        if (leftText.contains("给")) {
                            index = leftText.indexOf("给");
                            if (index + 1 < leftText.length()) {
                                callTarget = leftText.substring(index + 1, leftText.length());
                                if ("我".equals(callTarget)) {          //xxx给我拨号
                                    callTarget = leftText.substring(0, index);
                                }
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        }
                    } else if (!isEmpty(rightText)) {
                        if (rightText.contains("给")) {
                            index = rightText.indexOf("给");
                            if (index + 1 < rightText.length()) {
                                callTarget = rightText.substring(index + 1, rightText.length());
                                callTarget = formatCallTarget(callTarget);
                            } else {
                                return callTarget;
                            }
                        } else {
                            if (rightText.length() > 1) {          //至少2个字长
                                callTarget = formatCallTarget(rightText);
                            }
                        }
                    }
                }
            } else if (asrText.contains("拨打")) {

                // Reached only when neither 电话 nor 拨号 occurs. Everything after the first 拨打 is the
                // target, so "拨打妈妈的号码" becomes "妈妈" after formatCallTarget.
                int index = asrText.indexOf("拨打");
                if (index + 2 < asrText.length()) {
                    callTarget = asrText.substring(index + 2, asrText.length());
                    callTarget = formatCallTarget(callTarget);
                }
            }
        }
        return callTarget;
    }

    /**
     * Strips 了, 吧, 啦 and 号码, then cuts at the last 的 and keeps what comes before it, so "妈妈的手机"
     * becomes "妈妈"; a leading 的 leaves an empty string.
     */
    private static String formatCallTarget(String callTarget) {
        if (!isEmpty(callTarget)) {
            callTarget = callTarget.replace("了", "");
            callTarget = callTarget.replace("吧", "");
            callTarget = callTarget.replace("啦", "");
            callTarget = callTarget.replace("号码", "");
            if (callTarget.contains("的")) {
                int lastIndex = callTarget.lastIndexOf("的");
                callTarget = callTarget.substring(0, lastIndex);
            }
        }
        return callTarget;
    }

    /**
     * Only null and zero length count as empty; whitespace such as " " is not empty, matching
     * TextUtils.isEmpty.
     */
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /**
     * 获取APPLICATION标签的meta-data参数
     *
     * @param context 上下文
     * @param key     meta-data的key
     * @return meta-data的值
     */
    public static String getMetaData(Context context, String key) {
        // A null Context gets a message asking for SpeechAiManager to be initialized first;
        // through Constant, this is what a missing setMainContext call produces.
        if (context == null) {
            throw new RuntimeException("请先将SpeechAiManager初始化");
        }
        ApplicationInfo applicationInfo = null;
        try {
            // GET_META_DATA is needed for the returned ApplicationInfo to have its metaData bundle
            // filled in.
            applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        Object value = applicationInfo.metaData.get(key);
        // Strings are returned as they are, and Integers and any other type go through
        // String.valueOf, so a manifest value of 12345 returns "12345". A missing key throws a
        // RuntimeException naming the key.
        if (value instanceof String) {
            return (String) value;
        } else if (value instanceof Integer) {
            return String.valueOf(value);
        } else if (value == null) {
            throw new RuntimeException("获取" + key + "失败，请配置key");
        } else {
            return String.valueOf(value);
        }

    }
}
