/*
 * Drives EasyRPCClient calls against an RPCServer started for each test, whose port the test reads
 * back. setUp starts the server and client and opens one channel that every call goes through.
 * tearDown stops the client, and stops the server unless a test already did. Calls go through
 * channel.callMethod with an EasyRPCController, read after the call for its failed flag, error
 * code and response, or through a generated stub with a callback. Later tests register extra
 * services on the running server to check method lookup, per-method thread pools and recovery
 * after a throwing method.
 */
package shaded.store.client.com.alibaba.erpc;

import com.alibaba.blink.store.core.RPCServer;
import com.alibaba.blink.store.protobuf.generated.HoloActorService;

import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import shaded.store.client.com.google.protobuf.DescriptorProtos;
import shaded.store.client.com.google.protobuf.Descriptors;
import shaded.store.client.com.google.protobuf.Message;
import shaded.store.client.com.google.protobuf.RpcCallback;
import shaded.store.client.com.google.protobuf.RpcController;
import shaded.store.client.com.google.protobuf.Service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The erpc client against the project's RPCServer and its built-in ping service.
 */
public class EasyRPCTest {

    /**
     * Address the client connects to; the port comes from the running server.
     */
    private static final String HOST = System.getProperty("erpc.host", "127.0.0.1");

    private RPCServer server;
    private EasyRPCClient client;
    private EasyRPCChannel channel;

    @Before
    public void setUp() throws Exception {
        // Server named ping; the tests show it answers EasyRpcPing.Query but has no ActorService
        // method.
        server = new RPCServer("ping", null);
        server.start();
        client = new EasyRPCClient();
        client.start();
        channel = client.openChannel(new InetSocketAddress(HOST, server.getPort()), 1);
    }

    @After
    public void tearDown() {
        client.stop();
        // unknownMethodAndStoppedServerGiveErrorCodes stops the server itself, so here it is
        // stopped only while still running.
        if (server.isStarted()) {
            server.stop();
        }
    }

    /**
     * Calls Query with a null callback. The tests read the controller right after, so the response
     * or the error is in place when callMethod returns.
     */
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
        // The ping answer is the request id plus 100: 7 gives 107, and 42 below gives 142.
        assertEquals(107, ((ProtoMsg.EasyRpcPingQuery) ctrl.getResponse()).getId());

        CompletableFuture<ProtoMsg.EasyRpcPingQuery> reply = new CompletableFuture<>();
        EasyRPCController asyncCtrl = new EasyRPCController();
        // Asynchronous path: the stub passes the reply to the callback, which completes the
        // future; the test waits at most 10 seconds.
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

        // The port is kept so the reconnect attempt below targets the stopped server.
        int port = server.getPort();
        server.stop();
        // Waits until the client sees the connection close, so the next call fails with
        // CONNECTION_CLOSED instead of racing the shutdown.
        channel.getChannel().closeFuture().await(10, TimeUnit.SECONDS);
        ctrl = ping(1);
        assertEquals(ProtoMsg.EasyErrorCode.ERPC_ERROR_CONNECTION_CLOSED_VALUE, ctrl.getErrorCode());
        // openChannel returns null when nothing listens on the port.
        assertNull(client.openChannel(new InetSocketAddress(HOST, port), 1));
    }

    /**
     * Makes a synchronous call whose timeout is set on the controller before the call.
     */
    private EasyRPCController invoke(Descriptors.MethodDescriptor method, Message request, Message response, int timeout) {
        EasyRPCController ctrl = new EasyRPCController();
        ctrl.setTimeout(timeout);
        channel.callMethod(method, ctrl, request, response, null);
        return ctrl;
    }

    /**
     * Method descriptor whose request and response are EasyRpcPingQuery, with the leading dot
     * making the names absolute in protobuf, and whose threadPoolName option carries the given
     * pool name.
     */
    private static DescriptorProtos.MethodDescriptorProto.Builder method(String name, String threadPoolName) {
        return DescriptorProtos.MethodDescriptorProto.newBuilder().setName(name)
            .setInputType(".EasyRpcPingQuery").setOutputType(".EasyRpcPingQuery")
            .setOptions(DescriptorProtos.MethodOptions.newBuilder().setExtension(ProtoMsg.threadPoolName, threadPoolName));
    }

    /** Registered without a pool name, each method runs on the pool its own option names. */
    @Test
    public void methodsRunOnThePoolsTheirOptionsName() throws Exception {
        // Builds a one-service descriptor at run time; pools.proto depends on ProtoMsg's file so
        // the option extension and EasyRpcPingQuery resolve.
        Descriptors.ServiceDescriptor pools = Descriptors.FileDescriptor.buildFrom(
            DescriptorProtos.FileDescriptorProto.newBuilder().setName("pools.proto")
                .addDependency(ProtoMsg.getDescriptor().getName())
                .addService(DescriptorProtos.ServiceDescriptorProto.newBuilder().setName("Pools")
                    .addMethod(method("A", "pool_a@1")).addMethod(method("B", "pool_b@1"))).build(),
            new Descriptors.FileDescriptor[] {ProtoMsg.getDescriptor()}).findServiceByName("Pools");
        // Concurrent map because the service runs on server pool threads and records each method's
        // thread name there.
        Map<String, String> threads = new ConcurrentHashMap<>();
        // The pool name is null, so the pool for each call has to come from the method's own
        // option.
        server.registerService(null, new Service() {
            public Descriptors.ServiceDescriptor getDescriptorForType() {
                return pools;
            }

            public void callMethod(Descriptors.MethodDescriptor m, RpcController c, Message request, RpcCallback<Message> done) {
                threads.put(m.getName(), Thread.currentThread().getName());
                // Echoes the request as the response.
                done.run(request);
            }

            public Message getRequestPrototype(Descriptors.MethodDescriptor m) {
                return ProtoMsg.EasyRpcPingQuery.getDefaultInstance();
            }

            public Message getResponsePrototype(Descriptors.MethodDescriptor m) {
                return ProtoMsg.EasyRpcPingQuery.getDefaultInstance();
            }
        });
        for (Descriptors.MethodDescriptor m : pools.getMethods()) {
            EasyRPCController ctrl = invoke(m, ProtoMsg.EasyRpcPingQuery.newBuilder().setId(1).build(),
                ProtoMsg.EasyRpcPingQuery.getDefaultInstance(), 5000);
            assertFalse(ctrl.errorText(), ctrl.failed());
        }
        assertNotEquals(threads.get("A"), threads.get("B"));
    }

    /** A method that throws on a pool of one thread leaves the pool answering the next call. */
    @Test
    public void poolAnswersAfterAMethodThrows() throws Exception {
        server.registerService("one", new HoloActorService.ActorService() {
            @Override
            public void invokeMethod(RpcController c, HoloActorService.InvokeMethodReq request,
                                     RpcCallback<HoloActorService.InvokeMethodResp> done) {
                if ("boom".equals(request.getMethodName())) {
                    // Throws before done runs, so no response is sent and the caller's 500 timeout
                    // runs out, giving TIMEOUT.
                    throw new IllegalStateException("boom");
                }
                done.run(HoloActorService.InvokeMethodResp.getDefaultInstance());
            }
        }, 1, 16);
        Descriptors.MethodDescriptor invokeMethod = HoloActorService.ActorService.getDescriptor().findMethodByName("InvokeMethod");
        EasyRPCController boom = invoke(invokeMethod, HoloActorService.InvokeMethodReq.newBuilder().setMethodName("boom").build(),
            HoloActorService.InvokeMethodResp.getDefaultInstance(), 500);
        assertEquals(ProtoMsg.EasyErrorCode.ERPC_ERROR_TIMEOUT_VALUE, boom.getErrorCode());
        // The next call, with a longer timeout, must still be served by the same pool.
        EasyRPCController ok = invoke(invokeMethod, HoloActorService.InvokeMethodReq.newBuilder().setMethodName("ok").build(),
            HoloActorService.InvokeMethodResp.getDefaultInstance(), 5000);
        assertFalse(ok.errorText(), ok.failed());
    }
}
