/*
 * Checks whether an album has any track without a playable URL.
 */
package com.jieli.jl_ai_oldtree.util;

import android.text.TextUtils;

import com.jieli.jlAI.bean.JL_Album;
import com.jieli.jlAI.bean.JL_Music;

/**
 * <p>Description : OldtreeUtil </p >
 */

public class OldtreeUtil {

    /**
     * 检测音乐列表是否有数据丢失的
     *
     * @param jl_album 音乐列表
     */
    public static boolean albumHasEmptyUrl(JL_Album jl_album) {
        // A null album throws an exception. The scan stops at the first null or empty URL, and an
        // empty track list gives false.
        if (jl_album == null) {
            throw new RuntimeException("jl_album 参数不能为空");
        }
        for (JL_Music music : jl_album.getMusicList()) {
            if (TextUtils.isEmpty(music.getUrl())) {
                return true;
            }
        }
        return false;
    }
}
