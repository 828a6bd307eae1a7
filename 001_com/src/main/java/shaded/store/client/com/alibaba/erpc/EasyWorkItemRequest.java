/*
 * Work item that invokes one registered service method with its decoded request and controller.
 * The service's completion callback passes the result to the controller's setResponse, which
 * writes the reply packet unless setFailed already replied.
 */
package shaded.store.client.com.alibaba.erpc;

import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;

public class EasyWorkItemRequest implements EasyWorkItem {

    private EasyServiceMethod serviceMethod;
    private Message request;
    private EasyRPCController ctrl;

    public EasyWorkItemRequest(EasyServiceMethod serviceMethod, EasyRPCController ctrl, Message message) {
        this.serviceMethod = serviceMethod;
        this.ctrl = ctrl;
        request = message;
    }

    @Override
    public void run() {
        serviceMethod.getService().callMethod(serviceMethod.getMethod(), ctrl, request, new RpcCallback<Message>() {

            @Override
            public void run(Message message) {
                ctrl.setResponse(message);
            }

        });
    }

}
