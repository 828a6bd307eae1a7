package com.alibaba.blink.store.client.rpc.monitor;

import com.alibaba.blink.store.core.InterfaceAudience;
import com.alibaba.blink.store.core.configuration.Configuration;
import com.alibaba.blink.store.core.rpc.monitor.LoadBackoffPolicy;
import com.alibaba.blink.store.core.rpc.monitor.LoadTracker;
import com.alibaba.blink.store.core.rpc.monitor.RequestType;

import java.util.EnumMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>  normal backoff mechanism, it determines the back off time for one requestType on one shard.
 * if current load exceeds the expected load, then unit of backoff time will be increased by backoffTimeInterval.
 *
 */
@InterfaceAudience.Internal
public class DefaultLoadBackoffPolicy implements LoadBackoffPolicy {

	private static Logger LOG = LoggerFactory.getLogger(DefaultLoadBackoffPolicy.class);

	private final EnumMap<RequestType, Integer> expectedLoad;
	private final EnumMap<RequestType, Map<String, ShardThrottle>> shardThrottleMap;
	private final LoadTracker loadTracker;

	// if increase one back off unit, the backoff time will increase {backoffTimeInterval} ms
	private final int backoffTimeInterval;
	// percentage of requests added to the throttled share on each request step
	private final int backoffReqInterval;
	private final int executeTimeSpan;
	private final int maxReqFactor;
	// max backoff time = backoffTimeInterval * maxTimeFactor
	private final int maxTimeFactor;
	private final int randomRange;
	private final int printTimeInterval;

	public DefaultLoadBackoffPolicy(Configuration config, LoadTracker loadTracker) {
		this.expectedLoad = new EnumMap<>(RequestType.class);
		this.loadTracker = loadTracker;

		int expectedWriteLoad = config.getIntegerWithinRange(
				"store.client.throttle.policy.write.expected.load",
				95, 5, 95);
		this.expectedLoad.put(RequestType.WRITE, expectedWriteLoad);
		int expectedReadLoad = config.getIntegerWithinRange(
				"store.client.throttle.policy.read.expected.load",
				95, 5, 95);
		this.expectedLoad.put(RequestType.READ, expectedReadLoad);

		this.backoffTimeInterval = config.getIntegerWithinRange(
				"store.client.throttle.policy.time.step",
				1, 1, 1000);
		this.backoffReqInterval = config.getIntegerWithinRange(
				"store.client.throttle.policy.req.step",
				5, 1, 50);
		this.executeTimeSpan = config.getIntegerWithinRange(
				"store.client.throttle.policy.backoff.exec.span",
				10000, 5000, 300_000);

		// Number of request steps needed to cover 100%, rounded up. With step 5 it is 20; with
		// step 30 it is 4 (30, 60, 90, then 100%).
		this.maxReqFactor = 100 % backoffReqInterval != 0 ? 1 + 100 / backoffReqInterval : 100 / backoffReqInterval;
		int maxBackOffTime = config.getIntegerWithinRange(
				"store.client.throttle.policy.max.backoff.time",
				60000, 1000, Integer.MAX_VALUE);
		// With the defaults 60000 / 1 this is 60000; with a 1000 ms time step it is 60.
		this.maxTimeFactor = maxBackOffTime / backoffTimeInterval;

		int randomRangeConfig = config.getInteger(
				"store.client.throttle.policy.backoff.random.range",
				10000);
		// Rounds the random range up to a multiple of 1000, e.g. 2500 becomes 3000 and 10000 stays
		// 10000. The value is not range-checked, so zero or negative input passes through.
		this.randomRange = randomRangeConfig % 1000 != 0 ?
						   (1 + randomRangeConfig / 1000) * 1000 : randomRangeConfig;
		this.printTimeInterval = config.getIntegerWithinRange(
				"store.client.throttle.policy.print_interval",
				600000, 60_000, Integer.MAX_VALUE);

		this.shardThrottleMap = new EnumMap<>(RequestType.class);
		for (RequestType requestType : RequestType.values()) {
			this.shardThrottleMap.put(requestType, new ConcurrentHashMap<String, ShardThrottle>());
		}

		LOG.info("DefaultLoadBackoffPolicy started. expectedLoad={}% interval time={}ms, req={}%, span={}ms, "
						 + "maxTimeFac={}, maxReqFac={}, randomRange={}, printInterval={}",
			this.expectedLoad, this.backoffTimeInterval, this.backoffReqInterval, this.executeTimeSpan,
			this.maxTimeFactor, this.maxReqFactor, this.randomRange, this.printTimeInterval);
	}

	@Override
	public long getBackoffTime(RequestType requestType, String target) {
		// Fast path read first; computeIfAbsent only on a miss, so concurrent callers share one
		// throttle per shard.
		ShardThrottle shardThrottle = shardThrottleMap.get(requestType).get(target);
		if (shardThrottle == null) {
			shardThrottle = shardThrottleMap.get(requestType)
				.computeIfAbsent(target, aTarget -> new ShardThrottle(aTarget));
		}
		// A load of -1 means the tracker's data for this shard has expired.
		long currentLoad = loadTracker.getLoadData(target).getLoad(requestType);
		return shardThrottle.getBackoffTime(currentLoad, requestType);
	}

	@InterfaceAudience.VisibleForTesting
	public EnumMap<RequestType, Integer> getExpectedLoad() {
		return expectedLoad;
	}

	@InterfaceAudience.VisibleForTesting
	public EnumMap<RequestType, Map<String, ShardThrottle>> getShardThrottleMap() {
		return shardThrottleMap;
	}

	@InterfaceAudience.VisibleForTesting
	public LoadTracker getLoadTracker() {
		return loadTracker;
	}

	@InterfaceAudience.VisibleForTesting
	public int getBackoffTimeInterval() {
		return backoffTimeInterval;
	}

	@InterfaceAudience.VisibleForTesting
	public int getBackoffReqInterval() {
		return backoffReqInterval;
	}

	@InterfaceAudience.VisibleForTesting
	public int getExecuteTimeSpan() {
		return executeTimeSpan;
	}

	@InterfaceAudience.VisibleForTesting
	public int getMaxReqFactor() {
		return maxReqFactor;
	}

	@InterfaceAudience.VisibleForTesting
	public int getMaxTimeFactor() {
		return maxTimeFactor;
	}

	@InterfaceAudience.VisibleForTesting
	public int getRandomRange() {
		return randomRange;
	}


	class ShardThrottle {
		private final String shardId;
		// debug log purpose
		AtomicLong requestCounter = new AtomicLong(0);
		AtomicLong loadDataExpiredCounter = new AtomicLong(0);
		AtomicLong throttleCounter = new AtomicLong(0);
		AtomicLong throttleStepCounter = new AtomicLong(0);
		// start time of steady period
		AtomicLong curThrottleStepStartTime = new AtomicLong(0);

		volatile int curTimeFactor = 1;
		volatile int curReqFactor = 1;
		volatile long lastPrintTime = 0;

		public ShardThrottle(String target) {
			this.shardId = target;
		}
    /*
    In order to avoid huge scale fluctuation between expected load and current load. We assume the intervention
    of backoffTime will effect current load after executeTimeSpan. So before next execution period, the backoff
    factors will stay steady.
     */

		public long getBackoffTime(long currentLoad, RequestType requestType) {
			requestCounter.incrementAndGet();
			long now = 0;
			// Retries until one thread wins the CAS on the step start time or the current factors
			// are simply reused; losers reread the fresh state.
			while (true) {
				now = System.currentTimeMillis();
				long curThrottleStep = throttleStepCounter.get();
				int curReqFac = curReqFactor;
				int curTimeFac = curTimeFactor;
				long curStepStartTime = curThrottleStepStartTime.get();

        /*
        still within the current step period, so keep the current factors
         */
				if (now < curStepStartTime + executeTimeSpan) {
					return getCurBackoffTime(curTimeFac, curReqFac, now, currentLoad);
				}

				// -1 marks expired load data
				if (currentLoad != -1L &&
					currentLoad > expectedLoad.get(requestType)) {
					// no start time, means the shard should be throttled, and start throttling now
					if (curStepStartTime == 0) {
						// The CAS result is ignored; if another thread started the step first,
						// this call still returns a backoff based on the factors it read.
						curThrottleStepStartTime.compareAndSet(0, now);
						updateThrottleStepCounter(curThrottleStep);
						return getCurBackoffTime(curTimeFac, curReqFac, now, currentLoad);
					}

					// need reschedule or backoff again
					if (increaseProgress(curThrottleStep, curStepStartTime, now)) {
						// Reads the volatile factors again so the value just raised by
						// increaseProgress is used.
						return getCurBackoffTime(curTimeFactor, curReqFactor, now, currentLoad);
					}
					// no handling needed
				} else {
					if (currentLoad == -1L) {
						loadDataExpiredCounter.incrementAndGet();
					}
					// At minimum factors the step start time is reset to 0 so the next overload
					// starts a fresh step immediately; a lost CAS loops again.
					if (curReqFac == 1 && curTimeFac == 1) {
						// avoid clearing start back off step and losing throttle step info, and return 0
						if (curStepStartTime == 0 || curThrottleStepStartTime.compareAndSet(curStepStartTime, 0)) {
							return 0;
						}
					} else {
						// need decrease backoff factor
						if (decreaseProgress(curThrottleStep, curStepStartTime, now)) {
							return getCurBackoffTime(curTimeFactor, curReqFactor, now, currentLoad);
						}
						// no handling needed
					}
				}

			}
		}

		private long getCurBackoffTime(int curTimeFactor, int curReqFactor, long now, long currentLoad) {
			boolean reqPercentNeedThrottle = percentRequestThrottle(curReqFactor);
			long result = 0;
			if (reqPercentNeedThrottle) {
				throttleCounter.incrementAndGet();
				// Throttled requests wait the full current time factor; the others still wait one
				// interval less when the factor is above 1.
				result = backoffTimeInterval * curTimeFactor;
			} else if (curTimeFactor > 1) {
				// request percent doesn't need throttle, and time factor only consider current step
				throttleCounter.incrementAndGet();
				result = backoffTimeInterval * (curTimeFactor - 1);
			}

			// Logs at most once per print interval, and only when a backoff is actually applied;
			// the timestamp update is not atomic, so concurrent threads may log twice.
			if (result > 0 && now > lastPrintTime + printTimeInterval) {
				LOG.info("shard({}) currentLoad={}, curTimeFactor={}, curReqFactor={}, total throttle step={}, "
								 + "total throttled req={}, total req={}, total expired load={}",
					shardId, currentLoad, curTimeFactor, curReqFactor, throttleStepCounter.get(),
					throttleCounter.get(), requestCounter.get(), loadDataExpiredCounter.get());
				lastPrintTime = now;
			}

			return result;
		}

		private boolean percentRequestThrottle(int curReqFac) {
			// At the top request factor every request is throttled without drawing a random
			// number.
			if (curReqFac == maxReqFactor) {
				return true;
			}
			int rn = ThreadLocalRandom.current().nextInt(randomRange);
			// Chance of throttling is about curReqFac * backoffReqInterval percent. With range
			// 10000, step 5 and factor 3: rn <= 1500, roughly 15%; the <= adds one extra value.
			return rn <= ((randomRange * backoffReqInterval) / 100 * curReqFac);
		}

		private boolean updateThrottleStepCounter(long curThrottleStep) {
			// Wraps the step counter to 0 instead of overflowing.
			if (curThrottleStep >= Long.MAX_VALUE - 1) {
				return throttleStepCounter.compareAndSet(curThrottleStep, 0);
			} else {
				return throttleStepCounter.compareAndSet(curThrottleStep, curThrottleStep + 1);
			}
		}

		boolean decreaseProgress(long curThrottleStep, long curStetStartTime, long now) {
			// min factors, do nothing
			if (curTimeFactor == 1 && curReqFactor == 1) {
				// Returning true lets the caller return the backoff at minimum factors instead of
				// looping.
				return true;
			}
			// succeed to set start time, and status period, and then decrease progress
			if (!curThrottleStepStartTime.compareAndSet(curStetStartTime, now)) {
				return false;
			}

			if (updateThrottleStepCounter(curThrottleStep)) {
				// once the request factor is at its minimum, step the time factor down and restart at max request factor
				if (curReqFactor > 1) {
					curReqFactor--;
				} else if (curTimeFactor > 1) {
					curTimeFactor--;
					// Descending mirrors increaseProgress: after the time factor drops, the
					// request factor starts again from its maximum.
					curReqFactor = maxReqFactor;
				}
				return true;
			}
			// throttle step has been set, do nothing
			return false;
		}

		boolean increaseProgress(long curThrottleStep, long curStepStartTime, long now) {
			// max factors, do nothing
			if (curTimeFactor == maxTimeFactor && curReqFactor == maxReqFactor) {
				// Already saturated; the caller keeps the maximum backoff without starting a new
				// step.
				return true;
			}

			// succeed to set start time, and status period, and then increase progress
			if (!curThrottleStepStartTime.compareAndSet(curStepStartTime, now)) {
				return false;
			}
			if (updateThrottleStepCounter(curThrottleStep)) {
				if (curReqFactor < maxReqFactor) {
					curReqFactor++;
				} else if (curTimeFactor < maxTimeFactor) {
					// The time factor only rises once every request is throttled at the current
					// time level.
					curTimeFactor++;
					// after enlarging curTimeFactor, reset curReqFactor to 1
					curReqFactor = 1;
				}
				return true;
			}
			return false;
		}
	}
}
