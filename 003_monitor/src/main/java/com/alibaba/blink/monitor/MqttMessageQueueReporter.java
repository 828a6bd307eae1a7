/*
 * Publishes each metric to an MQTT topic through one Paho client per reporter.
 * initMessageQueueClient connects the client using the mqtt.broker metric option. send publishes
 * one serialized MetricMessage per metric, and closeMessageQueueClient disconnects and closes the
 * client, so initialization must come first.
 */
package com.alibaba.blink.monitor;

import java.util.Map;

import org.apache.flink.configuration.ConfigOption;
import org.apache.flink.configuration.ConfigOptions;
import org.apache.flink.metrics.MetricConfig;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Message queue metrics reporter that publishes every metric to an MQTT topic.
 */
public class MqttMessageQueueReporter extends MessageQueueReporter {

	/**
	 * The MQTT broker the reporter connects to, e.g. tcp://host:1883.
	 */
	public static final ConfigOption<String> BROKER = ConfigOptions
		.key("mqtt.broker")
		.noDefaultValue()
		.withDescription("The MQTT broker the reporter connects to, e.g. tcp://host:1883.");

	/**
	 * Set by initMessageQueueClient and null until then.
	 */
	private MqttClient client;

	@Override
	void initMessageQueueClient(MetricConfig metricConfig) {
		String broker = metricConfig.getString(BROKER.key(), BROKER.defaultValue());
		try {
			// A generated client id keeps reporters from sharing one id on the broker, and
			// in-memory persistence writes no files.
			client = new MqttClient(broker, MqttClient.generateClientId(), new MemoryPersistence());
			MqttConnectOptions options = new MqttConnectOptions();
			// Once connected, the client reconnects by itself after the connection is lost.
			options.setAutomaticReconnect(true);
			client.connect(options);
		} catch (MqttException e) {
			// A failed connect aborts reporter setup, with the broker named in the message.
			throw new RuntimeException("Cannot connect to the MQTT broker " + broker, e);
		}
	}

	@Override
	void closeMessageQueueClient() {
		try {
			client.disconnect();
			client.close();
		} catch (MqttException e) {
			log.warn("Failed to close the MQTT client", e);
		}
	}

	@Override
	void send(String metricName, long timestamp, double metricValue, Map<String, String> tags) {
		try {
			// QoS 0 and not retained, so each metric is delivered at most once; a failed publish
			// is logged and that metric is dropped.
			client.publish(topicName, new MetricMessage(metricName, timestamp, metricValue, tags).serialize(), 0, false);
		} catch (MqttException e) {
			log.warn("Failed to send metric {} to topic {}", metricName, topicName, e);
		}
	}
}
