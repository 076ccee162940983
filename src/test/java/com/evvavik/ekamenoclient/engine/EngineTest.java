/*
 * Drives a real eKamenoEngine under Robolectric against a CloudServer started fresh on a loopback
 * port for each test, with DevicePeer playing the node. Every action the engine hands to its
 * listener goes on one queue. next(actionid) picks the wanted action out of that queue within 8
 * seconds and drops the others, so each test follows one request to its reply. The timeout test
 * points the port at a silent ServerSocket and turns ciphering off, then restores ciphering in
 * finally, because SystemConfig is set through static calls that later tests share.
 */
package com.evvavik.ekamenoclient.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.eKamenoActionData;
import com.evvavik.ekamenoclient.engine.model.eKamenoEncriptedMessage;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnLoginData;
import com.evvavik.ekamenoclient.engine.system.CipherWrapper;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * The engine against the cloud-server stand-in over loopback: register, login, relay and its BRIDGED, command
 * timeout (and the queue after it, plain frames with ciphering off), wrong password and a dropped socket.
 */
@RunWith(RobolectricTestRunner.class)
public class EngineTest {

	private CloudServer server;
	private Context ctx;
	/**
	 * The engine delivers actions from its own threads, and the test thread waits on this queue
	 * for them.
	 */
	private final LinkedBlockingQueue<eKamenoAction> received = new LinkedBlockingQueue<eKamenoAction>();
	private final eKamenoActionsListener listener = new eKamenoActionsListener() {
		public void onActionReceived(eKamenoAction action) {
			received.add(action);
		}
	};

	@Before
	public void startServer() throws Exception {
		server = AppTestSupport.startServer();
		ctx = RuntimeEnvironment.getApplication();
	}

	/**
	 * Each test gets a new server, and the next startServer points SystemConfig at that server's
	 * port.
	 */
	@After
	public void stopServer() throws Exception {
		server.stop();
	}

	/** The next action with that actionid; others are skipped. */
	private eKamenoAction next(String actionID) throws InterruptedException {
		// One deadline covers the whole search, so skipped actions use up the same 8 seconds and
		// each poll waits only for what is left.
		long end = System.currentTimeMillis() + 8000;
		eKamenoAction a;
		// poll returns null when time runs out, and returns at once for a zero or negative wait;
		// either way the loop ends and null is returned.
		while ((a = received.poll(end - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
			if (a.actionid.equals(actionID))
				return a;
		}
		return null;
	}

	private eKamenoEngine registeredAndLogged(String email, String pwd) throws Exception {
		eKamenoEngine engine = new eKamenoEngine(ctx, listener);
		// A missing reply makes next return null, and the following assert then throws.
		eKamenoAction sign = next(engine.register("phone", eKTools.getRegisterDataAsString(ctx, email, pwd, "phone", "GOOGLE")));
		assertEquals("RETURN", sign.type);
		eKamenoAction login = next(engine.login(Object.class, eKTools.getLoginDataAsString(ctx)));
		assertEquals("RETURN", login.type);
		return engine;
	}

	@Test
	public void registerLoginAndRelayKeepActionIdAndSender() throws Exception {
		DevicePeer node = new DevicePeer(server);
		// The node signs up first, so the account already has one node when the phone joins it.
		node.registerAndLogin("home@example.org", Security.hashString("secret"), "living room", "NODE");

		eKamenoEngine engine = new eKamenoEngine(ctx, listener);
		String signID = engine.register("phone", eKTools.getRegisterDataAsString(ctx, "home@example.org", "secret", "phone", "GOOGLE"));
		eKamenoAction sign = next(signID);
		assertEquals(200, sign.actiondata.code);
		assertTrue(SystemTools.isRegistered(ctx));
		assertEquals(SystemTools.id(ctx), SystemTools.getDID(ctx));
		assertTrue(server.getAccountDevices("home@example.org").contains(SystemTools.getDID(ctx)));

		eKamenoAction login = next(engine.login(Object.class, eKTools.getLoginDataAsString(ctx)));
		// The AES key from the login reply is now set, so later commands go ciphered.
		assertTrue(CipherWrapper.isAESReady());
		ReturnLoginData data = SystemTools.getGson().fromJson(login.actiondata.returndata, ReturnLoginData.class);
		assertEquals(1, data.nodes.nodes.size());
		assertEquals(node.uid, data.nodes.nodes.get(0).id);
		assertEquals("living room", data.nodes.nodes.get(0).name);

		String askID = engine.sendCommandToDevice(node.uid, SystemTools.actionTypes.GETNODEDEFAULTS, SystemTools.criticity.LOW,
				new eKamenoActionData(SystemTools.returnTypes.VOID, "ask"));
		// The send time is recorded here. The next assert checks that BRIDGED arrives within half
		// the command timeout, which startServer sets to 2000 ms, so under 1000 ms.
		long sent = System.currentTimeMillis();
		eKamenoAction bridged = next(askID);
		assertEquals(SystemTools.actionTypes.BRIDGED.name(), bridged.type);
		assertTrue(System.currentTimeMillis() - sent < SystemConfig.getCommandTimeout() / 2);
		JsonObject asked = node.next(5);
		assertEquals(askID, asked.get("actionid").getAsString());
		assertEquals(SystemTools.getDID(ctx), asked.get("devicefrom").getAsString());

		// the BRIDGED finished the command: the next one goes out before the node answers, with no timeout
		String statusID = engine.sendCommandToDevice(node.uid, SystemTools.actionTypes.GETPLUGINSTATUS, SystemTools.criticity.LOW,
				new eKamenoActionData(SystemTools.returnTypes.VOID, "status"));
		// node.next(1) waits one second at most for the second command to reach the node.
		assertEquals(statusID, node.next(1).get("actionid").getAsString());
		assertTrue(System.currentTimeMillis() - sent < SystemConfig.getCommandTimeout());

		// The node's RETURN reaches the phone under the ask's actionid. next(askID) finds it
		// because the BRIDGED for that id was already taken off the queue.
		node.send(DevicePeer.action("RETURN", SystemTools.getDID(ctx), askID, "NODEINFO", "{}"));
		eKamenoAction answer = next(askID);
		assertEquals(node.uid, answer.devicefrom);
		// Once the command is answered, its status is no longer SENT.
		assertTrue(engine.getStatusFromActionID(askID) != SystemTools.status.SENT);
	}

	@Test
	public void commandWithoutReplyEndsInTimeoutErrorAndTheQueueGoesOn() throws Exception {
		// a server that takes the connection and never answers
		ServerSocket silent = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
		SystemConfig.setCloudPort(silent.getLocalPort());
		// Ciphering is off so the frame below can be read as plain JSON.
		SystemConfig.setIsCipher(false);
		try {
			eKamenoEngine engine = new eKamenoEngine(ctx, listener);
			String signID = engine.register("phone", eKTools.getRegisterDataAsString(ctx, "silent@example.org", "pw", "phone", "GOOGLE"));
			// The TICK is queued behind the SIGN and goes out only once the SIGN is finished.
			String tickID = engine.sendAction(SystemTools.actionTypes.TICK, SystemTools.criticity.LOW, new eKamenoActionData(SystemTools.returnTypes.VOID, null));
			// ciphering off: the frame carries the action as plain JSON
			Socket peer = silent.accept();
			InputStream in = peer.getInputStream();
			StringBuilder frame = new StringBuilder();
			// Reads the first frame byte by byte. It stops at the first byte of value 3 or less,
			// or at end of stream (-1), which also ends the loop.
			for (int c; (c = in.read()) > 3; )
				frame.append((char) c);
			// The frame parses as an eKamenoEncriptedMessage, and its data holds the action's
			// JSON.
			eKamenoEncriptedMessage sent = SystemTools.getGson().fromJson(frame.toString(), eKamenoEncriptedMessage.class);
			assertEquals("SIGN", sent.type);
			assertNotNull(sent.data);
			assertEquals(signID, SystemTools.getGson().fromJson(sent.data, eKamenoAction.class).actionid);

			// No reply ever comes, so the SIGN ends as an ERROR action whose code is 1900, as the
			// test expects.
			eKamenoAction error = next(signID);
			assertEquals(1900, error.actiondata.code);
			assertEquals(SystemTools.actionTypes.ERROR.name(), error.type);
			// the action queued behind it is sent after that timeout, and gets its own
			assertEquals(1900, next(tickID).actiondata.code);
			peer.close();
		} finally {
			// Restored even when an assert fails, so later tests run ciphered.
			SystemConfig.setIsCipher(true);
			silent.close();
		}
	}

	@Test
	public void knownEmailWithOtherPasswordIsRefused() throws Exception {
		DevicePeer first = new DevicePeer(server);
		first.registerAndLogin("taken@example.org", Security.hashString("right"), "kitchen", "NODE");

		eKamenoEngine engine = new eKamenoEngine(ctx, listener);
		// Same email as the node but a different password: the server answers with code 411, and
		// the app stays unregistered.
		eKamenoAction sign = next(engine.register("phone", eKTools.getRegisterDataAsString(ctx, "taken@example.org", "wrong", "phone", "GOOGLE")));
		assertEquals(411, sign.actiondata.code);
		assertTrue(!SystemTools.isRegistered(ctx));
	}

	@Test
	public void unknownDeviceLoginIs411AndDroppedSocketRaisesReceiverError() throws Exception {
		SystemTools.setRegistered(ctx, true);
		// Marked registered under a device id the server never saw, so login runs with no sign-up
		// before it.
		SystemTools.setDID(ctx, "never-registered");
		eKamenoEngine engine = new eKamenoEngine(ctx, listener);
		eKamenoAction login = next(engine.login(Object.class, eKTools.getLoginDataAsString(ctx)));
		assertEquals(411, login.actiondata.code);

		// Stopping the server drops the engine's socket.
		server.stop();
		// Polled directly, not by actionid, because the expected 1301 action answers no request.
		eKamenoAction dropped = received.poll(8, TimeUnit.SECONDS);
		assertNotNull(dropped);
		assertEquals(1301, dropped.actiondata.code);
	}
}
