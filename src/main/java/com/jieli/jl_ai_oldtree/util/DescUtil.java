/*
 * Holds one shared map from the integer codes declared below to spoken reply strings. The map is
 * filled with defaults on the first getInstance and can be overridden at run time.
 */
package com.jieli.jl_ai_oldtree.util;

import java.util.HashMap;
import java.util.Map;

/**
 * <p>Description : DescUtil </p >
 */

public class DescUtil {
    private static DescUtil instance;

    public static DescUtil getInstance() {
        if (instance == null) {
            synchronized (DescUtil.class) {
                if (instance == null) {
                    instance = new DescUtil();
                }
            }
        }
        return instance;
    }

    private Map<Integer, String> descMap = new HashMap<>();

    /**
     * ADD_ALARM_TIP, NAVIGATION_DESC and CALL_PHONE_DESC contain %s placeholders, two of them in
     * ADD_ALARM_TIP, so they read as format patterns.
     */
    private DescUtil() {
        descMap.put(DEFAULT_ERR_DESC, "小杰还不理解你说的话喔");
        descMap.put(ERR_SPEAK_DESC, "你想要说什么？");
        descMap.put(OPERATION_DESC, "好的");
        descMap.put(ADD_ALARM_TIP, "好的，小杰将在%s提醒您,%s");
        descMap.put(VIEW_ALARM_LIST, "为你找到以下事务");
        descMap.put(DEL_ALARM_TIP, "删除事务成功");
        descMap.put(NAVIGATION_DESC, "好的，导航到%s");
        descMap.put(CALL_PHONE_DESC, "好的，为你拨号给%s");
    }

    /**
     * A null or empty tip is rejected with false and the old text stays. Any code is accepted, so
     * this can also add entries beyond the declared ones.
     */
    public boolean replaceDesc(int code, String tip) {
        if (descMap != null && tip != null && tip.length() > 0) {
            descMap.put(code, tip);
            return true;
        }
        return false;
    }

    /**
     * Returns null for a code with no entry.
     */
    public String getDesc(int code) {
        return descMap != null ? descMap.get(code) : null;
    }

    /**
     * 默认的错误描述
     */
    public static final int DEFAULT_ERR_DESC = 0;
    /**
     * 提示语音描述
     */
    public static final int ERR_SPEAK_DESC = 1;
    /**
     * 操作的描述
     */
    public static final int OPERATION_DESC = 2;
    /**
     * 闹钟设置的描述
     */
    public static final int ADD_ALARM_TIP = 3;
    /**
     * 查看闹钟列表的的描述
     */
    public static final int VIEW_ALARM_LIST = 4;
    /**
     * 删除闹钟的描述
     */
    public static final int DEL_ALARM_TIP = 5;
    /**
     * 导航描述
     */
    public static final int NAVIGATION_DESC = 6;
    /**
     * 拨打电话描述
     */
    public static final int CALL_PHONE_DESC = 7;
}
