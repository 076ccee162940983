/*
 * Drives the app under Robolectric against an in-process relay server, with a DevicePeer `node`
 * acting as the node on the same account as the registered app. Every test goes through `login`,
 * which launches SplashActivity, follows it to MainClientActivity and answers that screen's
 * GETNODEDEFAULTS request with a NODEINFO return. The tests then feed the app node returns, GCM
 * pushes (some carrying a ciphered picture fetched from a local HTTP server), drawer clicks and a
 * session-timeout error. Each test checks notifications, started intents, alarms, saved files and
 * what the app sends back to the node. `setUp` creates the server, node and registration anew for
 * each test, and `tearDown` stops the server.
 */
package com.evvavik.ekamenoclient.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.android.vending.billing.InAppBillingServiceStandIn;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.eKTools;
import com.evvavik.ekamenoclient.logic.push.GcmIntentService;
import com.evvavik.ekamenoclient.logic.push.GcmWorker;
import com.evvavik.ekamenoclient.ui.ActivityRol;
import com.evvavik.ekamenoclient.ui.SplashActivity;
import com.evvavik.ekamenoclient.ui.client.gallery.ImageViewer;
import com.evvavik.ekamenoclient.ui.client.plugins.SecurityDetailPluginDialog;
import com.evvavik.ekamenoclient.AppTestSupport;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.JsonObject;
import com.mikepenz.aboutlibraries.ui.LibsActivity;
import com.mikepenz.materialdrawer.Drawer;
import com.mikepenz.materialdrawer.model.interfaces.IDrawerItem;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * Client notifications, push, drawer, gallery and exit, from SplashActivity on a registered client,
 * the node played by a DevicePeer through the cloud-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientNotificationsTest {

	private CloudServer server;
	private Application app;
	/**
	 * The node's side of the link: tests read what the app sent it with `next` and answer with
	 * `send`.
	 */
	private DevicePeer node;
	private NotificationManager nm;

	/** The app with the store's billing stand-in installed before it starts (host's part). */
	public static class StoreApp extends MainApp {
		@Override
		public void onCreate() {
			ResolveInfo info = new ResolveInfo();
			info.serviceInfo = new ServiceInfo();
			info.serviceInfo.packageName = InAppBillingServiceStandIn.STORE_PACKAGE;
			info.serviceInfo.name = InAppBillingServiceStandIn.class.getName();
			// Makes the implicit billing bind intent resolve to the billing service class, so a
			// package-manager query for that action finds the store.
			shadowOf(getPackageManager()).addResolveInfoForIntent(new Intent(InAppBillingServiceStandIn.BIND_ACTION), info);
			Intent bind = new Intent(InAppBillingServiceStandIn.BIND_ACTION).setPackage(InAppBillingServiceStandIn.STORE_PACKAGE);
			// Makes `bindService` with the store-package intent connect to the binder of a service
			// instance that Robolectric has already created.
			shadowOf(this).setComponentNameAndServiceForBindServiceForIntent(bind,
					new ComponentName(info.serviceInfo.packageName, info.serviceInfo.name),
					Robolectric.setupService(InAppBillingServiceStandIn.class).onBind(bind));
			super.onCreate();
		}
	}

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		node = AppTestSupport.nodePeer(server, "home@example.org", "pw", "garage");
		AppTestSupport.registerApp("home@example.org", "pw", "phone", SystemTools.roles.PLL);
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/**
	 * Polls the app's started-activity queue until an intent for `cls` appears. Each poll pops one
	 * intent, so intents for other classes started before it are consumed and lost. The
	 * one-element array lets the anonymous Callable hand the match back.
	 */
	private Intent nextStarted(final Class<?> cls) throws Exception {
		final Intent[] next = new Intent[1];
		AppTestSupport.waitFor(cls.getSimpleName(), 10, new Callable<Boolean>() {
			public Boolean call() {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName()))
					next[0] = i;
				return next[0] != null;
			}
		});
		return next[0];
	}

	/** Splash (with the given intent) → login → main screen; the node answers GETNODEDEFAULTS. */
	private ActivityController<MainClientActivity> login(Intent splash) throws Exception {
		// A null intent gives the splash its default launch; tests that pass an intent replay a
		// notification action through the splash.
		Robolectric.buildActivity(SplashActivity.class, splash).setup();
		ActivityController<MainClientActivity> main = Robolectric.buildActivity(MainClientActivity.class, nextStarted(MainClientActivity.class)).setup();
		// The main screen asks the node for its defaults once it is set up. The reply reuses that
		// request's actionid so the app can match it.
		JsonObject ask = nextOfType("GETNODEDEFAULTS");
		nodeInfo(ask.get("actionid").getAsString());
		return main;
	}

	private void nodeInfo(String actionid) throws Exception {
		// One security-alarm plugin, idle (status 0), whose defaults list six commands in the
		// order ON, C1, C2, STOP, SIREN, PICTURE.
		String info = "{\"id\":\"" + node.uid + "\",\"name\":\"garage\",\"plugins\":[{\"name\":\"Alarm\",\"code\":\"SECURITYALARMPLUGIN\","
				+ "\"status\":{\"status\":0,\"name\":\"idle\"},\"defaults\":[{\"command\":\"ON\"},{\"command\":\"C1\"},{\"command\":\"C2\"},"
				+ "{\"command\":\"STOP\"},{\"command\":\"SIREN\"},{\"command\":\"PICTURE\"}]}]}";
		// The RETURN is addressed to the app's device id and typed NODEINFO, with the JSON text as
		// its data.
		node.send(DevicePeer.action("RETURN", SystemTools.getDID(app), actionid, "NODEINFO", info));
	}

	private JsonObject nextOfType(String type) throws Exception {
		JsonObject a;
		// The empty loop body discards node actions of other types. The loop ends on a match or
		// when `next(10)` returns null, and a null then fails the assertion below.
		while ((a = node.next(10)) != null && !a.get("type").getAsString().equals(type))
			;
		assertNotNull("node got no " + type, a);
		return a;
	}

	/**
	 * A 4×4 ARGB bitmap compressed to PNG and Base64 encoded with NO_WRAP (no line breaks), used
	 * as the data of IMAGE returns.
	 */
	private static String png() {
		Bitmap b = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		b.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	private void image(String id, String criticity) throws Exception {
		JsonObject img = DevicePeer.action("RETURN", SystemTools.getDID(app), id, "IMAGE", png());
		// Criticity is set on the action itself, not inside actiondata.
		img.addProperty("criticity", criticity);
		node.send(img);
	}

	/**
	 * `checkFolders` must succeed and the folder must be writable. Only plain files are removed,
	 * because `File.delete` fails on a non-empty directory. The remaining listing is returned so a
	 * caller can assert that it is empty.
	 */
	private static File[] cleanFolder() {
		assertTrue(eKTools.checkFolders(RuntimeEnvironment.getApplication()));
		File dir = new File(eKTools.fileBasePath);
		assertTrue(dir.canWrite());
		for (File f : dir.listFiles())
			f.delete();
		return dir.listFiles();
	}

	/** The picture files an ImageViewer pages through, in page order. */
	private static String[] pages(ImageViewer viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		String[] paths = new String[pager.getAdapter().getCount()];
		for (int i = 0; i < paths.length; i++) {
			// `instantiateItem` builds each page as the adapter would. The shadow bitmap's
			// `getCreatedFromPath` gives the file each page was decoded from.
			ImageView page = (ImageView) pager.getAdapter().instantiateItem(pager, i);
			paths[i] = shadowOf(((BitmapDrawable) page.getDrawable()).getBitmap()).getCreatedFromPath();
		}
		return paths;
	}

	/** A push as GCM hands it over: GcmBroadcastReceiver, then the service it starts. */
	private ServiceController<GcmIntentService> push(String... extras) throws Exception {
		// The same action and package category that GCM broadcasts to the app. `extras` holds
		// key/value pairs, so an odd count throws ArrayIndexOutOfBoundsException on the last key.
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(push);
		// Runs the broadcast receiver, which starts the service that is checked on the next line.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not start services on its own, so the service is created and given one
		// start (flags 0, startId 1) by hand.
		final ServiceController<GcmIntentService> service = Robolectric.buildService(GcmIntentService.class, started).create().startCommand(0, 1);
		// The service counts as done with the push once it has called stopSelf.
		AppTestSupport.waitFor("push handled", 10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(service.get()).isStoppedBySelf();
			}
		});
		return service;
	}

	@Test
	public void imageReturnNotifiesWithSavedPictureThatGalleryShowsFirst() throws Exception {
		// Starting from an empty folder lets the file counts below see only this test's pictures.
		assertEquals(0, cleanFolder().length);
		login(null);
		image("ultralow-1", "ULTRALOW");
		image("first-1", "HIGH");
		image("second-1", "MEDIUM");
		// Three images are sent but only two notifications are expected: the ULTRALOW one gives
		// none.
		AppTestSupport.waitFor("two notifications", 10, new Callable<Boolean>() {
			public Boolean call() {
				return shadowOf(nm).size() == 2;
			}
		});
		// Notifications are looked up by the hash code of the image's actionid.
		Notification first = shadowOf(nm).getNotification("first-1".hashCode());
		Intent open = shadowOf(first.contentIntent).getSavedIntent();
		assertEquals(ImageViewer.class.getName(), open.getComponent().getClassName());
		File picture = new File(open.getStringExtra("picture"));
		assertTrue(picture.getName().startsWith("first-1"));
		File second = new File(shadowOf(shadowOf(nm).getNotification("second-1".hashCode()).contentIntent).getSavedIntent().getStringExtra("picture"));
		// Two files only: the ULTRALOW picture is not saved either.
		assertEquals(2, new File(eKTools.fileBasePath).list().length);
		// Sets ages so that the gallery order is known: picture 20 s old, second 10 s old, and
		// newest.jpg (copied just now) the youngest.
		picture.setLastModified(System.currentTimeMillis() - 20000);
		second.setLastModified(System.currentTimeMillis() - 10000);
		File newest = new File(eKTools.fileBasePath, "newest.jpg");
		java.nio.file.Files.copy(second.toPath(), newest.toPath());

		ImageViewer fromNotification = Robolectric.buildActivity(ImageViewer.class, open).setup().get();
		String[] shown = pages(fromNotification);
		// The picture named in the intent comes first. The rest follow newest first: newest.jpg
		// (now), then second (−10 s). Without the intent, picture would come last as the oldest.
		assertEquals(picture.getAbsolutePath(), shown[0]);
		assertEquals(newest.getAbsolutePath(), shown[1]);
		assertEquals(second.getAbsolutePath(), shown[2]);
		assertEquals(3, shown.length);
	}

	@Test
	public void pushTokenSentOnceAndPushesNotifyByCriticity() throws Exception {
		ActivityController<MainClientActivity> main = login(null);
		SystemTools.setDebugLevel(0);
		AppTestSupport.waitFor("PUSHID stored", 10, new Callable<Boolean>() {
			public Boolean call() {
				return SystemTools.isPushID(app);
			}
		});
		String token = GoogleCloudMessaging.getInstance(app).register("YOUR_GCM_SENDER_ID");
		// The token that GCM registration returns must be the one stored under PROPERTY_REG_ID in
		// SplashActivity's preferences.
		assertEquals(token, app.getSharedPreferences(SplashActivity.class.getSimpleName(), 0).getString(GcmWorker.PROPERTY_REG_ID, null));
		main.pause().resume();
		// Gathers every "ENQUEUE FOR SEND" log line since the test began. A TICK must appear and
		// PUSHID must not, including after the pause/resume above.
		String sent = "";
		for (ShadowLog.LogItem item : ShadowLog.getLogs())
			if (item.msg.startsWith("ENQUEUE FOR SEND"))
				sent += item.msg;
		assertTrue(sent.contains("TICK") && !sent.contains("PUSHID"));

		// A push without criticity shows nothing and leaves the latest wake lock released.
		push("desc", "no criticity: LOW");
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		assertEquals(0, shadowOf(nm).size());
		push("desc", "door open", "criticity", "HIGH");
		assertEquals(1, shadowOf(nm).size());
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals("door open", n.extras.getString(Notification.EXTRA_TEXT));
		assertEquals(app.getString(R.string.gcmhighsubtitle), n.extras.getString(Notification.EXTRA_SUB_TEXT));
		assertEquals(SplashActivity.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		// No alarm exists before the MAXIMUMRESET push; afterwards one is set that opens
		// SplashActivity.
		assertNull(shadowOf(alarms).getNextScheduledAlarm());
		push("desc", "MAXIMUMRESET");
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void criticalPushShowsCipheredPictureAndItsActionRunsPluginCommand() throws Exception {
		cleanFolder();
		login(null);
		Security aes = new Security();
		String key = Security.toBase64(new byte[16]);
		aes.AESLoadKey(key);
		JsonObject action = DevicePeer.action("RETURN", SystemTools.getDID(app), "alarm-1", "IMAGE", png());
		// devicefrom ties the picture to the node, so the plugin the notification acts on is that
		// node's.
		action.addProperty("devicefrom", node.uid);
		final byte[] body = aes.AESencrypt(action.toString()).getBytes("UTF-8");
		// Port 0 binds the HTTP server to a free loopback port. It serves the ciphered action as
		// the body at /p.
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/p", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, body.length);
				OutputStream out = ex.getResponseBody();
				out.write(body);
				out.close();
			}
		});
		http.start();
		try {
			// The push carries the same key under "hash" and the server's URL under "image_url".
			// The assertions below expect the deciphered picture in the notification. The finally
			// block stops the HTTP server even if handling the push fails.
			push("desc", "intruder", "criticity", "CRITICAL", "hash", key, "image_url", "http://127.0.0.1:" + http.getAddress().getPort() + "/p");
		} finally {
			http.stop(0);
		}
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(app.getString(R.string.gcmcriticalsubtitle), n.extras.getString(Notification.EXTRA_SUB_TEXT));
		assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
		// Exactly one file: the downloaded picture was saved once.
		assertEquals(1, new File(eKTools.fileBasePath).list().length);
		assertEquals(ImageViewer.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		// "Stop" (DATA3 = 3) from the notification's actions: splash, main screen, plugin dialog, command 3
		NotificationCompat.Action stop = new NotificationCompat.WearableExtender(n).getActions().get(2);
		assertEquals(app.getString(R.string.notif_stop), stop.getTitle());
		Intent open = shadowOf(stop.getActionIntent()).getSavedIntent();
		assertEquals("PLUGIN", open.getStringExtra("COMMAND"));
		// The action intent is fed back through the splash. Its COMMAND=PLUGIN makes the main
		// screen open the security plugin dialog for the node, whose setup sends the PLUGIN
		// command.
		ActivityController<MainClientActivity> main = login(open);
		Intent dialog = nextStarted(SecurityDetailPluginDialog.class);
		assertEquals(node.uid, dialog.getStringExtra("nodeID"));
		ActivityController<SecurityDetailPluginDialog> detail = Robolectric.buildActivity(SecurityDetailPluginDialog.class, dialog).setup();
		JsonObject run = nextOfType("PLUGIN");
		assertTrue(run.getAsJsonObject("actiondata").get("returndata").getAsString().contains("\"STOP\""));
		// Running the action clears the notification.
		assertEquals(0, shadowOf(nm).size());

		// It runs once: resuming the dialog sends nothing again, and a later refresh of the node
		// opens no dialog again.
		detail.pause().resume();
		main.pause().resume();
		nodeInfo("refresh-2");
		JsonObject a;
		// Drains everything the node receives, waiting up to 3 per poll; any PLUGIN action would
		// mean the command ran twice.
		while ((a = node.next(3)) != null)
			assertNotEquals("PLUGIN", a.get("type").getAsString());
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	private static Object field(Object o, String name) throws Exception {
		// Looks only at fields declared on the object's runtime class, not its superclasses; any
		// other name throws NoSuchFieldException.
		Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}

	/**
	 * Clicks the drawer list row whose IDrawerItem has the given identifier. A row view is built
	 * first because `performItemClick` needs one. No match fails the test.
	 */
	private static void clickItem(ListView list, int identifier) {
		for (int p = 0; p < list.getAdapter().getCount(); p++) {
			Object item = list.getAdapter().getItem(p);
			if (item instanceof IDrawerItem && ((IDrawerItem) item).getIdentifier() == identifier) {
				list.performItemClick(list.getAdapter().getView(p, null, list), p, list.getAdapter().getItemId(p));
				return;
			}
		}
		throw new AssertionError("no drawer item " + identifier);
	}

	private static void clickFooter(ViewGroup footer, int identifier) {
		for (int c = 0; c < footer.getChildCount(); c++) {
			View v = footer.getChildAt(c);
			// Sticky-footer views carry their drawer item as their tag, which is how the
			// identifier is found.
			if (v.getTag() instanceof IDrawerItem && ((IDrawerItem) v.getTag()).getIdentifier() == identifier) {
				v.performClick();
				return;
			}
		}
		throw new AssertionError("no footer item " + identifier);
	}

	@Test
	@Config(application = StoreApp.class)
	public void drawerOpensGalleryPremiumFeedbackLibrariesAndLogsOut() throws Exception {
		// Not premium, so the premium item (identifier 2) leads to a purchase intent.
		SystemConfig.setPremium(false);
		MainClientActivity main = login(null).get();
		// The drawer is reached through private fields: drawerFiller on the activity, then drawer
		// inside it.
		Drawer drawer = (Drawer) field(field(main, "drawerFiller"), "drawer");
		ListView list = drawer.getListView();
		clickItem(list, 1);
		assertEquals(ImageViewer.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		clickItem(list, 2);
		assertEquals("com.android.vending.billing.PURCHASE", shadowOf(app).getNextStartedActivity().getAction());
		// Starting the purchase flow alone does not make the app premium.
		assertFalse(SystemTools.isPremium());
		clickFooter((ViewGroup) drawer.getStickyFooter(), 4);
		Intent mail = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto", mail.getData().getScheme());
		clickFooter((ViewGroup) drawer.getStickyFooter(), 3);
		Intent libs = shadowOf(app).getNextStartedActivity();
		assertEquals(LibsActivity.class.getName(), libs.getComponent().getClassName());
		// Setting up LibsActivity checks that the libraries screen can be built from the started
		// intent.
		Robolectric.buildActivity(LibsActivity.class, libs).setup();

		((View) main.findViewById(R.id.account_header_drawer).getParent()).performClick();
		clickItem(list, 0);
		// Advancing the main looper by one second runs delayed work after the logout click. After
		// that, role selection has started, the registration is gone and the main screen is
		// finishing.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
		assertEquals(ActivityRol.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		assertFalse(SystemTools.isRegistered(app));
		assertTrue(main.isFinishing());
	}

	@Test
	public void backStopsEngineAndCriticalDialogOkReboots() throws Exception {
		ActivityController<MainClientActivity> main = login(null);
		JsonObject expired = DevicePeer.action("RETURN", SystemTools.getDID(app), "late-1", "SHOWTEXT", "gone");
		// Code 411 in a SHOWTEXT return is expected to raise the session-timeout dialog.
		expired.getAsJsonObject("actiondata").addProperty("code", 411);
		node.send(expired);
		AppTestSupport.waitFor("critical dialog", 10, new Callable<Boolean>() {
			public Boolean call() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog critical = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.sessiontimeout), shadowOf(critical).getMessage().toString());
		// Pressing OK schedules an alarm that reopens the splash, then starts MainClientActivity
		// with EXIT set and finishes the current one.
		critical.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
		assertEquals(SplashActivity.class.getName(), shadowOf(shadowOf(alarms).getNextScheduledAlarm().operation).getSavedIntent().getComponent().getClassName());
		Intent exit = nextStarted(MainClientActivity.class);
		assertTrue(exit.getBooleanExtra("EXIT", false));
		assertTrue(main.get().isFinishing());

		// EXIT makes the new main screen press back: the engine stops and the screen closes
		assertNotNull(MainApp.getInstance().getEngine());
		// Only `create()` is run, so the engine is gone and the screen finishing as soon as the
		// EXIT screen is created.
		MainClientActivity exiting = Robolectric.buildActivity(MainClientActivity.class, exit).create().get();
		assertNull(MainApp.getInstance().getEngine());
		assertTrue(exiting.isFinishing());
	}
}
