package shaded.store.client.com.alibaba.erpc;

import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;

public class EasyWorkItemRequest implements EasyWorkItem {

    private EasyServiceMethod ts;
    private Message request;
    private EasyRPCController ctrl;

    public EasyWorkItemRequest(EasyServiceMethod ots, EasyRPCController octrl, Message message) {
        ts = ots;
        ctrl = octrl;
        request = message;
    }

    @Override
    public void run() {
        ts.getService().callMethod(ts.getMethod(), ctrl, request, new RpcCallback<Message>() {

            @Override
            public void run(Message message) {
                ctrl.setResponse(message);
            }

        });
    }

}
