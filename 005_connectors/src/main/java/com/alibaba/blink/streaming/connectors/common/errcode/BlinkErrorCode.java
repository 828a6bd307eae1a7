package com.alibaba.blink.streaming.connectors.common.errcode;

/**
 * An error's numeric code and its message template.
 */
public interface BlinkErrorCode {
	int getCode();

	String getMsg();
}
