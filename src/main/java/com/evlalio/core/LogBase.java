/*
 * Base for loggers that share a single instance. Each new subclass object registers itself, and
 * setInstance can replace it. Levels map to android.util.Log priorities, and each logger starts at
 * VERBOSE.
 */
package com.evlalio.core;

public abstract class LogBase {
	
	private static LogBase instance = null;
	
	protected LogLevel level = LogLevel.VERBOSE;
	
	protected LogBase() {
		instance = this;
	}

	public static void setInstance(LogBase instance) {
		LogBase.instance = instance;
	}

	public enum LogLevel {
		VERBOSE(android.util.Log.VERBOSE),
		DEBUG(android.util.Log.DEBUG),
		INFO(android.util.Log.INFO),
		WARN(android.util.Log.WARN),
		ERROR(android.util.Log.ERROR),
		ASSERT(android.util.Log.ASSERT);

		public final int value;

		LogLevel(int value) {
			this.value = value;
		}
	}

}
