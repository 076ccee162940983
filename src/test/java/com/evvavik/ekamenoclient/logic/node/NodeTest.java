/*
 * Runs the app as a node under Robolectric. Each test starts a CloudServer, registers the app in
 * the node role, starts it from the splash screen, and drives it from a DevicePeer client of the
 * same account. Robolectric records service starts and bind intents instead of running them. So
 * setUp maps the three plugin bind intents to real plugin binders, and pump runs every recorded
 * NodeMain start on one ServiceController. next and answer poll the client while pumping, so the
 * main looper and the node's services keep running while a test waits. pluginsBound waits for
 * three bound plugins and a processed LOGIN reply before anything is sent to the node.
 */
package com.evvavik.ekamenoclient.logic.node;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.logic.history.MessageHistory;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.model.history.eKamenoHistoryMessage;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.node.packagedownload.DownloadMusicPackageActivity;
import com.evvavik.ekamenoclient.logic.node.plugins.LoadPluginsDelegate;
import com.evvavik.ekamenoclient.logic.push.GcmIntentService;
import com.evvavik.ekamenoclient.plugins.musicplayerplugin.MusicPlayerPlugin;
import com.evvavik.ekamenoclient.plugins.securityalarmplugin.SecurityAlarmPlugin;
import com.evvavik.ekamenoclient.plugins.systemplugin.SystemPlugin;
import com.evvavik.ekamenoclient.ui.ActivityRol;
import com.evvavik.ekamenoclient.ui.RegisterActivity;
import com.evvavik.ekamenoclient.ui.SplashActivity;
import com.evvavik.ekamenoclient.ui.tutorial.IntroActivity;
import com.evvavik.ekamenoclient.ui.node.MainNodeActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * The node role from the app's start: MainNodeActivity, NodeMain with the three plugin services,
 * and a client device of the same account (a DevicePeer) sending it commands through the
 * cloud-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class NodeTest {

	/**
	 * Used by both registerApp and client, so the client joins the node's account.
	 */
	private static final String EMAIL = "home@example.org", PWD = "secret";
	private CloudServer server;
	private Application app;
	/**
	 * This is null until pump sees the first NodeMain intent. Every later intent goes to the same
	 * controller, so there is one NodeMain.
	 */
	private ServiceController<NodeMain> node;
	/**
	 * Each startCommand gets the next id in turn, starting at 1.
	 */
	private int startId = 1;

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Registered before any test starts the node, so the plugin loader's binds are answered
		// from the first one.
		bindable(SystemPlugin.class, "SYSTEMPLUGIN");
		bindable(SecurityAlarmPlugin.class, "SECURITYALARMPLUGIN");
		bindable(MusicPlayerPlugin.class, "MUSICPLAYERPLUGIN");
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** The host's part of bindService: the plugin's binder for LoadPluginsDelegate's intent. */
	private void bindable(Class<? extends Service> plugin, String category) {
		// Built with the action, package and category the plugin loader binds with, so the shadow
		// hands this binder back to that bind.
		Intent i = new Intent("com.evvavik.nodeplugin.PICK_ACTIONPLUGIN2").setPackage(app.getPackageName())
				.addCategory("com.evvavik.nodeplugin." + category);
		// setupService creates the plugin service itself, and onBind(null) gives the binder passed
		// to the connection.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(i, new ComponentName(app, plugin),
				Robolectric.setupService(plugin).onBind(null));
	}

	private Class<?> nextActivity() throws Exception {
		// Takes the next recorded activity start. With none left, getNextStartedActivity returns
		// null and this line throws.
		return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** Registered node started from the splash: MainNodeActivity, then the NodeMain it starts. */
	private MainNodeActivity startNode() throws Exception {
		// registerApp sets the NODE role, waits until registration is stored, and marks the first
		// run done.
		AppTestSupport.registerApp(EMAIL, PWD, "living room", SystemTools.roles.NODE);
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(MainNodeActivity.class, nextActivity());
		// pluginsBound then runs the NodeMain start this activity recorded.
		MainNodeActivity main = Robolectric.buildActivity(MainNodeActivity.class).setup().get();
		pluginsBound();
		return main;
	}

	/**
	 * NodeMain started, its plugins bound and its login answered (so no login of this test's node
	 * is left to run into the next test, whose server takes the same device id).
	 */
	private void pluginsBound() throws Exception {
		pump();
		// Fails when no NodeMain start was recorded at all.
		assertNotNull("NodeMain started", node);
		AppTestSupport.waitFor("plugins bound, node logged in", 10, new Callable<Boolean>() {
			public Boolean call() {
				// Needs the plugin manager to list three plugins and the history to hold a
				// processed code-200 RETURN in a LOGIN frame.
				return node.get().getPluginManager(false).getPluginsList().size() == 3 && received(null, "LOGIN");
			}
		});
	}

	/** Whether the node's engine got a RETURN under that actionid, or (actionid null) in that frame type. */
	private static boolean received(String actionid, String frame) {
		MessageHistory history = MainApp.getInstance().getEngine().getMessageHistory();
		// The messages list is private, so it is read by reflection and then walked while holding
		// the history object's lock.
		List<eKamenoHistoryMessage> messages = ReflectionHelpers.getField(history, "messages");
		synchronized (history) {
			for (eKamenoHistoryMessage m : messages) {
				eKamenoAction a = m.getAction();
				// Only processed RETURN actions with code 200 count. With an actionid given the
				// frame type is ignored; with it null, the message's type name must equal frame.
				if (a.type.equals("RETURN") && a.actiondata.code == 200 && m.haveBeenProcessed()
						&& (actionid != null ? actionid.equals(a.actionid) : m.getType().name().equals(frame)))
					return true;
			}
		}
		return false;
	}

	/**
	 * The host's part of startService: runs each intent started for NodeMain on the (one) NodeMain
	 * (the others listed are the plugins' bind intents).
	 */
	private void pump() {
		Intent i;
		// Empties Robolectric's list of started services. Intents for other components are
		// dropped, not put back.
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent() == null || !i.getComponent().getClassName().equals(NodeMain.class.getName()))
				continue;
			// The first intent creates the service, so onCreate runs once; later intents reuse
			// that service with the new intent.
			node = node == null ? Robolectric.buildService(NodeMain.class, i).create() : node.withIntent(i);
			node.startCommand(0, startId++);
		}
	}

	private DevicePeer client() throws Exception {
		DevicePeer c = new DevicePeer(server);
		// Role PLL with the node's email and hashed password joins the same account as a client.
		c.registerAndLogin(EMAIL, Security.hashString(PWD), "phone", "PLL");
		return c;
	}

	private String send(DevicePeer c, String type, String data) throws Exception {
		String id = UUID.randomUUID().toString();
		// Addressed to the node's own device id. The random actionid is returned so answers can be
		// matched to it.
		c.send(DevicePeer.action(type, SystemTools.getDID(app), id, "DATASTRING", data));
		return id;
	}

	private String runPlugin(DevicePeer c, String plugin, String command, String data1) throws Exception {
		// The JSON is built by joining strings, so the arguments must hold no quotes or
		// backslashes.
		return send(c, "PLUGIN", "{\"plugin\":\"" + plugin + "\",\"command\":\"" + command + "\",\"data1\":\"" + data1 + "\"}");
	}

	/** The next action that reaches the client, with the app's looper and started services run meanwhile. */
	private JsonObject next(final DevicePeer c) throws Exception {
		final JsonObject[] got = new JsonObject[1];
		AppTestSupport.waitFor("an answer", 10, new Callable<Boolean>() {
			public Boolean call() throws Exception {
				// Pumps on each round, so services the node starts while answering also run.
				pump();
				// next(0) returns at once. On null, waitFor idles the looper, sleeps 50 ms and
				// asks again, for up to 10 seconds.
				return (got[0] = c.next(0)) != null;
			}
		});
		return got[0];
	}

	/** The next answer under that actionid with that return type; others are skipped. */
	private JsonObject answer(DevicePeer c, String actionid, String returntype) throws Exception {
		JsonObject a;
		do {
			// Answers with another actionid or return type are dropped. If none ever match, next
			// fails after 10 seconds.
			a = next(c);
		} while (!actionid.equals(a.get("actionid").getAsString()) || !returntype.equals(data(a).get("returntype").getAsString()));
		return a;
	}

	private static JsonObject data(JsonObject a) {
		return a.getAsJsonObject("actiondata");
	}

	private static JsonObject returned(JsonObject a) {
		// returndata holds JSON as a string, so it is parsed a second time into an object.
		return JsonParser.parseString(data(a).get("returndata").getAsString()).getAsJsonObject();
	}

	/** eKTools.reboot: the splash is set to open again and the process is killed. */
	private void assertRebooted() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(AlarmManager.class));
		// The scheduled alarm's PendingIntent carries the intent that reopens the splash.
		Intent splash = shadowOf(alarms.getNextScheduledAlarm().operation).getSavedIntent();
		assertEquals(SplashActivity.class.getName(), splash.getComponent().getClassName());
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}

	private static boolean hasDrawer(View v) {
		// Checks children depth first before the view itself; a view that is not a group only
		// checks itself.
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++)
			if (hasDrawer(((ViewGroup) v).getChildAt(i)))
				return true;
		return v instanceof DrawerLayout;
	}

	@Test
	public void nodeScreenSendsUnregisteredToRegisterElseStartsNodeWithDrawerRebootAndLogout() throws Exception {
		SystemTools.setRol(app, SystemTools.roles.NODE);
		// Not yet registered: the node screen sends the user to RegisterActivity and finishes.
		Activity unregistered = Robolectric.buildActivity(MainNodeActivity.class).setup().get();
		assertEquals(RegisterActivity.class, nextActivity());
		assertTrue(unregistered.isFinishing());
		// Drops service starts recorded so far, so pump in startNode only sees those of the
		// registered node.
		shadowOf(app).clearStartedServices();

		MainNodeActivity main = startNode();
		assertTrue(hasDrawer(main.getWindow().getDecorView()));
		main.findViewById(R.id.action_reboot).performClick();
		assertRebooted();

		main.findViewById(R.id.action_logout).performClick();
		assertFalse(SystemTools.isRegistered(app));
		assertEquals(ActivityRol.class, nextActivity());
		assertTrue(main.isFinishing());
	}

	@Test
	public void nodeBindsManifestPluginsAndAnswersNodeInfoWithEachPlugin() throws Exception {
		DevicePeer c = client();
		startNode();
		// A second delegate over the running NodeMain. isFinished stays false until its own
		// reloadPlugins has bound the plugins.
		LoadPluginsDelegate delegate = new LoadPluginsDelegate(NodeMain.getInstance());
		assertFalse(delegate.isFinished());
		delegate.reloadPlugins();
		pluginsBound();
		assertTrue(delegate.isFinished());
		// loading again unbinds the connections of the first load
		int bound = shadowOf(app).getBoundServiceConnections().size();
		delegate.reloadPlugins();
		pluginsBound();
		assertEquals(bound, shadowOf(app).getBoundServiceConnections().size());

		// GETNODEDEFAULTS with empty data; answers other than NODEINFO are skipped.
		JsonObject info = answer(c, send(c, "GETNODEDEFAULTS", ""), "NODEINFO");
		assertEquals(SystemTools.getDID(app), info.get("devicefrom").getAsString());
		JsonObject nodeInfo = returned(info);
		assertEquals("living room", nodeInfo.get("name").getAsString());
		JsonArray plugins = nodeInfo.getAsJsonArray("plugins");
		// Plugins are expected in this order (music, security alarm, system), each with its
		// display name and first default command.
		String[][] expected = {
				{"MUSICPLAYERPLUGIN", app.getString(R.string.MusicPlayer_PluginShowName), "GETPLAYLISTS"},
				{"SECURITYALARMPLUGIN", app.getString(R.string.SecurityAlarm_PluginShowName), "QUICKACTIVESECURITYALARM"},
				{"SYSTEMPLUGIN", app.getString(R.string.System_PluginShowName), "REBOOTSYSTEM"}};
		assertEquals(3, plugins.size());
		for (int i = 0; i < 3; i++) {
			JsonObject p = plugins.get(i).getAsJsonObject();
			assertEquals(expected[i][0], p.get("code").getAsString());
			assertEquals(expected[i][1], p.get("name").getAsString());
			assertEquals(expected[i][2], p.getAsJsonArray("defaults").get(0).getAsJsonObject().get("command").getAsString());
			assertFalse(p.get("desc").getAsString().isEmpty());
			assertFalse(p.get("excerpt").getAsString().isEmpty());
			JsonObject status = p.getAsJsonObject("status");
			// Every plugin reports status 1 with the ready name, tagged with its own code and this
			// node's device id.
			assertEquals(1, status.get("status").getAsInt());
			assertEquals(app.getString(R.string.statusready), status.get("name").getAsString());
			assertEquals(expected[i][0], status.get("pluginID").getAsString());
			assertEquals(SystemTools.getDID(app), status.get("nodeID").getAsString());
		}
	}

	@Test
	public void pluginRunSendsEveryResultBackUnderItsActionIdAndUnknownPluginNothing() throws Exception {
		DevicePeer c = client();
		startNode();
		// An unknown plugin gets no answer, so the first answer the client sees belongs to the
		// next command. That command names the system plugin in lower case and is still answered.
		runPlugin(c, "NOSUCHPLUGIN", "STOP", "");
		String id = runPlugin(c, "systemplugin", "NOSUCHCOMMAND", "");

		// The first answer is a VOID receipt at MEDIUM criticity, echoing the command name.
		JsonObject received = next(c);
		assertEquals(id, received.get("actionid").getAsString());
		assertEquals("RETURN", received.get("type").getAsString());
		assertEquals("VOID", data(received).get("returntype").getAsString());
		assertEquals("NOSUCHCOMMAND received", data(received).get("returndata").getAsString());
		assertEquals("MEDIUM", received.get("criticity").getAsString());
		// The second answer is the plugin's result, a SHOWTEXT with the undefined-error text at
		// LOW criticity.
		JsonObject result = next(c);
		assertEquals(id, result.get("actionid").getAsString());
		assertEquals("SHOWTEXT", data(result).get("returntype").getAsString());
		assertEquals(app.getString(R.string.UndefinedError), data(result).get("returndata").getAsString());
		assertEquals("LOW", result.get("criticity").getAsString());
	}

	@Test
	public void clientGetsPluginStatusOnRequestAndWhenThePluginAsksForRefresh() throws Exception {
		DevicePeer c = client();
		startNode();
		// Unknown plugin: no status comes back, so the next answer belongs to the request below.
		send(c, "GETPLUGINSTATUS", "NOSUCHPLUGIN");
		String id = send(c, "GETPLUGINSTATUS", "SECURITYALARMPLUGIN");
		JsonObject status = next(c);
		assertEquals(id, status.get("actionid").getAsString());
		assertEquals("INTERNALINFO", data(status).get("returntype").getAsString());
		assertEquals(1, returned(status).get("status").getAsInt());
		assertEquals(app.getString(R.string.statusready), returned(status).get("name").getAsString());
		assertEquals("SECURITYALARMPLUGIN", returned(status).get("pluginID").getAsString());

		// An empty playlist plays nothing: NEXTTRACK finds the list over and the music plugin asks
		// (REFRESHSTATUS) for its status to go to the device that started the playlist.
		assertTrue(new File(Environment.getExternalStorageDirectory(), "eKameno/Music/empty").mkdirs());
		String play = runPlugin(c, "MUSICPLAYERPLUGIN", "PLAYLIST", "empty");
		// Skips to the PLAYLIST command's SHOWTEXT answer; its status comes later under the same
		// actionid.
		answer(c, play, "SHOWTEXT");
		runPlugin(c, "MUSICPLAYERPLUGIN", "NEXTTRACK", "");
		// The refreshed status arrives under the PLAYLIST actionid, not NEXTTRACK's, because it
		// goes to the device that started the playlist.
		JsonObject refreshed = returned(answer(c, play, "INTERNALINFO"));
		assertEquals("MUSICPLAYERPLUGIN", refreshed.get("pluginID").getAsString());
		assertEquals(SystemTools.getDID(app), refreshed.get("nodeID").getAsString());
		assertEquals(1 | 128, refreshed.get("status").getAsInt() & (1 | 128)); // ready, track changed
	}

	@Test
	public void resetNodeRebootsAndDeleteNodeUnregistersAndLeavesTheAccount() throws Exception {
		DevicePeer c = client();
		startNode();
		// The device id is kept so the account checks below can use it after the reboot.
		final String did = SystemTools.getDID(app);
		send(c, "RESETNODE", "");
		// Waits for the process kill, because the reboot only records the kill in ShadowProcess.
		AppTestSupport.waitFor("reboot", 10, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowProcess.wasKilled(android.os.Process.myPid());
			}
		});
		assertRebooted();

		assertTrue(server.getAccountDevices(EMAIL).contains(did));
		// DELETENODE names the node's own id. The wait below needs the app unregistered and
		// NodeMain stopped by itself, and the server's account must lose the id.
		send(c, "DELETENODE", did);
		AppTestSupport.waitFor("unregistered", 10, new Callable<Boolean>() {
			public Boolean call() {
				return !SystemTools.isRegistered(app) && shadowOf(node.get()).isStoppedBySelf();
			}
		});
		assertFalse(server.getAccountDevices(EMAIL).contains(did));
	}

	/** A push as GCM hands it over: GcmBroadcastReceiver, then the GcmIntentService it starts. */
	private void push(String messageType) throws Exception {
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("message_type", messageType));
		// The broadcast is delivered on the main looper, so the looper is idled before the started
		// service is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent push = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), push.getComponent().getClassName());
		// GcmIntentService is run by hand, because its start is only recorded.
		final Service gcm = Robolectric.buildService(GcmIntentService.class, push).create().startCommand(0, 1).get();
		AppTestSupport.waitFor("push handled", 10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(gcm).isStoppedBySelf();
			}
		});
	}

	@Test
	public void pushToNodeSendsTickThatTheServerAnswers() throws Exception {
		startNode();
		push("deleted_messages");
		// A deleted_messages push leaves no service start behind.
		assertNull(shadowOf(app).getNextStartedService());

		push("gcm");
		// The engine's history: the TICK it sent, then the server's answer under the same actionid.
		AppTestSupport.waitFor("TICK answered", 10, new Callable<Boolean>() {
			public Boolean call() {
				pump();
				MessageHistory history = MainApp.getInstance().getEngine().getMessageHistory();
				synchronized (history) {
					// Finds the first TICK in the history and looks for its answer by that
					// actionid, in any frame type.
					for (eKamenoHistoryMessage m : ReflectionHelpers.<List<eKamenoHistoryMessage>>getField(history, "messages"))
						if (m.getAction().type.equals("TICK"))
							return received(m.getAction().actionid, null);
				}
				return false;
			}
		});
	}

	@Test
	public void tutorialNodePathPreparesMusicFolderRegistersAndOpensNodeScreen() throws Exception {
		// A Google account on the device for the sign-in button to use.
		AppTestSupport.addAccount("com.google", "home@gmail.com");
		// Not registered, so the splash opens IntroActivity.
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(IntroActivity.class, nextActivity());
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		intro.findViewById(R.id.node_button).performClick();
		assertEquals(DownloadMusicPackageActivity.class, nextActivity());

		File music = new File(Environment.getExternalStorageDirectory(), "eKameno/Music/");
		Activity download = Robolectric.buildActivity(DownloadMusicPackageActivity.class).setup().get();
		// Creating the download activity made the default music folder.
		assertTrue(music.isDirectory());
		assertEquals(app.getString(R.string.music_package_ready, music.getAbsolutePath()),
				((TextView) download.findViewById(R.id.music_package_text)).getText().toString());
		download.findViewById(R.id.music_package_continue).performClick();
		assertEquals(RegisterActivity.class, nextActivity());

		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.devicename)).setText("hall tablet");
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		// The registration result comes from the server. So the main looper is idled in 100 ms
		// steps until an activity start is recorded, or 10 seconds pass.
		long end = System.currentTimeMillis() + 10000;
		Intent opened = null;
		while (opened == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			opened = shadowOf(app).getNextStartedActivity();
			Thread.sleep(20);
		}
		// If nothing opened in time, opened is null and this line throws.
		assertEquals(MainNodeActivity.class.getName(), opened.getComponent().getClassName());
		assertTrue(server.getAccountDevices("home@gmail.com").contains(SystemTools.getDID(app)));
		assertEquals("NODE", SystemTools.getRol(app));
		// Started with the recorded intent, and pluginsBound then runs the NodeMain start it
		// records.
		Robolectric.buildActivity(MainNodeActivity.class, opened).setup();
		pluginsBound();

		// A music folder that can't be made (its parent is a file) is told on the screen.
		File file = new File(app.getFilesDir(), "file");
		assertTrue(file.createNewFile());
		String path = new File(file, "Music").getAbsolutePath();
		// Stores the music folder path in the plugin config preferences, which the new download
		// activity uses for its folder and message.
		app.getSharedPreferences("EKAMENOPLUGINCONFIG", 0).edit().putString("MUSICFOLDER", path).commit();
		download = Robolectric.buildActivity(DownloadMusicPackageActivity.class).setup().get();
		assertEquals(app.getString(R.string.music_package_failed, path),
				((TextView) download.findViewById(R.id.music_package_text)).getText().toString());
	}
}
