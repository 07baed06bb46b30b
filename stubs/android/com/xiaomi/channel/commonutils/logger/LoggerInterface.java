package com.xiaomi.channel.commonutils.logger;

/**
 * Stand-in for Xiaomi MiPush's logger interface: where the push client writes its log.
 */
public interface LoggerInterface {
	void setTag(String tag);

	void log(String content);

	void log(String content, Throwable t);
}
