/*
 * Sends one counter through the MQTT reporter to a live broker and reads it back with a separate
 * Paho subscriber. The subscriber connects and subscribes before the reporter opens, so the
 * message that report() publishes arrives while someone is listening. The subscription callback
 * parses each payload into a bounded queue, and the test polls that queue for up to ten seconds.
 * The subscriber is disconnected before the assertions run.
 */
package com.alibaba.blink.monitor;

import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.apache.flink.metrics.MetricConfig;
import org.apache.flink.metrics.SimpleCounter;
import org.apache.flink.runtime.metrics.groups.FrontMetricGroup;
import org.apache.flink.runtime.metrics.groups.UnregisteredMetricGroups;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * The reporter publishes a metric through Mosquitto.
 */
public class MqttMessageQueueReporterTest {

	/**
	 * The broker address comes from the mqtt.broker system property and defaults to a local broker
	 * on port 1883.
	 */
	static final String BROKER = System.getProperty("mqtt.broker", "tcp://localhost:1883");

	@Test
	public void publishesMetricsToTheTopic() throws Exception {
		// A topic unique to this run keeps messages from other runs out of the queue.
		String topic = "reporter-test-" + System.nanoTime();
		BlockingQueue<MetricMessage> received = new ArrayBlockingQueue<>(10);
		MqttClient subscriber = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe(topic, (t, m) -> received.add(MetricMessage.deserialize(m.getPayload())));

		MetricConfig config = new MetricConfig();
		config.setProperty("_TOPIC_NAME", topic);
		config.setProperty("mqtt.broker", BROKER);
		MqttMessageQueueReporter reporter = new MqttMessageQueueReporter();
		reporter.open(config);
		SimpleCounter counter = new SimpleCounter();
		counter.inc(7);
		reporter.notifyOfAddedMetric(counter, "numRecords",
			new FrontMetricGroup<>(0, UnregisteredMetricGroups.createUnregisteredTaskManagerJobMetricGroup()));
		reporter.report();
		reporter.close();

		// poll returns null if nothing arrives within ten seconds, and assertNotNull then fails
		// the test.
		MetricMessage message = received.poll(10, TimeUnit.SECONDS);
		subscriber.disconnect();
		subscriber.close();
		assertNotNull(message);
		// Without project settings, the name is just blink, the job name and the metric name. With
		// no length setting, the job_name tag keeps the whole job name.
		assertEquals("blink.UnregisteredJob.numRecords", message.getMetricsName());
		assertEquals(7.0, message.getValue(), 0.0);
		assertEquals("UnregisteredJob", message.getMetricsTags().get("job_name"));
	}
}
