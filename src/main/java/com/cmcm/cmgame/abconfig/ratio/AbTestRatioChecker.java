/*
 * Reads key_ratio from a section's JSON in config group 3 and passes it to AbTestParser, with
 * TYPE_NORMAL for an empty section or a missing ratio.
 */
package com.cmcm.cmgame.abconfig.ratio;

import android.text.TextUtils;

import com.cmcm.cmgame.abconfig.ConfigValueProvider;

/**
 * 用于检测
 */
public class AbTestRatioChecker {
    /**
     * 检测段落是否存在key_ratio配置，如果存在则按照比例选定一个返回
     * 如果不存在或者解析错误，则返回normal类型
     *
     * @param section 云端配置的item
     */
    public static AbTestType checkAbType(String section, boolean cached) {
        if (TextUtils.isEmpty(section)) {
            return AbTestType.TYPE_NORMAL;
        }

        // 先拿到ratio的值
        String rawRatio = ConfigValueProvider.getConfigValue(3, section, "key_ratio", "");

        // 没有ratio的配置，则返回默认
        if (TextUtils.isEmpty(rawRatio)) {
            return AbTestType.TYPE_NORMAL;
        }

        AbTestType type = AbTestType.TYPE_NORMAL;
        // cached 为 true 时沿用该段落已保存的随机值，否则每次重新随机
        if(cached){
            // The stored draw is keyed only by the section name, so every caller passing the same
            // section with cached set gets the same group.
            type = AbTestParser.resolveCachedType(section, rawRatio);
        }else{
            type = AbTestParser.resolveRandomType(rawRatio);
        }
        return type;
    }
}
