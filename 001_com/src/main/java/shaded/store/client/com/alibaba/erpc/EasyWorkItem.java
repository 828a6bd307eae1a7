/*
 * Unit of work run by EasyThreadPool workers or directly by the server handler.
 */
package shaded.store.client.com.alibaba.erpc;

public interface EasyWorkItem {

    void run();
}
