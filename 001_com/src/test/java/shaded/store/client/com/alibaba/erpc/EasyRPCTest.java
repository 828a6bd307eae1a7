package shaded.store.client.com.alibaba.erpc;

import com.alibaba.blink.store.core.RPCServer;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import shaded.store.client.com.google.protobuf.Descriptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The erpc client against the project's RPCServer and its built-in ping service.
 */
public class EasyRPCTest {

    private static final String HOST = System.getProperty("erpc.host", "127.0.0.1");

    private RPCServer server;
    private EasyRPCClient client;
    private EasyRPCChannel channel;

    @Before
    public void setUp() throws Exception {
        server = new RPCServer("ping", null);
        server.start();
        client = new EasyRPCClient();
        client.start();
        channel = client.openChannel(new InetSocketAddress(HOST, server.getPort()), 1);
    }

    @After
    public void tearDown() {
        client.stop();
        if (server.isStarted()) {
            server.stop();
        }
    }

    private EasyRPCController ping(long id) {
        EasyRPCController ctrl = new EasyRPCController();
        Descriptors.MethodDescriptor query = ProtoMsg.EasyRpcPing.getDescriptor().findMethodByName("Query");
        channel.callMethod(query, ctrl, ProtoMsg.EasyRpcPingQuery.newBuilder().setId(id).build(),
            ProtoMsg.EasyRpcPingQuery.getDefaultInstance(), null);
        return ctrl;
    }

    @Test
    public void pingAnswersSyncAndAsync() throws Exception {
        EasyRPCController ctrl = ping(7);
        assertFalse(ctrl.errorText(), ctrl.failed());
        assertEquals(107, ((ProtoMsg.EasyRpcPingQuery) ctrl.getResponse()).getId());

        CompletableFuture<ProtoMsg.EasyRpcPingQuery> reply = new CompletableFuture<>();
        EasyRPCController asyncCtrl = new EasyRPCController();
        ProtoMsg.EasyRpcPing.newStub(channel).query(asyncCtrl,
            ProtoMsg.EasyRpcPingQuery.newBuilder().setId(42).build(), reply::complete);
        assertEquals(142, reply.get(10, TimeUnit.SECONDS).getId());
        assertFalse(asyncCtrl.failed());
    }

    @Test
    public void unknownMethodAndStoppedServerGiveErrorCodes() throws Exception {
        // the plain server has no ActorService
        EasyRPCController ctrl = new EasyRPCController();
        channel.callMethod(HoloActorService.ActorService.getDescriptor().findMethodByName("InvokeMethod"), ctrl,
            HoloActorService.InvokeMethodReq.getDefaultInstance(), HoloActorService.InvokeMethodResp.getDefaultInstance(), null);
        assertTrue(ctrl.failed());
        assertEquals(ProtoMsg.EasyErrorCode.ERPC_ERROR_METHOD_NOT_FOUND_VALUE, ctrl.getErrorCode());
        assertNull(ctrl.getResponse());

        int port = server.getPort();
        server.stop();
        channel.getChannel().closeFuture().await(10, TimeUnit.SECONDS);
        ctrl = ping(1);
        assertEquals(ProtoMsg.EasyErrorCode.ERPC_ERROR_CONNECTION_CLOSED_VALUE, ctrl.getErrorCode());
        assertNull(client.openChannel(new InetSocketAddress(HOST, port), 1));
    }
}
