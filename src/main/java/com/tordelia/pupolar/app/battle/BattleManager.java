/*
 * Static entry point to battle services: get creates the shared ServiceRegistry on first use from
 * AppContext.application, then looks services up by interface class.
 */
package com.tordelia.pupolar.app.battle;

import android.content.Context;

import com.tordelia.pupolar.app.base.AppContext;

/**
 * 对战服务的获取入口
 */
public class BattleManager {

    //所有服务的集合
    private static ServiceRegistry registry;


    //初始化服务注册表
    public synchronized static void init(Context context) {
        registry = ServiceRegistry.getInstance(context);
        //服务初始化准备
        registry.prepare();
    }

    //服务从此处获取
    //自动处理初始化
    public synchronized static <T> T get(Class<T> service) {
        // AppContext.init must have run first; otherwise a null context reaches the registry
        // constructor, which dereferences it.
        if (registry == null) {
            init(AppContext.application);
        }
        return registry.get(service);
    }
}
