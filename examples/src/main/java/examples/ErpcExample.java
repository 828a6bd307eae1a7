/*
 * Starts an in-process RPCServer, opens an EasyRPCClient channel to its port and sends one Query
 * per id, printing the echoed id or the controller's error code and text. The last id is then sent
 * again through a generated stub whose callback completes a future. The server and client are both
 * started before any call and stopped in the finally block, client first, so a failed call or a
 * timeout still shuts both down.
 */
package examples;

import java.net.InetSocketAddress;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import com.alibaba.blink.store.core.RPCServer;

import shaded.store.client.com.alibaba.erpc.EasyRPCChannel;
import shaded.store.client.com.alibaba.erpc.EasyRPCClient;
import shaded.store.client.com.alibaba.erpc.EasyRPCController;
import shaded.store.client.com.alibaba.erpc.ProtoMsg;

/**
 * Starts the store's erpc server (RPCServer, with its built-in ping service) and pings it from an
 * EasyRPCClient channel: each id once synchronously, the last also asynchronously.
 */
public class ErpcExample {

	static final String HOST = System.getProperty("erpc.host", "127.0.0.1");

	public static void run(String[] args) throws Exception {
		// ids is never empty, so ids[ids.length - 1] below is valid; an id that is not a long
		// makes query throw NumberFormatException.
		String[] ids = args.length > 0 ? args : new String[] {"1", "2", "3"};
		RPCServer server = new RPCServer("erpc-example", null);
		server.start();
		EasyRPCClient client = new EasyRPCClient();
		client.start();
		try {
			EasyRPCChannel channel = client.openChannel(new InetSocketAddress(HOST, server.getPort()), 1);
			System.out.println("erpc server on port " + server.getPort() + ", channel " + channel.getChannel());
			for (String id : ids) {
				EasyRPCController ctrl = new EasyRPCController();
				// The done callback is null and the result is read back from the controller rather
				// than returned; the default instance tells the channel which message type to
				// parse.
				channel.callMethod(ProtoMsg.EasyRpcPing.getDescriptor().findMethodByName("Query"), ctrl,
					query(id), ProtoMsg.EasyRpcPingQuery.getDefaultInstance(), null);
				System.out.println("sync  Query id=" + id + " -> " + (ctrl.failed()
					? "error " + ctrl.getErrorCode() + ": " + ctrl.errorText()
					: "id=" + ((ProtoMsg.EasyRpcPingQuery) ctrl.getResponse()).getId()));
			}
			String last = ids[ids.length - 1];
			CompletableFuture<ProtoMsg.EasyRpcPingQuery> reply = new CompletableFuture<>();
			ProtoMsg.EasyRpcPing.newStub(channel).query(new EasyRPCController(), query(last), reply::complete);
			// get waits at most 10 seconds and otherwise throws TimeoutException; the finally
			// block still stops client and server.
			System.out.println("async Query id=" + last + " -> id=" + reply.get(10, TimeUnit.SECONDS).getId());
		} finally {
			client.stop();
			server.stop();
		}
	}

	private static ProtoMsg.EasyRpcPingQuery query(String id) {
		return ProtoMsg.EasyRpcPingQuery.newBuilder().setId(Long.parseLong(id)).build();
	}
}
