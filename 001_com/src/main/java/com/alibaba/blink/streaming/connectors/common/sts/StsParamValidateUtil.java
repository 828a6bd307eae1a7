package com.alibaba.blink.streaming.connectors.common.sts;

import com.alibaba.blink.streaming.connectors.common.util.BlinkStringUtil;

import org.apache.flink.table.util.TableProperties;

/**
 * Checks the credentials of a connector.
 */
public class StsParamValidateUtil {

	/**
	 * Null when both access id and access key are given, else the help message.
	 */
	public static String stsValidate(String accessId, String accessKey, String helpMsg, TableProperties properties) {
		// properties is not read; the result depends only on the id and key.
		return BlinkStringUtil.isNotEmpty(accessId, accessKey) ? null : helpMsg;
	}
}
