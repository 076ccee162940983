/*
 * Stand-in for the cloud server the app talks to (it can't be had here): a small relay that really
 * registers devices under their account, logs them in, hands out the command keys and relays
 * actions between the devices of one account, queueing them while the target is offline, and
 * answers the sender of each relayed action with a BRIDGED under its actionid.
 * Accounts and devices live in memory. It listens on 127.0.0.1 only.
 * Run by itself: main [port] (prints its port and public key); tests start it in-process.
 */
package cloudserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.interfaces.RSAKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class CloudServer {

	static final int FINISH = 3;

	static class Device {
		String uid, name, email, rol, publicKey, aesKey, sesskey;
		Connection conn;
		List<JsonObject> queue = new ArrayList<JsonObject>();
	}

	private final KeyPair keys;
	private final Map<String, String> passwords = new HashMap<String, String>(); // email -> pwd hash
	private final Map<String, Device> devices = new HashMap<String, Device>(); // uid -> device
	private final List<Connection> connections = new ArrayList<Connection>();
	private ServerSocket server;

	public CloudServer() throws Exception {
		KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
		generator.initialize(1024);
		keys = generator.generateKeyPair();
	}

	public static void main(String[] args) throws Exception {
		CloudServer cs = new CloudServer();
		cs.start(args.length > 0 ? Integer.parseInt(args[0]) : 8087);
		System.out.println("Cloud server on 127.0.0.1:" + cs.getPort());
		System.out.println("Public key: " + cs.getPublicKey());
		Thread.currentThread().join();
	}

	/** Listens on 127.0.0.1; port 0 takes a free one. */
	public void start(int port) throws IOException {
		server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
		Thread accept = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						Connection conn = new Connection(server.accept());
						synchronized (CloudServer.this) {
							connections.add(conn);
						}
						conn.start();
					}
				} catch (IOException closed) {
				}
			}
		});
		accept.setDaemon(true);
		accept.start();
	}

	public void stop() throws IOException {
		server.close();
		List<Connection> open;
		synchronized (this) {
			open = new ArrayList<Connection>(connections);
		}
		for (Connection conn : open)
			conn.close();
	}

	public int getPort() {
		return server.getLocalPort();
	}

	public String getPublicKey() {
		return b64(keys.getPublic().getEncoded());
	}

	/** The account's devices, for a test to look at. */
	public synchronized List<String> getAccountDevices(String email) {
		List<String> ret = new ArrayList<String>();
		for (Device d : devices.values())
			if (d.email.equals(email))
				ret.add(d.uid);
		return ret;
	}

	/* ------------------------------------------------------------ one device's socket */

	class Connection extends Thread {
		final Socket socket;
		Device device;

		Connection(Socket socket) {
			this.socket = socket;
			setDaemon(true);
		}

		public void run() {
			try {
				InputStream in = socket.getInputStream();
				ByteArrayOutputStream frame = new ByteArrayOutputStream();
				int c;
				while ((c = in.read()) != -1) {
					if (c == FINISH) {
						handle(new String(frame.toByteArray(), StandardCharsets.UTF_8));
						frame.reset();
					} else {
						frame.write(c);
					}
				}
			} catch (IOException e) {
				// the device went away
			} finally {
				close();
			}
		}

		synchronized void send(String type, String data) throws IOException {
			JsonObject frame = new JsonObject();
			frame.addProperty("type", type);
			frame.addProperty("data", data);
			OutputStream out = socket.getOutputStream();
			out.write(frame.toString().getBytes(StandardCharsets.UTF_8));
			out.write(FINISH);
			out.flush();
		}

		void close() {
			synchronized (CloudServer.this) {
				if (device != null && device.conn == this)
					device.conn = null;
				connections.remove(this);
			}
			try {
				socket.close();
			} catch (IOException e) {
			}
		}

		void handle(String text) {
			try {
				JsonObject frame = JsonParser.parseString(text).getAsJsonObject();
				String type = frame.get("type").getAsString();
				String data = frame.get("data").isJsonNull() ? null : frame.get("data").getAsString();
				if (type.equals("SIGN"))
					sign(this, JsonParser.parseString(rsaDecipher(data)).getAsJsonObject());
				else if (type.equals("ACTIONS"))
					actions(this, data);
				else
					login(this, type, JsonParser.parseString(rsaDecipher(data)).getAsJsonObject());
			} catch (Exception e) {
				try {
					send("UNKNOWN", array(error(null, 400, "Bad frame: " + e.getMessage())).toString());
				} catch (IOException closed) {
				}
			}
		}
	}

	/* ------------------------------------------------------------ the protocol */

	synchronized void sign(Connection conn, JsonObject action) throws Exception {
		JsonObject reg = JsonParser.parseString(action.getAsJsonObject("actiondata").get("returndata").getAsString()).getAsJsonObject();
		String email = reg.get("email").getAsString();
		String pwd = reg.get("pwd").getAsString();
		String key = reg.get("key").getAsString();
		JsonObject reply;
		if (passwords.containsKey(email) && !passwords.get(email).equals(pwd)) {
			reply = error(action, 411, "Wrong password for this account");
		} else {
			passwords.put(email, pwd);
			Device d = new Device();
			d.uid = reg.get("uid").getAsString();
			d.name = reg.get("name").getAsString();
			d.email = email;
			d.rol = reg.has("rol") && !reg.get("rol").isJsonNull() ? reg.get("rol").getAsString() : "PLL";
			d.publicKey = key;
			devices.put(d.uid, d);
			JsonObject sign = new JsonObject();
			sign.addProperty("code", 200);
			sign.addProperty("uid", d.uid);
			sign.addProperty("pkey", getPublicKey());
			reply = reply(action, null, "JSON", sign.toString());
		}
		conn.send("SIGN", rsaCipher(array(reply).toString(), key));
	}

	synchronized void login(Connection conn, String did, JsonObject action) throws Exception {
		Device d = devices.get(did);
		if (d == null) {
			conn.send("UNKNOWN", array(error(action, 411, "Unknown device")).toString());
			return;
		}
		if (d.conn != null && d.conn != conn)
			d.conn.close();
		d.conn = conn;
		conn.device = d;
		byte[] aes = new byte[16];
		new SecureRandom().nextBytes(aes);
		d.aesKey = b64(aes);
		d.sesskey = UUID.randomUUID().toString();

		JsonArray nodes = new JsonArray();
		for (Device other : devices.values()) {
			if (other.email.equals(d.email) && "NODE".equals(other.rol)) {
				JsonObject node = new JsonObject();
				node.addProperty("id", other.uid);
				node.addProperty("name", other.name);
				nodes.add(node);
			}
		}
		JsonObject nodeList = new JsonObject();
		nodeList.add("nodes", nodes);
		JsonObject data = new JsonObject();
		data.addProperty("commandkey", d.aesKey);
		data.addProperty("premium", false);
		data.add("nodes", nodeList);
		JsonObject reply = reply(action, d, "JSON", data.toString());
		conn.send("LOGIN", rsaCipher(array(reply).toString(), d.publicKey));
		flush(d);
	}

	synchronized void actions(Connection conn, String data) throws Exception {
		Device from = conn.device;
		if (from == null) {
			conn.send("UNKNOWN", array(error(null, 411, "Not logged in")).toString());
			return;
		}
		JsonObject action = JsonParser.parseString(aesDecipher(data, from.aesKey)).getAsJsonObject();
		String type = action.get("type").getAsString();
		String to = action.has("deviceto") && !action.get("deviceto").isJsonNull() ? action.get("deviceto").getAsString() : null;

		if (type.equals("TICK") || type.equals("PUSHID")) {
			deliver(from, reply(action, from, "VOID", type + " OK"));
		} else if (to != null) {
			Device target = devices.get(to);
			if (target == null || !target.email.equals(from.email)) {
				deliver(from, error(action, 404, "Unknown device " + to));
				return;
			}
			action.addProperty("devicefrom", from.uid);
			action.addProperty("sesskey", target.sesskey);
			deliver(target, action);
			// the sender hears at once that its action is bridged, also when it waits in the queue
			JsonObject bridged = reply(action, from, "VOID", "BRIDGED");
			bridged.addProperty("type", "BRIDGED");
			deliver(from, bridged);
			if (type.equals("DELETENODE"))
				devices.remove(to);
		} else {
			deliver(from, error(action, 400, "Unknown action " + type));
		}
	}

	/** Sends to the device now, or queues it while the device is offline. */
	private void deliver(Device d, JsonObject action) {
		d.queue.add(action);
		flush(d);
	}

	private void flush(Device d) {
		if (d.conn == null || d.aesKey == null || d.queue.isEmpty())
			return;
		JsonArray all = new JsonArray();
		for (JsonObject a : d.queue)
			all.add(a);
		try {
			d.conn.send("ACTIONS", aesCipher(all.toString(), d.aesKey));
			d.queue.clear();
		} catch (Exception e) {
			d.conn.close();
		}
	}

	private static JsonObject reply(JsonObject request, Device d, String returnType, String data) {
		JsonObject actiondata = new JsonObject();
		actiondata.addProperty("code", 200);
		actiondata.addProperty("returntype", returnType);
		actiondata.addProperty("returndata", data);
		JsonObject ret = action("RETURN", "EXECUTED", request, actiondata);
		if (d != null)
			ret.addProperty("sesskey", d.sesskey);
		return ret;
	}

	private static JsonObject error(JsonObject request, int code, String text) {
		JsonObject actiondata = new JsonObject();
		actiondata.addProperty("code", code);
		actiondata.addProperty("returntype", "SHOWTEXT");
		actiondata.addProperty("returndata", text);
		return action("ERROR", "ERROR", request, actiondata);
	}

	private static JsonObject action(String type, String status, JsonObject request, JsonObject actiondata) {
		JsonObject ret = new JsonObject();
		ret.addProperty("type", type);
		ret.addProperty("status", status);
		ret.addProperty("criticity", "MEDIUM");
		JsonElement id = request == null ? null : request.get("actionid");
		ret.addProperty("actionid", id == null || id.isJsonNull() ? UUID.randomUUID().toString() : id.getAsString());
		ret.add("actiondata", actiondata);
		return ret;
	}

	private static JsonArray array(JsonObject action) {
		JsonArray ret = new JsonArray();
		ret.add(action);
		return ret;
	}

	/* ------------------------------------------------------------ ciphers of the protocol */

	private String rsaDecipher(String data) throws Exception {
		return new String(rsa(Cipher.DECRYPT_MODE, keys.getPrivate(), Base64.getMimeDecoder().decode(data)), StandardCharsets.UTF_8);
	}

	public static String rsaCipher(String text, String publicKey) throws Exception {
		Key key = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(Base64.getMimeDecoder().decode(publicKey)));
		return b64(rsa(Cipher.ENCRYPT_MODE, key, text.getBytes(StandardCharsets.UTF_8)));
	}

	static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		int keyBytes = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		int block = mode == Cipher.ENCRYPT_MODE ? keyBytes - 11 : keyBytes;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int i = 0; i < data.length; i += block)
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		return out.toByteArray();
	}

	public static String aesCipher(String text, String key) throws Exception {
		byte[] iv = new byte[16];
		new SecureRandom().nextBytes(iv);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(iv));
		byte[] body = cipher.doFinal(text.getBytes(StandardCharsets.UTF_8));
		byte[] out = new byte[16 + body.length];
		System.arraycopy(iv, 0, out, 0, 16);
		System.arraycopy(body, 0, out, 16, body.length);
		return b64(out);
	}

	public static String aesDecipher(String data, String key) throws Exception {
		byte[] raw = Base64.getMimeDecoder().decode(data);
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(Base64.getDecoder().decode(key), "AES"), new IvParameterSpec(raw, 0, 16));
		return new String(cipher.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
	}

	static String b64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}
}
