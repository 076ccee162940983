/*
 * Exercises the node's three plugin services under Robolectric in two ways: by calling a plugin's
 * binder directly, and by sending a client device's PLUGIN request through a test cloud server to
 * a running NodeMain. Direct calls go through run, which gives each command a fresh action id;
 * answers then reads the plugin's PLUGINRESPONSE broadcasts for that id after idling the main
 * looper. For end-to-end calls, startNode maps each plugin's bind intent to a service binder
 * before NodeMain starts. clientRuns then sends the request, and clientGets polls the client while
 * handing NodeMain's start requests to the node by hand. Each test shares the server, the optional
 * client and node, and the action-id counter.
 */
package com.evvavik.ekamenoclient.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginOptions;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.returns.ReturnPluginData;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.node.NodeMain;
import com.evvavik.ekamenoclient.plugins.musicplayerplugin.MusicPlayerConfigActivity;
import com.evvavik.ekamenoclient.plugins.musicplayerplugin.MusicPlayerPlugin;
import com.evvavik.ekamenoclient.plugins.securityalarmplugin.SecurityAlarmActivity;
import com.evvavik.ekamenoclient.plugins.securityalarmplugin.SecurityAlarmConfigActivity;
import com.evvavik.ekamenoclient.plugins.securityalarmplugin.SecurityAlarmPlugin;
import com.evvavik.ekamenoclient.plugins.systemplugin.SystemPlugin;
import com.evvavik.nodeplugin.INodePluginV1;
import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.security.Permission;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * The node's three plugins, run through their binders as NodeMain runs them (answers read from the
 * PLUGINRESPONSE broadcasts PluginMonitor receives) and end to end: a client device's PLUGIN reaches
 * NodeMain, the plugin answers, the client gets the RETURN under its actionid.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PluginsTest {

	/**
	 * The Robolectric application whose package manager, recorded broadcasts and started services
	 * the helpers read.
	 */
	private Application app;
	private CloudServer server;
	/**
	 * Stays null unless startNode ran, which is why tearDown checks it before closing.
	 */
	private DevicePeer client;
	private NodeMain node;
	/**
	 * Counter behind run's action ids, so within one test they go a1, a2, a3 and no two commands
	 * share an id whose broadcasts answers would mix.
	 */
	private int ids;

	/**
	 * The server is started for each test, and the file base path is set before any test starts
	 * NodeMain.
	 */
	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AppTestSupport.startServer();
		// Static: where NodeMain reads the alarm's picture file; the storage folder is this test's.
		eKTools.fileBasePath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/eKameno/";
	}

	/**
	 * Closes the client before stopping the server it is connected to.
	 */
	@After
	public void tearDown() throws Exception {
		if (client != null)
			client.close();
		AppTestSupport.stopServer(server);
	}

	/**
	 * Robolectric's package manager then reports the feature as present or absent, which the
	 * Bluetooth and camera commands check.
	 */
	private void feature(String name, boolean on) {
		shadowOf(app.getPackageManager()).setSystemFeature(name, on);
	}

	/** A plugin's binder, initiated as LoadPluginsDelegate does. */
	private INodePluginV1 bind(Class<? extends Service> c) throws Exception {
		// Robolectric creates and starts the service, its onBind binder is wrapped as the AIDL
		// interface, and initiate runs before any command.
		INodePluginV1 p = INodePluginV1.Stub.asInterface(Robolectric.setupService(c).onBind(new Intent()));
		p.initiate();
		return p;
	}

	/** The plugin's answers under actionID, as "ERRORCODE TYPE DATA", from its broadcasts. */
	private List<String> answers(String actionID) {
		// Idling first lets broadcasts queued on the main looper be delivered before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		List<String> r = new ArrayList<String>();
		// The recorded broadcasts pile up over the whole test, so a later call also returns
		// earlier answers and callers index past what they already counted; a missing ERRORCODE
		// extra reads as 0.
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if (SystemTools.PLUGINRESPONSE.equals(i.getAction()) && actionID.equals(i.getStringExtra("ACTIONID")))
				r.add(i.getIntExtra("ERRORCODE", 0) + " " + i.getStringExtra("TYPE") + " " + i.getStringExtra("DATA"));
		return r;
	}

	/** Runs a command as NodeMain does (flags = the plugin's status); its answers after "received", joined by " | ". */
	private String run(INodePluginV1 p, String command, String data1, String data2) throws Exception {
		String id = "a" + (++ids);
		p.run(command, data1, data2, null, id, p.getStatusFlag());
		List<String> a = answers(id);
		assertTrue(a.get(0).endsWith(" VOID " + command + " received"));
		// With nothing after the acknowledgement the result is the empty string, as the
		// CHANGEMEDIADEVICE and GETPREVIEW checks expect.
		return String.join(" | ", a.subList(1, a.size()));
	}

	/** This app registered as a node of the account, NodeMain started with the three plugins bound, and a client device. */
	private void startNode() throws Exception {
		// The account gets this app as its node, and the client below logs into the same account.
		AppTestSupport.registerApp("plugins@test.com", "pw", "node", SystemTools.roles.NODE);
		for (Class<? extends Service> c : Arrays.asList(SystemPlugin.class, SecurityAlarmPlugin.class, MusicPlayerPlugin.class)) {
			// For SystemPlugin the category is "com.evvavik.nodeplugin.SYSTEMPLUGIN"; the mapping
			// applies only to a bind intent with this action, package and category.
			Intent i = new Intent("com.evvavik.nodeplugin.PICK_ACTIONPLUGIN2").setPackage(app.getPackageName())
					.addCategory("com.evvavik.nodeplugin." + c.getSimpleName().toUpperCase());
			// Each mapping hands out the binder of a separately set-up service instance, not one
			// that bind gives.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, c), Robolectric.setupService(c).onBind(i));
		}
		// Built only after the mappings exist, so the binds NodeMain makes while it is created and
		// started resolve to these plugins.
		node = Robolectric.buildService(NodeMain.class).create().startCommand(0, 1).get();
		client = new DevicePeer(server);
		// The client signs in with the hashed form of the password the account was registered
		// with.
		client.registerAndLogin("plugins@test.com", Security.hashString("pw"), "client", "PLL");
	}

	private INodePluginV1 plugin(String code) {
		// Returns the binder NodeMain itself holds, so direct runs and client requests act on the
		// same plugin instance.
		return node.getPluginManager(false).findPlugin(code).getPlugin();
	}

	/** The client asks the node to run a plugin command under actionID. */
	private void clientRuns(String plugin, String command, String data1, String actionID) throws Exception {
		// The request body is a serialized ReturnPluginData with only plugin, command and data1
		// set, addressed to this device's id.
		client.send(DevicePeer.action("PLUGIN", SystemTools.getDID(app), actionID, "JSON",
				new Gson().toJson(new ReturnPluginData(plugin, command, data1, null, null))));
	}

	/** The next RETURN of that type the client gets under actionID; meanwhile runs the main looper and the NodeMain starts PluginMonitor makes. */
	private JsonObject clientGets(String actionID, String type, int seconds) throws Exception {
		// A value of 15 sets a deadline 15000 ms ahead; when no message has arrived the loop
		// sleeps 50 ms between polls.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent s;
			// Robolectric only records startService calls, so the ones aimed at NodeMain are
			// handed to the running node here; other started services are drained and dropped.
			while ((s = shadowOf(app).getNextStartedService()) != null)
				if (s.getComponent() != null && NodeMain.class.getName().equals(s.getComponent().getClassName()))
					node.onStartCommand(s, 0, 1);
			// Messages under another actionid or returntype are consumed and discarded, so a later
			// wait can't see them.
			JsonObject a = client.next(0);
			if (a == null)
				Thread.sleep(50);
			else if (actionID.equals(a.get("actionid").getAsString()) && type.equals(a.getAsJsonObject("actiondata").get("returntype").getAsString()))
				return a;
		}
		// Reached once the deadline passes, failing the test with the missing type and id.
		throw new AssertionError("no " + type + " under " + actionID);
	}

	private static String data(JsonObject a) {
		return a.getAsJsonObject("actiondata").get("returndata").getAsString();
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField looks only at the object's own class, so a field declared in a
		// superclass throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Bluetooth toggles from its current state, a state in transition is declined, a missing
	 * feature is reported, and reboot answers 487 when su cannot start.
	 */
	@Test
	public void systemPluginSwitchesBluetoothAndRebootNeedsRoot() throws Exception {
		feature(PackageManager.FEATURE_BLUETOOTH, true);
		BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
		// Starting from on, the client's first toggle must switch Bluetooth off.
		shadowOf(bt).setState(BluetoothAdapter.STATE_ON);
		startNode();
		clientRuns("SYSTEMPLUGIN", "SWITCHBLUETOOTH", null, "s1");
		assertEquals("Bluetooth switched off", data(clientGets("s1", "SHOWTEXT", 15)));
		assertEquals(BluetoothAdapter.STATE_OFF, bt.getState());

		INodePluginV1 p = plugin("SYSTEMPLUGIN");
		assertEquals("200 SHOWTEXT Bluetooth switched on", run(p, "SWITCHBLUETOOTH", null, null));
		// A transitional state is neither on nor off, so the plugin declines to toggle.
		shadowOf(bt).setState(BluetoothAdapter.STATE_TURNING_OFF);
		assertEquals("200 SHOWTEXT Bluetooth is changing state, try again later", run(p, "SWITCHBLUETOOTH", null, null));
		assertEquals("487 SHOWTEXT Reboot only work in rooted Systems", withoutRoot(p, "REBOOTSYSTEM"));
		assertTrue(run(p, "SCREENSHOT", null, null).startsWith("200 SHOWTEXT "));
		assertEquals("", run(p, "CHANGEMEDIADEVICE", null, null));
		// An unknown command is still acknowledged first, then gets a generic message.
		assertEquals("200 SHOWTEXT Undefined error", run(p, "NOSUCHCOMMAND", null, null));
		assertEquals(1, p.getStatusFlag()); // READY, the BUSY bit cleared after each command

		feature(PackageManager.FEATURE_BLUETOOTH, false);
		assertEquals("200 SHOWTEXT This device has no Bluetooth", run(bind(SystemPlugin.class), "SWITCHBLUETOOTH", null, null));
	}

	/** Runs the command on a device without root: starting "su" is refused, so nothing reboots this host. */
	private String withoutRoot(INodePluginV1 p, String command) throws Exception {
		// checkPermission is left empty so the manager permits everything else, including the
		// setSecurityManager(null) in the finally block, which needs a permission once a manager
		// is installed.
		System.setSecurityManager(new SecurityManager() {
			public void checkPermission(Permission perm) {
			}

			// Only a program named exactly "su" is refused, so the plugin's attempt to start it
			// fails with a SecurityException.
			public void checkExec(String cmd) {
				if (cmd.equals("su"))
					throw new SecurityException("no su");
			}
		});
		try {
			return run(p, command, null, null);
		} finally {
			// Removing the manager keeps it from affecting later tests in the same JVM.
			System.setSecurityManager(null);
		}
	}

	/** A preview frame (NV21) of the camera's size: dark, with a bright block in the middle when moved. */
	private static byte[] frame(Camera.Size s, boolean moved) {
		// NV21 holds width*height luma bytes followed by half as many interleaved chroma bytes; a
		// 4x4 size gives 16 + 8 = 24 bytes.
		byte[] f = new byte[s.width * s.height * 3 / 2];
		Arrays.fill(f, 0, s.width * s.height, (byte) 16);
		Arrays.fill(f, s.width * s.height, f.length, (byte) 128);
		// For a 4x4 frame the loop brightens columns 1 and 2 of rows 1 and 2, a quarter of the
		// picture; when moved is false it never runs.
		for (int y = s.height / 4; moved && y < s.height * 3 / 4; y++)
			Arrays.fill(f, y * s.width + s.width / 4, y * s.width + s.width * 3 / 4, (byte) 235);
		return f;
	}

	private static boolean isJpeg(String base64) {
		byte[] b = Security.fromBase64(base64);
		// A JPEG starts with the bytes FF D8, and the length check also requires a picture of some
		// size.
		return b.length > 100 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8;
	}

	/** The host's JPEG encoder for camera frames, which Robolectric lacks: the frame's luma as a grey JPEG. */
	@Implements(YuvImage.class)
	public static class ShadowYuvJpeg {
		@RealObject
		private YuvImage yuv;

		/**
		 * The requested rectangle is ignored and the whole frame is encoded.
		 */
		@Implementation
		protected boolean compressToJpeg(Rect r, int quality, OutputStream out) {
			int[] px = new int[yuv.getWidth() * yuv.getHeight()];
			for (int i = 0; i < px.length; i++)
				px[i] = 0xff000000 | (yuv.getYuvData()[i] & 0xff) * 0x010101;
			// Real JPEG output from the Bitmap relies on the NATIVE graphics mode set on the
			// class.
			return Bitmap.createBitmap(px, yuv.getWidth(), yuv.getHeight(), Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
	}

	/**
	 * Checks, in order and under the alarm's actionid where it applies: the siren, a quick
	 * activation that sends a picture on motion, on-demand pictures, the camera being released and
	 * reopened, a stop, and the siren ending by itself.
	 */
	@Test
	@Config(shadows = ShadowYuvJpeg.class)
	public void securityAlarmSendsMotionPicturesAndSiren() throws Exception {
		feature(PackageManager.FEATURE_CAMERA, true);
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		// A plugin service destroyed while its siren sounds leaves nothing that fails when the siren would end.
		Throwable[] failed = new Throwable[1];
		Thread.UncaughtExceptionHandler host = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> failed[0] = e);
		SecurityAlarmPlugin gone = Robolectric.setupService(SecurityAlarmPlugin.class);
		INodePluginV1 g = INodePluginV1.Stub.asInterface(gone.onBind(null));
		g.initiate();
		// Flags of 0 are passed here, unlike in run, and the id "gone" is never read back.
		g.run("LAUNCHALARM", null, null, null, "gone", 0);
		// Destroyed while the siren still sounds, so any later failure from it lands in failed.
		gone.onDestroy();
		startNode();
		INodePluginV1 p = plugin("SECURITYALARMPLUGIN");
		clientRuns("SECURITYALARMPLUGIN", "LAUNCHALARM", null, "siren");
		assertEquals("Siren sounding", data(clientGets("siren", "SHOWTEXT", 15)));
		// Bit 64 of the status flag is set while the siren sounds; the INTERNALINFO at the end
		// shows it cleared.
		assertEquals(64, p.getStatusFlag() & 64);

		clientRuns("SECURITYALARMPLUGIN", "QUICKACTIVESECURITYALARM", "6", "alarm");
		// Once NodeMain has answered VOID, the screen's start intent has been recorded and can be
		// read.
		clientGets("alarm", "VOID", 15);
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals("QUICKACTIVESECURITYALARM", open.getStringExtra("COMMAND"));
		// Robolectric does not launch activities itself, so the screen is built from the recorded
		// intent with its COMMAND and ACTIONID extras.
		ActivityController<SecurityAlarmActivity> screen = Robolectric.buildActivity(SecurityAlarmActivity.class, open).setup();
		SecurityAlarmActivity a = screen.get();
		// Only the plugin's own commands reach the screen.
		shadowOf(app).assertNoBroadcastListenersOfActionRegistered(a, "com.evvavik.securityalarmplugin.STOPSECURITYALARMPLUGIN");
		// The surface callbacks are called by hand with a null holder, since no real surface
		// exists.
		a.surfaceCreated(null);
		a.surfaceChanged(null, 0, 0, 0); // no autofocus: the alarm activates at once
		assertEquals("Alarm activated", data(clientGets("alarm", "SHOWTEXT", 15)));

		Camera camera = (Camera) field(a, "kamera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// A still frame, then a moved one: the change between them produces the IMAGE sent to the
		// client.
		shadowOf(camera).invokePreviewCallback(frame(size, false));
		shadowOf(camera).invokePreviewCallback(frame(size, true));
		JsonObject picture = clientGets("alarm", "IMAGE", 15);
		assertEquals("CRITICAL", picture.get("criticity").getAsString());
		assertTrue(isJpeg(data(picture)));
		for (Intent i : shadowOf(app).getBroadcastIntents())
			if ("IMAGEFILE".equals(i.getStringExtra("TYPE")))
				assertEquals(app.getPackageName(), i.getPackage()); // pictures go to this app's PluginMonitor only

		// A picture on demand and a preview come with the next frame, under the alarm's actionid.
		for (String command : new String[]{"GETSECURITYIMAGE", "GETPREVIEW"}) {
			assertEquals("", run(p, command, null, null));
			// before counts the answers already broadcast, so sent.get(before) is the first answer
			// the new frame produced.
			int before = answers("alarm").size();
			shadowOf(camera).invokePreviewCallback(frame(size, true));
			List<String> sent = answers("alarm");
			assertEquals("200 IMAGEFILE image.jpg", sent.get(before));
		}

		// The screen goes to the background and back: the camera is released and opened again.
		a.surfaceDestroyed(null);
		assertTrue(shadowOf(camera).isReleased());
		a.surfaceCreated(null);
		a.surfaceChanged(null, 0, 0, 0);
		assertEquals("Alarm activated", data(clientGets("alarm", "SHOWTEXT", 15)));

		// Stopping finishes the screen, and the stop reaches the client only after the screen is
		// destroyed.
		run(p, "STOPSECURITYALARM", null, null);
		assertTrue(a.isFinishing());
		screen.pause().stop().destroy();
		assertEquals("Alarm stopped", data(clientGets("alarm", "SHOWTEXT", 15)));
		assertEquals("200 SHOWTEXT The alarm is not active", run(p, "GETSECURITYIMAGE", null, null));

		// The siren stops by itself after 20 loops and asks the node to send the plugin's status.
		eKamenoPluginStatus status = new Gson().fromJson(data(clientGets("siren", "INTERNALINFO", 50)), eKamenoPluginStatus.class);
		assertEquals(0, status.status & 64);
		assertEquals("SECURITYALARMPLUGIN", status.pluginID);
		// Restores the handler saved at the start, then asserts that no thread failed in the
		// meantime.
		Thread.setDefaultUncaughtExceptionHandler(host);
		assertNull(failed[0]);
	}

	/**
	 * Uses standalone plugins without NodeMain or a client to check a missing camera, a busy
	 * camera, the siren toggle, the saved sensitivity and the countdown before activation.
	 */
	@Test
	@Config(shadows = ShadowYuvJpeg.class)
	public void securityAlarmRules() throws Exception {
		feature(PackageManager.FEATURE_CAMERA, false);
		assertEquals("200 SHOWTEXT This plugin needs a camera to work", run(bind(SecurityAlarmPlugin.class), "QUICKACTIVESECURITYALARM", "6", null));
		// The refusal comes before any screen is started.
		assertNull(shadowOf(app).getNextStartedActivity());

		feature(PackageManager.FEATURE_CAMERA, true);
		INodePluginV1 p = bind(SecurityAlarmPlugin.class);
		assertEquals("", run(p, "ACTIVESECURITYALARM", null, null)); // no DATA1: the default trigger
		Intent open = shadowOf(app).getNextStartedActivity();
		assertEquals(SecurityAlarmActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("ACTIVESECURITYALARM", open.getStringExtra("COMMAND"));
		assertEquals("Active", p.getStatusString());
		// While the camera screen is open no other camera command runs.
		assertEquals("200 ERROR The camera is busy", run(p, "QUICKACTIVESECURITYALARM", "6", null));
		assertEquals("200 SHOWTEXT Siren sounding", run(p, "LAUNCHALARM", null, null));
		// LAUNCHALARM toggles, so a second run stops the siren and clears bit 64.
		assertEquals("200 SHOWTEXT Siren stopped", run(p, "LAUNCHALARM", null, null));
		assertEquals(0, p.getStatusFlag() & 64);

		// The config screen's trigger sensitivity is what the activation commands carry.
		Activity config = Robolectric.buildActivity(SecurityAlarmConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.triggerText)).setText("15");
		config.findViewById(R.id.saveButton).performClick();
		((EditText) config.findViewById(R.id.triggerText)).setText("high");
		config.findViewById(R.id.saveButton).performClick();
		eKamenoPluginCommand[] defaults = new Gson().fromJson(p.getDefaults(), eKamenoPluginCommand[].class);
		assertEquals("QUICKACTIVESECURITYALARM", defaults[0].command);
		assertEquals("15", defaults[0].data1);
		assertEquals("15", defaults[1].data1);

		// The screen counts the minute down without holding its thread, then activates and sends pictures.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ActivityController<SecurityAlarmActivity> screen = Robolectric.buildActivity(SecurityAlarmActivity.class, open).setup();
		SecurityAlarmActivity a = screen.get();
		a.surfaceCreated(null);
		a.surfaceChanged(null, 0, 0, 0);
		// The screen answers under the actionid the plugin put into the start intent, here the id
		// of the ACTIVESECURITYALARM run.
		String id = open.getStringExtra("ACTIONID");
		List<String> sent = answers(id);
		assertEquals("200 SHOWTEXT The alarm activates in 1 minute", sent.get(sent.size() - 1));
		// Moving the main looper's clock on by 60 seconds runs the posted countdown steps without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		assertEquals(Arrays.asList("200 SHOWTEXT The alarm activates in 30 seconds", "200 SHOWTEXT The alarm activates in 10 seconds",
				"200 SHOWTEXT Alarm activated"), answers(id).subList(sent.size(), sent.size() + 3));
		Camera camera = (Camera) field(a, "kamera");
		shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), false));
		shadowOf(camera).invokePreviewCallback(frame(camera.getParameters().getPreviewSize(), true));
		sent = answers(id);
		assertEquals("200 IMAGEFILE image.jpg", sent.get(sent.size() - 1));
		screen.pause().stop().destroy();
	}

	private static boolean playing() throws Exception {
		// Reads the player from the plugin's singleton, treating a null player as not playing.
		MediaPlayer mp = (MediaPlayer) field(MusicPlayerPlugin.getInstance(), "mediaPlayer");
		return mp != null && mp.isPlaying();
	}

	private void saveMusicFolder(String folder) {
		// The folder is set through the config screen's text field and save button.
		Activity config = Robolectric.buildActivity(MusicPlayerConfigActivity.class).setup().get();
		((EditText) config.findViewById(R.id.activityDemoText)).setText(folder);
		config.findViewById(R.id.saveButton).performClick();
	}

	private void mediaButton(int key) {
		// Receivers get the broadcast only once the main looper idles, hence the idle after it.
		app.sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON).putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_DOWN, key)));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void musicPlayerPlaysTheMusicFolder() throws Exception {
		// Every data source reports a 60000 ms duration and no preparation delay, so the shadow
		// MediaPlayer can prepare and play the empty files.
		ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		File music = new File(app.getFilesDir(), "Music");
		// rock gets two songs and jazz one song plus a text file; outside is a sibling folder with
		// no music.
		for (String song : new String[]{"rock/one.mp3", "rock/two.mp3", "jazz/three.mp3", "jazz/notes.txt"}) {
			new File(music, song).getParentFile().mkdirs();
			new File(music, song).createNewFile();
		}
		new File(app.getFilesDir(), "outside").mkdirs();
		saveMusicFolder(music.getPath());
		// A media button while the player's service isn't running is ignored.
		Field single = MusicPlayerPlugin.class.getDeclaredField("singleton");
		single.setAccessible(true);
		single.set(null, null);
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY);
		startNode();

		clientRuns("MUSICPLAYERPLUGIN", "GETPLAYLISTS", null, "m1");
		eKamenoPluginOptions options = new Gson().fromJson(data(clientGets("m1", "OPTIONS", 15)), eKamenoPluginOptions.class);
		assertEquals(2, options.options.size());
		// The two playlists come in no fixed order, so rock is picked by name.
		eKamenoPluginCommand rock = options.options.get(options.options.get(0).name.equals("rock") ? 0 : 1);
		assertEquals("PLAYLIST", rock.command);
		// The option is sent back as given, with its own plugin id, command and data1.
		clientRuns(rock.pluginID, rock.command, rock.data1, "m2");
		assertEquals("Play lists executed", data(clientGets("m2", "SHOWTEXT", 15)));
		assertTrue(playing());
		clientRuns("MUSICPLAYERPLUGIN", "CURRENTTRACKNAME", null, "m3");
		String first = data(clientGets("m3", "INTERNALINFO", 15));
		// Either rock song may play first, so the expected next track is worked out from it below.
		assertTrue(first.equals("one.mp3") || first.equals("two.mp3"));

		INodePluginV1 p = plugin("MUSICPLAYERPLUGIN");
		assertEquals("200 SHOWTEXT Pause executed", run(p, "PAUSEPLAYER", null, null));
		assertFalse(playing());
		assertEquals("200 SHOWTEXT Play executed", run(p, "PLAYMUSIC", null, null));
		assertTrue(playing());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE);
		assertFalse(playing());
		mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
		assertTrue(playing());
		// Paused again, so NEXTTRACK must create a new player rather than resume the old one.
		mediaButton(KeyEvent.KEYCODE_MEDIA_PAUSE); // next track while paused plays the next song, not the paused one
		Object paused = field(MusicPlayerPlugin.getInstance(), "mediaPlayer");
		assertEquals("200 SHOWTEXT Next track executed", run(p, "NEXTTRACK", null, null));
		assertNotSame(paused, field(MusicPlayerPlugin.getInstance(), "mediaPlayer"));
		assertTrue(playing());
		assertEquals("200 INTERNALINFO " + (first.equals("one.mp3") ? "two.mp3" : "one.mp3"), run(p, "CURRENTTRACKNAME", null, null));
		// rock has two songs, so a second NEXTTRACK runs past the end and the status becomes
		// Finished.
		assertEquals("200 SHOWTEXT No more tracks", run(p, "NEXTTRACK", null, null));
		assertEquals("Finished", p.getStatusString());
		assertEquals("200 SHOWTEXT Random play on", run(p, "RANDOMPLAY", null, null));
		// Bit 64 of the status flag shows random play on.
		assertEquals(64, p.getStatusFlag() & 64);
		assertEquals("200 SHOWTEXT Random play off", run(p, "RANDOMPLAY", null, null));

		AudioManager audio = (AudioManager) app.getSystemService(AudioManager.class);
		// Setting 5 lets one step up and one step down be read back as 6 and 5.
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
		assertEquals("200 SHOWTEXT Volume up executed", run(p, "MEDIAVOLUMEUP", null, null));
		assertEquals(6, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals("200 SHOWTEXT Volume down executed", run(p, "MEDIAVOLUMEDOWN", null, null));
		assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

		// A recording sent by the client is written to the music folder and played.
		assertEquals("", run(p, "PLAYRECORD", Security.toBase64(new byte[]{1, 2, 3}), "1"));
		assertEquals(3, new File(music, "temp.3gp").length());
		assertEquals("200 INTERNALINFO temp.3gp", run(p, "CURRENTTRACKNAME", null, null));
		assertEquals("200 SHOWTEXT Stop executed", run(p, "STOPMUSIC", null, null));
		assertFalse(playing());
		// Only the prefix is compared because the options JSON follows it.
		assertTrue(run(p, "PLAYMUSIC", null, null).startsWith("200 OPTIONS ")); // nothing queued: the playlists are offered

		// A relative path leading out of the music folder and a subfolder that doesn't exist both
		// get the no-music answer.
		assertTrue(run(p, "PLAYLIST", "../outside", null).startsWith("200 SHOWTEXT No music found in the folder"));
		assertTrue(run(p, "PLAYLIST", "pop", null).startsWith("200 SHOWTEXT No music found in the folder"));
		assertEquals("487 ERROR Unknown command", run(p, "NOSUCHCOMMAND", null, null));
		// Pointing the music folder at the empty one leaves no playlists at all.
		saveMusicFolder(new File(app.getFilesDir(), "outside").getPath());
		assertTrue(run(p, "GETPLAYLISTS", null, null).startsWith("200 SHOWTEXT No music found in the folder"));
	}
}
