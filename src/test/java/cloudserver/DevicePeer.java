/*
 * A test client for another device of the account. It opens a loopback socket to the CloudServer,
 * and a daemon thread reads frames into a queue that next polls. registerAndLogin must run before
 * send, because the login reply carries the AES key used by send and by incoming ACTIONS frames.
 * Frames are JSON objects with a type and data, each ended by CloudServer.FINISH. Sign-up and
 * login data is RSA-ciphered with the server's public key, and replies other than ACTIONS or
 * UNKNOWN are RSA-deciphered with this peer's private key.
 */
package cloudserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Base64;
import java.util.UUID;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.crypto.Cipher;

/**
 * Test helper: the other device of an account, speaking the wire protocol to the cloud-server
 * stand-in over loopback.
 */
public class DevicePeer {

	/**
	 * A random device id, which is also the frame type of the login frame.
	 */
	public final String uid = UUID.randomUUID().toString();
	private final CloudServer server;
	private final KeyPair keys;
	private final Socket socket;
	/**
	 * The reader thread fills this queue and next drains it; the blocking queue carries actions
	 * between the two threads.
	 */
	private final LinkedBlockingQueue<JsonObject> received = new LinkedBlockingQueue<JsonObject>();
	/**
	 * This is null until registerAndLogin reads the login reply.
	 */
	private String aesKey;

	public DevicePeer(CloudServer server) throws Exception {
		this.server = server;
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		// The public half of this pair is sent at sign-up, and replies ciphered with it are opened
		// with the private half in read.
		generator.initialize(1024);
		keys = generator.generateKeyPair();
		// Connects in the constructor, so the server must already be listening.
		socket = new Socket("127.0.0.1", server.getPort());
		Thread reader = new Thread(new Runnable() {
			public void run() {
				read();
			}
		});
		// A daemon thread, so a reader still blocked on the socket does not keep the JVM running.
		reader.setDaemon(true);
		reader.start();
	}

	/** Registers this device under the account and logs it in; returns the login reply. */
	public JsonObject registerAndLogin(String email, String pwd, String name, String rol) throws Exception {
		JsonObject reg = new JsonObject();
		reg.addProperty("uid", uid);
		reg.addProperty("name", name);
		reg.addProperty("email", email);
		reg.addProperty("pwd", pwd);
		reg.addProperty("rol", rol);
		reg.addProperty("key", CloudServer.b64(keys.getPublic().getEncoded()));
		// Sign-up sends a SIGN frame whose data is the register JSON wrapped as a DATASTRING
		// action.
		frame("SIGN", CloudServer.rsaCipher(action("ACTION", null, UUID.randomUUID().toString(), "DATASTRING", reg.toString()).toString(), server.getPublicKey()));
		// The sign reply is awaited for up to 5 seconds and dropped; login only follows it.
		next(5);
		// Login uses the device uid as the frame type and an empty JSON object as the data.
		frame(uid, CloudServer.rsaCipher(action("ACTION", null, UUID.randomUUID().toString(), "DATASTRING", "{}").toString(), server.getPublicKey()));
		JsonObject login = next(5);
		// returndata is a JSON string inside the action, and its commandkey becomes the AES key.
		// If no login reply came within 5 seconds, login is null and this line throws.
		aesKey = JsonParser.parseString(login.getAsJsonObject("actiondata").get("returndata").getAsString()).getAsJsonObject().get("commandkey").getAsString();
		return login;
	}

	public static JsonObject action(String type, String deviceto, String actionid, String returntype, String returndata) {
		JsonObject data = new JsonObject();
		data.addProperty("code", 200);
		data.addProperty("returntype", returntype);
		data.addProperty("returndata", returndata);
		JsonObject a = new JsonObject();
		a.addProperty("type", type);
		// RETURN actions are marked EXECUTED; every other type is marked SENT.
		a.addProperty("status", type.equals("RETURN") ? "EXECUTED" : "SENT");
		a.addProperty("criticity", "MEDIUM");
		a.addProperty("actionid", actionid);
		if (deviceto != null)
			a.addProperty("deviceto", deviceto);
		a.add("actiondata", data);
		return a;
	}

	public void send(JsonObject action) throws Exception {
		frame("ACTIONS", CloudServer.aesCipher(action.toString(), aesKey));
	}

	/** The next action that reached this device, or null after the given seconds. */
	public JsonObject next(int seconds) throws InterruptedException {
		// With 0 seconds this only takes what is already queued, returning null otherwise.
		return received.poll(seconds, TimeUnit.SECONDS);
	}

	private void frame(String type, String data) throws Exception {
		JsonObject f = new JsonObject();
		f.addProperty("type", type);
		f.addProperty("data", data);
		OutputStream out = socket.getOutputStream();
		out.write(f.toString().getBytes(StandardCharsets.UTF_8));
		// The FINISH byte ends each frame, and read splits incoming bytes on the same byte.
		out.write(CloudServer.FINISH);
		out.flush();
	}

	private void read() {
		try {
			InputStream in = socket.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			int c;
			while ((c = in.read()) != -1) {
				// Bytes are collected until FINISH, so a frame split over several reads is still
				// joined whole.
				if (c != CloudServer.FINISH) {
					buf.write(c);
					continue;
				}
				JsonObject f = JsonParser.parseString(new String(buf.toByteArray(), StandardCharsets.UTF_8)).getAsJsonObject();
				buf.reset();
				String type = f.get("type").getAsString();
				String data = f.get("data").getAsString();
				String json;
				// The cipher follows the frame type: AES for ACTIONS, none for UNKNOWN, and this
				// peer's RSA private key for anything else.
				if (type.equals("ACTIONS"))
					json = CloudServer.aesDecipher(data, aesKey);
				else if (type.equals("UNKNOWN"))
					json = data;
				else
					json = new String(CloudServer.rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getDecoder().decode(data)), StandardCharsets.UTF_8);
				// the server's BRIDGED acknowledgements are skipped: tests wait for the other device's actions
				for (JsonElement a : JsonParser.parseString(json).getAsJsonArray())
					if (!"BRIDGED".equals(a.getAsJsonObject().get("type").getAsString()))
						received.add(a.getAsJsonObject());
			}
		} catch (Exception e) {
			// socket closed
		}
	}

	public void close() throws Exception {
		// Closing the socket ends the reader's blocking read, so its loop and thread stop.
		socket.close();
	}
}
