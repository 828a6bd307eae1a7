/*
 * Builds table sources, sinks and row parsers for the holohub connector from a flat property map.
 * Each of the four factory entry points delegates to one of two private builders. createSink fills
 * a DatahubOutputFormat.Builder and pairs it with the schema in a HolohubTableSink. createSource
 * works out a start and stop time and constructs a HolohubTableSource. Both builders wrap the map
 * in TableProperties and read endpoint, project, topic and credentials, and they reject the
 * configuration when credential validation fails or a required name is empty.
 */
package com.alibaba.blink.streaming.connectors.holohub;

import com.alibaba.blink.shaded.streaming.connectors.datahub.input.DatahubParser;
import com.alibaba.blink.shaded.streaming.connectors.datahub.sink.DatahubOutputFormat;
import com.alibaba.blink.streaming.connectors.common.errcode.ConnectorErrors;
import com.alibaba.blink.streaming.connectors.common.exception.InvalidParamException;
import com.alibaba.blink.streaming.connectors.common.exception.NotEnoughParamsException;
import com.alibaba.blink.streaming.connectors.common.source.SourceCollectorTableFunction;
import com.alibaba.blink.streaming.connectors.common.source.SourceFunctionTableSource;
import com.alibaba.blink.streaming.connectors.common.source.SourceUtils;
import com.alibaba.blink.streaming.connectors.common.sts.StsParamValidateUtil;
import com.alibaba.blink.streaming.connectors.common.util.BlinkStringUtil;
import com.alibaba.blink.streaming.connectors.common.util.DateUtil;
import com.alibaba.blink.streaming.connectors.holohub.table.sink.HolohubTableSink;
import com.alibaba.blink.streaming.connectors.holohub.table.source.HolohubTableSource;
import com.alibaba.blink.table.connectors.conf.BlinkOptions;
import com.alibaba.blink.table.factories.BlinkTableFactory;
import com.aliyun.datahub.model.Record;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.flink.api.java.tuple.Tuple2;
import org.apache.flink.table.api.RichTableSchema;
import org.apache.flink.table.api.TableSourceParser;
import org.apache.flink.table.factories.BatchCompatibleTableSinkFactory;
import org.apache.flink.table.factories.BatchTableSourceFactory;
import org.apache.flink.table.factories.StreamTableSinkFactory;
import org.apache.flink.table.factories.StreamTableSourceFactory;
import org.apache.flink.table.factories.TableSourceParserFactory;
import org.apache.flink.table.sinks.BatchCompatibleStreamTableSink;
import org.apache.flink.table.sinks.StreamTableSink;
import org.apache.flink.table.sources.BatchTableSource;
import org.apache.flink.table.sources.StreamTableSource;
import org.apache.flink.table.util.TableProperties;
import org.apache.flink.types.Row;
import org.apache.flink.util.Preconditions;
import org.apache.flink.util.StringUtils;

/**
 * Provide a table factory for creating table source and sink for holohub(datahub).
 */
public class HolohubTableFactory extends BlinkTableFactory
		implements StreamTableSinkFactory<Tuple2<Boolean, Row>>, StreamTableSourceFactory<List<Record>>,
		BatchTableSourceFactory<List<Record>>, BatchCompatibleTableSinkFactory<Tuple2<Boolean, Row>>, TableSourceParserFactory {

	/**
	 * Context entries that a property map must carry for this factory to match: connector type
	 * holohub and property version 1.
	 */
	@Override
	protected Map<String, String> requiredContextSpecific() {
		Map<String, String> context = new HashMap<String, String>();
		context.put("connector.type", "holohub");
		context.put("connector.property-version", "1");
		return context;
	}

	@Override
	protected List<String> supportedSpecificProperties() {
		// Double-brace initialisation builds an anonymous ArrayList subclass that holds the five
		// property keys this connector accepts.
		return new ArrayList<String>() {{
			add("accessid");
			add("accesskey");
			add("project");
			add("endpoint");
			add("topic");
		}};
	}

	/**
	 * Both sink entry points delegate to createSink, and both source entry points delegate to
	 * createSource, so stream and batch callers get identical objects for the same map.
	 */
	@Override
	public StreamTableSink createStreamTableSink(Map<String, String> properties) {
		return createSink(properties);
	}

	@Override
	public StreamTableSource<List<Record>> createStreamTableSource(Map<String, String> properties) {
		return createSource(properties);
	}

	@Override
	public BatchCompatibleStreamTableSink<Tuple2<Boolean, Row>> createBatchCompatibleTableSink(Map<String, String> properties) {
		return createSink(properties);
	}

	@Override
	public BatchTableSource<List<Record>> createBatchTableSource(Map<String, String> properties) {
		return createSource(properties);
	}

	private HolohubTableSink createSink(Map<String, String> props) {
		TableProperties properties = new TableProperties();
		properties.putProperties(props);

		// The schema is read with the factory's class loader, and its primary keys go to the
		// output format.
		RichTableSchema schema = properties.readSchemaFromProperties(classLoader);
		String endPoint = properties.getString(BlinkOptions.DataHub.END_POINT);
		String project = properties.getString(BlinkOptions.DataHub.PROJECT_NAME);
		String topic = properties.getString(BlinkOptions.DataHub.TOPIC);
		String accessId = properties.getString(BlinkOptions.DataHub.ACCESS_ID);
		String accessKey = properties.getString(BlinkOptions.DataHub.ACCESS_KEY);

		// Time zone, millisecond handling, retries, buffer and batch settings use option defaults
		// only, so values for these options in props are not read here.
		String timeZone = BlinkOptions.TIME_ZONE.defaultValue();
		boolean reserveMs = BlinkOptions.TIMESTAMP_RESERVE_MILLISECOND.defaultValue();

		int maxRetryTimes = BlinkOptions.DataHub.OPTIONAL_MAX_RETRY_TIMES.defaultValue();
		int bufferSize = BlinkOptions.DataHub.OPTIONAL_WRITE_BUFFER_SIZE.defaultValue();
		int batchSize = BlinkOptions.DataHub.OPTIONAL_WRITE_BATCH_SIZE.defaultValue();
		long batchTimeout = BlinkOptions.DataHub.OPTIONAL_WRITE_BATCH_TIMEOUT_MS.defaultValue();

		// A non-null stsValidate result counts as a failure. The exception is thrown either on
		// that failure or when endpoint, project or topic is empty.
		String stsValidateResult = StsParamValidateUtil.stsValidate(accessId, accessKey, BlinkOptions.DataHub.PARAMS_WRITER_HELP_MSG, properties);
		if (null != stsValidateResult || !BlinkStringUtil.isNotEmpty(endPoint, project, topic)) {
			throw new NotEnoughParamsException(stsValidateResult);
		}

		// The sink receives this unbuilt builder together with the schema.
		DatahubOutputFormat.Builder outputFormatBuilder = new DatahubOutputFormat.Builder();
		outputFormatBuilder
				.setEndPoint(endPoint)
				.setAccessId(accessId)
				.setAccessKey(accessKey)
				.setProjectName(project)
				.setTopicName(topic)
				.setPrimaryKeys(schema.getPrimaryKeys())
				.setBufferSize(bufferSize)
				.setBatchSize(batchSize)
				.setMaxRetryTimes(maxRetryTimes)
				.setBatchWriteTimeout(batchTimeout)
				.setProperties(properties)
				.setTimeZone(timeZone)
				.setReserveMs(reserveMs);

		return new HolohubTableSink(outputFormatBuilder, schema);
	}

	private SourceFunctionTableSource createSource(Map<String, String> props) {
		TableProperties properties = new TableProperties();
		properties.putProperties(props);

		String tableName = properties.readTableNameFromProperties();
		// The environment type decides further down whether an end date is applied.
		String blinkEnvironmentType = properties.getString(BlinkOptions.BLINK_ENVIRONMENT_TYPE_KEY);

		String endPoint = properties.getString(BlinkOptions.DataHub.END_POINT);
		String project = properties.getString(BlinkOptions.DataHub.PROJECT_NAME);
		String topic = properties.getString(BlinkOptions.DataHub.TOPIC);
		String accessId = properties.getString(BlinkOptions.DataHub.ACCESS_ID);
		String accessKey = properties.getString(BlinkOptions.DataHub.ACCESS_KEY);

		// Credentials are validated before the date strings are parsed, so a bad start or end date
		// is reported only once credentials and the endpoint, project and topic are present.
		String stsValidateResult = StsParamValidateUtil.stsValidate(accessId, accessKey, BlinkOptions.DataHub.PARAMS_READER_HELP_MSG, properties);
		String timeZone = BlinkOptions.TIME_ZONE.defaultValue();
		// The start in milliseconds comes from the START_TIME_MILLS key as a string and falls back
		// to the option default. Long.valueOf throws NumberFormatException on a non-numeric value,
		// and this happens before the parameter check.
		Long startTimeMs = Long.valueOf(properties.getString(BlinkOptions.START_TIME_MILLS.key(),
				String.valueOf(BlinkOptions.START_TIME_MILLS.defaultValue())));
		// Takes the option default and is forced to true only when batch mode has an end date.
		boolean exitAfterReadFinsh = BlinkOptions.OPTIONAL_EXIT_AFTER_FINISH.defaultValue();

		if (null != stsValidateResult || !BlinkStringUtil.isNotEmpty(endPoint, project, topic)) {
			throw new NotEnoughParamsException(stsValidateResult);
		}

		// parse additional params
		String startDateTime = properties.getString(BlinkOptions.DataHub.OPTIONAL_START_TIME);
		long startInMs;
		// A formatted start date is used only when the millisecond start is -1; any other
		// millisecond value wins even if a start date is given. The date is parsed as yyyy-MM-dd
		// HH:mm:ss in the default time zone.
		if (startTimeMs == -1L && startDateTime != null) {
			try {
				startInMs = DateUtil.parseDateString("yyyy-MM-dd HH:mm:ss", startDateTime, timeZone);
			} catch (ParseException e) {
				// A parse failure becomes an InvalidParamException that carries the offending
				// string.
				throw new InvalidParamException(ConnectorErrors.INST.incorrectTimeFormatError(startDateTime), e);
			}
		} else {
			startInMs = startTimeMs;
		}

		boolean isBatchMode = "batchExec".equalsIgnoreCase(blinkEnvironmentType);
		// Long.MAX_VALUE means no stop time. It keeps that value in streaming mode and whenever
		// the end date is null or blank.
		long stopInMs = Long.MAX_VALUE;
		String endDateTime = properties.getString(BlinkOptions.DataHub.OPTIONAL_END_TIME);
		// Example: with the environment type BATCHEXEC (case is ignored) and a non-blank end date,
		// the source exits after reading, and stopInMs becomes the parsed end.
		if (isBatchMode && !StringUtils.isNullOrWhitespaceOnly(endDateTime)) {
			exitAfterReadFinsh = true;
			try {
				stopInMs = DateUtil.parseDateString("yyyy-MM-dd HH:mm:ss", endDateTime, timeZone);
				// An equal start and stop pass. A stop before the start throws
				// IllegalArgumentException, which the ParseException handler does not catch.
				Preconditions.checkArgument(stopInMs >= startInMs, "Start time should be less than stop time");
			} catch (ParseException e) {
				throw new InvalidParamException(ConnectorErrors.INST.incorrectTimeFormatError(endDateTime), e);
			}
		}

		// Retry, batch read size and blob settings also come only from option defaults.
		int maxRetryTimes = BlinkOptions.DataHub.OPTIONAL_MAX_RETRY_TIMES.defaultValue();
		long retryIntervalMs = BlinkOptions.DataHub.OPTIONAL_RETRY_INTERVAL_MS.defaultValue();
		int batchReadSize = BlinkOptions.DataHub.OPTIONAL_BATCH_READ_SIZE.defaultValue();
		boolean isBlob = BlinkOptions.DataHub.OPTIONAL_IS_BLOB.defaultValue();

		// The setters chain on the new source, so the returned object already carries the blob
		// flag and the exit-after-finish flag.
		return new HolohubTableSource(tableName, properties, endPoint, project, topic,
				accessId, accessKey, startInMs, stopInMs, maxRetryTimes, retryIntervalMs, batchReadSize)
				.setBlobData(isBlob)
				.setExitAfterReadFinsh(exitAfterReadFinsh);
	}

	@Override
	public TableSourceParser createParser(String tableName, RichTableSchema tableSchema, TableProperties properties) {
		// A parser defined in the DDL takes precedence. The default DatahubParser is built only
		// when no DDL parser exists and the default parser is not disabled; otherwise the result
		// may be null.
		TableSourceParser tableSourceParser = SourceUtils.createParserFromDDL(tableSchema, properties, classLoader);
		if (tableSourceParser == null && !properties.getBoolean(BlinkOptions.DISABLE_DEFAULT_PARSER)) {
			DatahubParser parser = new DatahubParser(tableName, tableSchema, properties);
			// The default parser is wrapped as a table function whose single output field is named
			// f0.
			tableSourceParser =
					new TableSourceParser(new SourceCollectorTableFunction(parser), Collections.singletonList("f0"));
		}
		return tableSourceParser;
	}
}
