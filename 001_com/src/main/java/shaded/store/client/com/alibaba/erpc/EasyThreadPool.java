/*
 * Fixed set of worker threads draining one shared blocking queue of work items. start launches a
 * loop per thread that takes items and runs them, logging runtime failures and continuing. stop
 * enqueues one stop marker per worker and shuts the executor down, so items queued before stop
 * still run first. The queue itself has no limit; queueSize is enforced only by callers checking
 * isQueueFull before push.
 */
package shaded.store.client.com.alibaba.erpc;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EasyThreadPool {

    private Logger logger = LoggerFactory.getLogger(EasyThreadPool.class);
    private String name;
    private int number;
    private int queueSize;
    private boolean started = false;
    private boolean stoped = false;
    private ExecutorService executor;
    private BlockingQueue<EasyWorkItem> queue;

    /**
     * Marker item: a worker that takes it leaves its loop without running it.
     */
    private class EasyWorkItemStop implements EasyWorkItem {

        @Override
        public void run() {
        }
    }

    public EasyThreadPool(String threadName, int threadNumber, int maxQueueSize) {
        this.name = threadName;
        this.number = threadNumber;
        this.queueSize = maxQueueSize;
        this.queue = new LinkedBlockingQueue<EasyWorkItem>(); //使用无界队列
        logger.info("name:" + this.name + ", number:" + this.number + ", queueSize:" + this.queueSize);
    }

    /**
     * Returns false on any later call, including after stop, since started never resets.
     */
    public boolean start() {
        if (!started) {
            executor = Executors.newFixedThreadPool(this.number);
            for (int i = 0; i < this.number; i++) {
                executor.execute(new Runnable() {
                    @Override
                    public void run() {
                        while (true) {
                            try {
                                EasyWorkItem wi = queue.take();
                                if (wi instanceof EasyWorkItemStop) {
                                    break;
                                }

                                wi.run();
                            } catch (InterruptedException | RuntimeException e) {
                                logger.error("RunFail", e);
                            }
                        }
                    }
                });
            }

            started = true;
            return true;
        } else {
            return false;
        }
    }

    public boolean stop() {
        if (started && !stoped) {
            // One marker per thread, because each worker exits after taking exactly one.
            for (int i = 0; i < this.number; i++) {
                queue.offer(new EasyWorkItemStop());
            }
            // shutdown does not interrupt; workers end only when they reach their markers.
            executor.shutdown();
            stoped = true;
            return true;
        } else {
            return false;
        }
    }

    /**
     * offer on an unbounded queue always accepts, so any limit comes from isQueueFull checks.
     */
    public void push(EasyWorkItem item) {
        queue.offer(item);
    }

    public boolean isQueueFull() {
        // With queueSize 128 this reports full once 128 items are waiting; items already taken by
        // workers are not counted.
        if (queue.size() >= queueSize) {
            return true;
        } else {
            return false;
        }
    }

    public String detailString() {
        return "ThreadPool:" + this.name + ", ThreadNumber:" + this.number + ", MaxQueueSize:" + this.queueSize + ", CurrentQueueSize:" + queue.size();
    }

    /**
     * Base-10 parse with fallback: "4" gives 4, while "x" or null gives def.
     */
    public static int parseInt(String s, int def) {
        try {
            return Integer.parseInt(s, 10);
        } catch (Exception e) {
            return def;
        }
    }

    public String getName() {
        return name;
    }

    public int getNumber() {
        return number;
    }

    public int getQueueSize() {
        return queueSize;
    }

    public void setQueueSize(int v) {
        queueSize = v;
    }

}
