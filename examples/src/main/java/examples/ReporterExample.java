/*
 * Subscribes an MQTT client to a fresh topic, then runs a one-slot local Flink job whose
 * configuration makes MqttMessageQueueReporter publish to that topic every second. Afterwards it
 * prints how many metric messages arrived and the last message for each of the job's own metrics.
 * The subscriber connects before the job starts so that early reports are caught. The slow map
 * function keeps the job alive across several reporting intervals.
 */
package examples;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.alibaba.blink.monitor.MetricMessage;
import com.alibaba.blink.monitor.MqttMessageQueueReporter;

import org.apache.flink.api.common.functions.RichMapFunction;
import org.apache.flink.configuration.Configuration;
import org.apache.flink.metrics.Counter;
import org.apache.flink.metrics.Histogram;
import org.apache.flink.metrics.MeterView;
import org.apache.flink.runtime.metrics.DescriptiveStatisticsHistogram;
import org.apache.flink.streaming.api.environment.StreamExecutionEnvironment;
import org.apache.flink.streaming.api.functions.sink.DiscardingSink;
import org.eclipse.paho.client.mqttv3.MqttClient;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

/**
 * Runs a local Flink job whose configuration names the MQTT metrics reporter, and prints the
 * metric lines that come back from the topic.
 */
public class ReporterExample {

	/**
	 * Broker URI shared by the subscriber and the reporter configuration; the mqtt.broker system
	 * property overrides it.
	 */
	static final String BROKER = System.getProperty("mqtt.broker", "tcp://localhost:1883");

	public static void run(String[] args) throws Exception {
		// The millisecond suffix gives each run its own topic, so messages from an earlier run on
		// the same broker are not counted.
		String topic = "blink-metrics-" + System.currentTimeMillis();
		// Synchronized because the MQTT callback thread adds to it while the main thread later
		// iterates under the list's lock.
		List<MetricMessage> received = Collections.synchronizedList(new ArrayList<>());
		MqttClient subscriber = new MqttClient(BROKER, MqttClient.generateClientId(), new MemoryPersistence());
		subscriber.connect();
		subscriber.subscribe(topic, (t, message) -> received.add(MetricMessage.deserialize(message.getPayload())));

		Configuration conf = new Configuration();
		conf.setString("metrics.reporters", "mq");
		conf.setString("metrics.reporter.mq.class", MqttMessageQueueReporter.class.getName());
		conf.setString("metrics.reporter.mq.interval", "1 SECONDS");
		// The reporter named mq takes its topic, cluster name, project name and broker from keys
		// under its own prefix.
		conf.setString("metrics.reporter.mq._TOPIC_NAME", topic);
		conf.setString("metrics.reporter.mq._FLINK_CLUSTER_NAME", "example-cluster");
		conf.setString("metrics.reporter.mq._PROJECT_NAME", "example");
		conf.setString("metrics.reporter.mq.mqtt.broker", BROKER);
		StreamExecutionEnvironment env = StreamExecutionEnvironment.createLocalEnvironment(1, conf);
		env.fromElements(1, 2, 3, 4, 5, 6).map(new SlowMetered()).addSink(new DiscardingSink<>());
		env.execute("reporter-example");
		// Gives reports still in flight time to arrive before the subscriber disconnects.
		Thread.sleep(500);
		subscriber.disconnect();
		subscriber.close();

		// the last line that arrived for each of the job's own metrics
		Map<String, MetricMessage> last = new TreeMap<>();
		synchronized (received) {
			for (MetricMessage m : received) {
				// Keeps only the metrics SlowMetered registers, all named example_...; later
				// messages overwrite earlier ones, and the TreeMap orders them by name.
				if (m.getMetricsName().contains(".example_")) {
					last.put(m.getMetricsName(), m);
				}
			}
			System.out.println(received.size() + " metric lines arrived on topic " + topic + "; the last of each of the job's own metrics:");
		}
		for (MetricMessage m : last.values()) {
			System.out.println(m.getMetricsName() + " " + m.getTimestamp() + " " + m.getValue() + " " + m.getMetricsTags());
		}
	}

	/**
	 * Passes each element on slowly, counting it in a counter, a gauge, a meter and a histogram.
	 */
	static class SlowMetered extends RichMapFunction<Integer, Integer> {
		private transient Counter counter;
		private transient Histogram histogram;
		/**
		 * Volatile because the gauge lambda reads it on the reporter's thread while map writes it
		 * on the task thread.
		 */
		private transient volatile int last;

		@Override
		public void open(Configuration parameters) {
			counter = getRuntimeContext().getMetricGroup().counter("example_counter");
			getRuntimeContext().getMetricGroup().gauge("example_gauge", () -> last);
			// The meter derives its rate from the counter, so the counter must be registered
			// first.
			getRuntimeContext().getMetricGroup().meter("example_meter", new MeterView(counter, 1));
			histogram = getRuntimeContext().getMetricGroup().histogram("example_histogram", new DescriptiveStatisticsHistogram(100));
		}

		@Override
		public Integer map(Integer value) throws Exception {
			// Six elements at 700 ms each keep the job running for about four seconds, which spans
			// several one-second reports.
			Thread.sleep(700);
			counter.inc();
			histogram.update(value);
			last = value;
			return value;
		}
	}
}
