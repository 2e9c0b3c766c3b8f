/*
 * Shared string constants for events: the type values user and sys, the method values that say how
 * an event was triggered, and the reserved names of built-in events. Each built-in event name
 * begins with an underscore and mixes upper and lower case.
 */
package com.sina.simasdk.event;

public interface SIMAEventConst {
    /**
     * 自定义事件参数保留字段
     **/
    String SINA_USER_EVENT = "user";
    String SINA_SYS_EVENT = "sys";

    String SINA_METHOD_CLICK = "click";
    String SINA_METHOD_SHAKE = "shake";
    String SINA_METHOD_VOICE = "voice";
    String SINA_METHOD_SLIDE = "slide";
    String SINA_METHOD_SYS = "sys";

    /**
     * 内置事件
     **/
    String LAUNCH_EVENT = "_LaunCh";    // 启动开始
    String SHARE_EVENT = "_SHare";          // 分享
    String LOGIN_EVENT = "_LoGin";          // 登录
    String REGISTER_EVENT = "_ReGister";        // 注册
    String SEARCH_EVENT = "_SeaRCh";        // 搜索
    String EXPOSURE_EVENT = "_ExPosure";        // 曝光
    String FEED_CLICK_EVENT = "_FeedClick";      // Feed点击
    String READ_START_EVENT = "_ReadStart";      // 阅读开始
    String READ_END_EVENT = "_ReadEnd";        // 阅读结束
    String EDIT_START_EVENT = "_EditStart";      // 输入开始
    String EDIT_END_EVENT = "_EditEnd";        // 输入结束
    /**
     * These values are spelled Vedio, and String comparison is exact and case-sensitive, so match
     * against the constants rather than typing the names again.
     */
    String VIDEO_START_EVENT = "_VedioStart";      // 视频播放开始
    String VIDEO_END_EVENT = "_VedioEnd";        // 视频播放结束
    String APP_INVOKE_EVENT = "_RouSe";        // app被其他app唤醒
    String CRASH_EVENT = "_CRash";

    String SESSION_START_EVENT = "_SessionStart";   // Session开始
    String SESSION_END_EVENT = "_SessionEnd";    // Session结束
}
