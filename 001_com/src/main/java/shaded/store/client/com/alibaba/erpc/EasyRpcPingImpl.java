/*
 * Built-in ping service registered by every EasyRPCServer; query answers with the request id plus
 * 100, so id 5 returns 105, passed to done, which hands it to the controller to reply.
 */
package shaded.store.client.com.alibaba.erpc;

import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcController;

public class EasyRpcPingImpl extends ProtoMsg.EasyRpcPing {

    @Override
    public void query(RpcController controller, ProtoMsg.EasyRpcPingQuery request, RpcCallback<ProtoMsg.EasyRpcPingQuery> done) {
        ProtoMsg.EasyRpcPingQuery.Builder builder  = ProtoMsg.EasyRpcPingQuery.newBuilder();
        builder.setId(request.getId()+100);
        done.run(builder.build());
    }

}
