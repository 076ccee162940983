package com.evvavik.ekamenoclient.logic.push;

import com.evvavik.ekamenoclient.engine.system.SystemTools;

class Log {
	public static void i(String classTag, String msg) {
		SystemTools.log(classTag, msg, 3);
	}
	
	public static void d(String classTag, String msg) {
		SystemTools.log(classTag, msg, 0);
	}

	public static void e(String classTag, String msg) {
		SystemTools.log(classTag, msg, 4);
	}
}
