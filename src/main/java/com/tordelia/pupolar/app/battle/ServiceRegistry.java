/*
 * Process-wide singleton that maps interface class names to one service instance each, all created
 * when it is constructed.
 */
package com.tordelia.pupolar.app.battle;

import android.content.Context;

import com.tordelia.pupolar.app.battle.service.ChatService;
import com.tordelia.pupolar.app.battle.service.MatchService;
import com.tordelia.pupolar.app.battle.service.VersusService;

import java.util.HashMap;
import java.util.Map;

public class ServiceRegistry {

	//单例
	private static ServiceRegistry instance;

	//应用上下文
	private Context context;

	//服务实例， 以接口类名为key
	private Map<String, Object> services = new HashMap<>();

	//构造时注册所有服务
	private ServiceRegistry(Context context) {
		// Keeps the application context rather than the caller's context.
		this.context = context.getApplicationContext();

		registerServices();
	}

	private void registerServices() {
		//游戏初始化： 匹配
		services.put(BattleController.class.getName(), new MatchService(context));
		//游戏桥接， 对战对象
		services.put(GameBridge.class.getName(), new VersusService(context));
		//游戏会话
		services.put(BattleSession.class.getName(), new ChatService(context));
	}

	//服务注册初始化，并返回服务注册对象
	static synchronized ServiceRegistry getInstance(Context context) {
		// Only the first call's context is used; later arguments are ignored.
		if (instance == null) {
			instance = new ServiceRegistry(context);
		}

		return instance;
	}

	//预留的初始化入口
	void prepare() {
	}

	//按接口类名获取已注册的服务
	<T> T get(Class<T> service) {
		// Unchecked cast by class name; a class with no registered entry gives null.
		return (T) services.get(service.getName());
	}
}
