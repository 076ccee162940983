/*
 * Routes Log-style calls from this package to SystemTools.log: i maps to the warning level, d to
 * the demo level and e to the controlled-error level.
 */
package com.evvavik.ekamenoclient.logic.push;

import com.evvavik.ekamenoclient.engine.system.SystemTools;

class Log {
	public static void i(String classTag, String msg) {
		SystemTools.log(classTag, msg, SystemTools.LOG_WARNING);
	}
	
	public static void d(String classTag, String msg) {
		SystemTools.log(classTag, msg, SystemTools.LOG_DEMO);
	}

	public static void e(String classTag, String msg) {
		SystemTools.log(classTag, msg, SystemTools.LOG_CONTROLLED_ERROR);
	}
}
