/*
 * Defines a fixed catalogue of connector error codes, each pairing a number with a message
 * template that getCode and getMsg expose through the BlinkErrorCode interface. The numbers fall
 * into ranges: 9000xx for generic input, parser, output, storage and SQL plugin failures, 810xxx
 * for Datahub and Kafka sources, 820xxx for Datahub sinks and 821xxx for Metaq sinks. Each
 * constant's number is fixed, but setMsg can replace its message text at run time.
 */
package com.alibaba.blink.streaming.connectors.common;

import com.alibaba.blink.streaming.connectors.common.errcode.BlinkErrorCode;

/**
 * Nothing here checks that codes are unique, so a new constant needs a number not already used in
 * its range.
 */
public enum BlinkConnectorErrorCode implements BlinkErrorCode {

	PluginInputInitError(900001, "Init Input Plugin Error!"),
	PluginInputOffsetError(900002, "Input Plugin Offset Error!"),

	PluginParserInitError(900003, "Init Parser Plugin Error!"),
	PluginParserDataError(900004, "Data Or Data Format For Parser Plugin Error!"),
	PluginParserColumnError(900005, "Column For Parser Plugin Error!"),
	PluginParserColumnLessError(900006, "Columns of data is less then column size For Parser Plugin Error!"),
	PluginParserColumnFormatError(900007, "Data format For Parser Plugin Error!"),

	PluginOutputInitError(900008, "Init Output Plugin Error!"),
	PluginOutputDataNullError(900009, "Data Is Null For Output Plugin Error!"),
	PluginOutputConnectError(900010, "Writer connect error in Output Plugin!"),
	PluginOutputCloseError(900011, "Writer close error in Output Plugin!"),
	PluginOutputWriteError(900012, "Writer Data To Output In Output Plugin Error!"),

	PluginInputPatitionModify(900013, "Partition of source modified!"),

	PluginStoreInitError(900020, "Init Storage Plugin fail."),

	PluginSQLPrepareError(900030, "Prepare the sql fail."),

	// datahub:810xxx
	INPUT_DATAHUB_PARAMETER_BLANK_ERROR(810000, "用户错误-配置参数错误: Datahub的DDL声明语句参数配置有误, 参数{0}不能为空，请检查您的Datahub数据源建表语句并补充参数。"),
	/**
	 * Brace placeholders such as {0} stay in the stored text as written, because this enum does no
	 * substitution; whoever fills them must pass arguments in the order the template numbers them.
	 */
	INPUT_DATAHUB_PARAMETER_FORMAT_ERROR(810001, "用户错误-参数值格式错误: Datahub的DDL声明参数值格式有误, 参数{0}对应值格式有误，请检查您的Datahub数据源建表语句并修改参数值。"),
	INPUT_DATAHUB_SYS_PARAMETER_BLANK_ERROR(810002, "系统错误-系统参数错误: 系统参数{0}不能为空，该错误通常是系统内部错误，请联系系统管理员。"),
	INPUT_DATAHUB_CONNECT_ERROR(810003, "用户错误-连接错误: 连接Datahub错误，请根据连接错误信息修改DDL中的参数配置，或者联系Datahub系统管理员进行排查。\n错误信息: {0}。"),
	INPUT_DATAHUB_PARTITION_INVALID_ERROR(810004, "系统错误-系统内部错误: 源头数据分区名称{0}无效，该错误通常是系统内部错误，请联系系统管理员。"),
	/**
	 * Takes three arguments in order: the count of consecutive failed fetches, the channel name
	 * and the error detail.
	 */
	INPUT_DATAHUB_GET_DATA_ERROR(810005, "用户错误-连接错误: 连续{0}次获取Datahub的通道{1}数据失败，请联系Datahub系统管理员进行排查。\n错误信息: {2}。"),
	INPUT_DATAHUB_DATA_TYPE_ERROR(810006, "用户错误-数据类型错误: 目前不支持:{0}类型，对应数据字段名为:{1}.\n修正方式: 请检查数据类型是否合法。"),
	/**
	 * Takes five arguments: the two cursors that were compared, the channel name, the cursor of
	 * the data block and the recover flag.
	 */
	INPUT_DATAHUB_CURSOR_COMPARE_ERROR(810007, "系统错误-系统内部错误: 游标非单调递增，该错误通常是系统内部错误，请联系系统管理员。\n 错误详情: 第一个游标为{0}, 第二个游标为{1}, 当前的通道名为{2}, 块数据对应的游标为{3}, recover标记：{4}。"),

	// kafka:810xxx
	INPUT_KAFKA_PARAMETER_BLANK_ERROR(810100, "用户错误-配置参数错误: Kafka的DDL声明语句参数配置有误, 参数{0}不能为空，请检查您的Kafka数据源建表语句并补充参数。"),
	INPUT_KAFKA_PARAMETER_FORMAT_ERROR(810101, "用户错误-参数值格式错误: Kafka的DDL声明参数值格式有误, 参数{0}对应值格式有误，请检查您的Kafka数据源建表语句并修改参数值。"),
	INPUT_KAFKA_SYS_PARAMETER_BLANK_ERROR(810102, "系统错误-系统参数错误: 系统参数{0}不能为空，该错误通常是系统内部错误，请联系系统管理员。"),
	INPUT_KAFKA_CONNECT_ERROR(810103, "用户错误-连接错误: 连接Kafka错误，请根据连接错误信息修改DDL中的参数配置，或者联系Kafka系统管理员进行排查。\n错误信息: {0}。"),
	/**
	 * Takes two arguments, the partition and the error detail; unlike the Datahub source range,
	 * Kafka has a separate code for a bad offset.
	 */
	INPUT_KAFKA_OFFSET_INVALID_ERROR(810104, "系统错误-系统内部错误: 分区{0}游标获取有误，该错误通常是系统内部错误，请联系系统管理员。\n错误信息: {1}"),
	INPUT_KAFKA_GET_DATA_ERROR(810105, "用户错误-连接错误: 连续{0}次获取Kafka的通道{1}数据失败，请联系Kafka系统管理员进行排查。\n错误信息: {2}。"),
	INPUT_KAFKA_PARTITION_INVALID_ERROR(810106, "系统错误-系统内部错误: 源头数据分区名称{0}无效，该错误通常是系统内部错误，请联系系统管理员。"),
	INPUT_KAFKA_LIST_PARTITION_ERROR(810107, "系统错误-系统内部错误:连续{0}次获取Kafka的日志{1}元数据失败，请联系Kafka系统管理员进行排查。\n错误信息: {2}。"),
	INPUT_KAFKA_OFFSET_COMMIT_ERROR(810108, "系统错误-系统内部错误:连续{0}次同步Kafka的日志通道{1}offset失败，请联系Kafka系统管理员进行排查。\n错误信息: {2}。"),
	INPUT_KAFKA_DATA_TYPE_ERROR(810109, "用户错误-数据类型错误: 目前不支持:{0}类型，对应数据字段名为:{1}.\n修正方式: 请检查数据类型是否合法。"),
	/**
	 * Uses the same five-argument layout as the Datahub cursor check, but with a number in the
	 * Kafka range.
	 */
	INPUT_KAFKA_CURSOR_COMPARE_ERROR(810110, "系统错误-系统内部错误: 游标非单调递增，该错误通常是系统内部错误，请联系系统管理员。\n 错误详情: 第一个游标为{0}, 第二个游标为{1}, 当前的通道名为{2}, 块数据对应的游标为{3}, recover标记：{4}。"),

	// datahub output: 820xxx
	OUTPUT_DATAHUB_PARAMETER_BLANK_ERROR(820000, "用户错误-配置参数错误: Datahub的DDL声明语句参数配置有误, 参数{0}不能为空，请检查您的Datahub数据结果建表语句并补充参数。"),
	OUTPUT_DATAHUB_SYS_PARAMETER_BLANK_ERROR(820001, "系统错误-系统参数错误: 系统参数{0}不能为空，该错误通常是系统内部错误，请联系系统管理员。"),
	OUTPUT_DATAHUB_SYS_ERROR(820002, "系统错误-系统错误: 该错误通常是系统内部错误，请联系系统管理员。\n错误信息: {0}。"),
	OUTPUT_DATAHUB_CONNECT_ERROR(820003, "用户错误-连接错误: 连接Datahub错误，请根据连接错误信息修改DDL中的参数配置，或者联系Datahub系统管理员进行排查。\n错误信息: {0}。"),
	/**
	 * Takes only two arguments, the failure count and the error detail; unlike the source fetch
	 * codes, it has no channel argument.
	 */
	OUTPUT_DATAHUB_PUT_DATA_ERROR(820004, "用户错误-连接错误: 连续{0}次往Datahub写入数据失败，请联系Datahub系统管理员进行排查。\n错误信息: {1}。"),
	OUTPUT_DATAHUB_DDL_ERROR(820005, "用户错误-参数配置错误: DDL中定义的字段：{0}不存在.\n修正方式: 请检查Datahub表的所有字段，"),

	// metaq output: 821xxx
	OUTPUT_METAQ_PARAMETER_BLANK_ERROR(821000, "用户错误-配置参数错误: Metaq的DDL声明语句参数配置有误, 参数{0}不能为空，请检查您的Metaq数据结果建表语句并补充参数。"),
	OUTPUT_METAQ_SYS_PARAMETER_BLANK_ERROR(821001, "系统错误-系统参数错误: 系统参数{0}不能为空，该错误通常是系统内部错误，请联系系统管理员。"),
	OUTPUT_METAQ_SYS_ERROR(821002, "系统错误-系统错误: 该错误通常是系统内部错误，请联系系统管理员。\n错误信息: {0}。"),
	OUTPUT_METAQ_CONNECT_ERROR(821003, "用户错误-连接错误: 连接Metaq错误，请根据连接错误信息修改DDL中的参数配置，或者联系Metaq系统管理员进行排查。\n错误信息: {0}。"),
	OUTPUT_METAQ_PUT_DATA_ERROR(821004, "用户错误-连接错误: 连续{0}次往Metaq写入数据失败，请联系Metaq系统管理员进行排查。\n错误信息: {1}。");


	BlinkConnectorErrorCode(int code, String msg) {
		this.code = code;
		this.msg = msg;
	}

	@Override
	public int getCode() {
		return this.code;
	}

	@Override
	public String getMsg() {
		return this.msg;
	}

	/**
	 * Each enum constant is a single shared instance, so after this call getMsg returns the new
	 * text to every caller of that constant.
	 */
	public void setMsg(String errorMsg) { this.msg = errorMsg;};

	/**
	 * Final because the numeric code identifies the constant and setMsg never touches it.
	 */
	final int code;
	/**
	 * Not final so that setMsg can overwrite it.
	 */
	String msg;
}
