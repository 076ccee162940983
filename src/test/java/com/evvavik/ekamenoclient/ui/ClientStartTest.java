/*
 * Robolectric tests that drive the client's start-up screens against a CloudServer that is started
 * before each test and stopped after it. Robolectric does not launch the intents an activity
 * starts, so each test builds activities by hand and then reads the application's queue of
 * recorded starts to see where a screen routed. The started and nextStarted helpers remove intents
 * from that queue in launch order. Registration tests set up a RegisterActivity through
 * registerScreen, tap a sign-in button, and then check the stored registration, the server's
 * device list and the splash-to-main hand-off in registeredAndLoggedIn. Shared preferences and
 * SystemTools carry the role, the first-run flag and the device id from one step to the next.
 */
package com.evvavik.ekamenoclient.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.node.packagedownload.DownloadMusicPackageActivity;
import com.evvavik.ekamenoclient.ui.client.MainClientActivity;
import com.evvavik.ekamenoclient.ui.tutorial.IntroActivity;
import com.facebook.Session;
import com.nispok.snackbar.Snackbar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * Client start: splash routing, role choice, registration with Google and Facebook sign-in,
 * sign-out, and login from the splash, against the cloud-server stand-in on loopback.
 */
@RunWith(RobolectricTestRunner.class)
public class ClientStartTest {

	/**
	 * A new server is started in setUp and stopped in tearDown, so each test begins with its own
	 * accounts and devices.
	 */
	private CloudServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		server = AppTestSupport.startServer();
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** Runs the main looper with its clock moving (animations end) until that activity is started. */
	private void started(Class<?> cls) throws Exception {
		// Polls for up to ten seconds of wall time. Each round advances the paused main looper's
		// clock by 100 ms so that delayed posts and animations run, then drains every recorded
		// start and returns at the first intent for cls.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent i;
			// Intents for other activities that are drained in the same round are dropped, so a
			// later nextStarted cannot return them.
			while ((i = shadowOf(app).getNextStartedActivity()) != null)
				if (i.getComponent().getClassName().equals(cls.getName()))
					return;
			// A short real sleep lets the background threads that carry server replies make
			// progress before the next round.
			Thread.sleep(20);
		}
		throw new AssertionError("Not started: " + cls.getSimpleName());
	}

	private Class<?> nextStarted() throws ClassNotFoundException {
		// Takes only the oldest recorded start. If nothing is queued, getNextStartedActivity
		// returns null and this throws NullPointerException, so call it only right after an action
		// that starts an activity at once.
		return Class.forName(shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	/** The text of the last snackbar shown in that view tree, null if none. */
	private static String snackbar(View v) {
		// Depth-first walk in which a later child's result replaces an earlier one. With two
		// snackbars, the one in the last branch wins. A view that is neither a Snackbar nor a
		// ViewGroup yields null.
		String text = v instanceof Snackbar ? String.valueOf(((Snackbar) v).getText()) : null;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			String t = snackbar(((ViewGroup) v).getChildAt(i));
			text = t != null ? t : text;
		}
		return text;
	}

	private void firstRunDone() {
		// commit writes synchronously, so the next SplashActivity built already sees firstrun as
		// false and skips the tutorial.
		app.getSharedPreferences("com.evvavik.ekamenoclient", 0).edit().putBoolean("firstrun", false).commit();
	}

	private void waitFor(String what, Callable<Boolean> c) throws Exception {
		AppTestSupport.waitFor(what, 10, c);
	}

	@Test
	public void splashRoutesFreshInstallToTutorialThenToRoleScreen() throws Exception {
		// setup runs create, start and resume. With firstrun unset, the splash starts
		// IntroActivity and finishes itself.
		Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertEquals(IntroActivity.class, nextStarted());
		assertTrue(splash.isFinishing());

		// Once the flag is cleared, a second splash routes to the role screen instead.
		firstRunDone();
		Robolectric.buildActivity(SplashActivity.class).setup();
		assertEquals(ActivityRol.class, nextStarted());
	}

	@Test
	public void roleChoiceStoresRoleAndGoesToRegister() throws Exception {
		IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(2);
		// Idling lets the pager settle on page 2 before the role button on that page is clicked.
		shadowOf(Looper.getMainLooper()).idle();
		intro.findViewById(R.id.client_button).performClick();
		// The client role is stored as the string PLL, and the same tap clears the first-run flag.
		assertEquals("PLL", SystemTools.getRol(app));
		assertFalse(app.getSharedPreferences("com.evvavik.ekamenoclient", 0).getBoolean("firstrun", true));
		assertEquals(RegisterActivity.class, nextStarted());
		assertTrue(intro.isFinishing());

		// Node on the tutorial: the music package step first, then registration.
		intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
		((ViewPager) intro.findViewById(R.id.intro_pager)).setCurrentItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		intro.findViewById(R.id.node_button).performClick();
		assertEquals("NODE", SystemTools.getRol(app));
		// From the tutorial, the node role routes through DownloadMusicPackageActivity before
		// registration.
		assertEquals(DownloadMusicPackageActivity.class, nextStarted());
		// The package screen is built directly rather than from the recorded intent, and its
		// continue button leads to RegisterActivity.
		Robolectric.buildActivity(DownloadMusicPackageActivity.class).setup().get()
				.findViewById(R.id.music_package_continue).performClick();
		assertEquals(RegisterActivity.class, nextStarted());

		// The role screen after the first run: both buttons go straight to registration.
		ActivityRol rol = Robolectric.buildActivity(ActivityRol.class).setup().get();
		rol.findViewById(R.id.client_button).performClick();
		assertEquals("PLL", SystemTools.getRol(app));
		assertEquals(RegisterActivity.class, nextStarted());
		rol = Robolectric.buildActivity(ActivityRol.class).setup().get();
		rol.findViewById(R.id.node_button).performClick();
		assertEquals("NODE", SystemTools.getRol(app));
		assertEquals(RegisterActivity.class, nextStarted());
	}

	/** A client's register screen, with the device name typed in. */
	private RegisterActivity registerScreen(String deviceName) {
		// The role and the first-run flag are set before the activity is built, so the register
		// screen starts as a client after the first run.
		SystemTools.setRol(app, SystemTools.roles.PLL);
		firstRunDone();
		RegisterActivity reg = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		((EditText) reg.findViewById(R.id.devicename)).setText(deviceName);
		return reg;
	}

	/** Registration stored and known to the server; then the splash opens and logs in. */
	private void registeredAndLoggedIn(final String email) throws Exception {
		// isRegistered becomes true only after the sign-in round trip finishes off the main
		// thread. waitFor polls it for up to ten seconds.
		waitFor("registration", new Callable<Boolean>() {
			public Boolean call() {
				return SystemTools.isRegistered(app);
			}
		});
		// The server must list this device's DID under the account, not just the phone storing the
		// email locally.
		assertTrue(server.getAccountDevices(email).contains(SystemTools.getDID(app)));
		assertEquals(email, SystemTools.getEmail(app));
		// Registration itself starts the splash, and that intent is consumed here. A splash is
		// then built by hand, and it must log in and open MainClientActivity.
		started(SplashActivity.class);
		Robolectric.buildActivity(SplashActivity.class).setup();
		started(MainClientActivity.class);
	}

	@Test
	public void registerWithGoogleRefusesEmptyNameThenRegistersAndLogsIn() throws Exception {
		AppTestSupport.addAccount("com.google", "ana@gmail.com");
		RegisterActivity reg = registerScreen("");
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		// One second of looper time lets the click's validation run. An empty device name sets the
		// required-field error, and the server receives no device.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		EditText name = (EditText) reg.findViewById(R.id.devicename);
		assertEquals(reg.getString(R.string.error_field_required), String.valueOf(name.getError()));
		assertTrue(server.getAccountDevices("ana@gmail.com").isEmpty());

		// With a name typed, the same button goes through to registration.
		name.setText("Kitchen phone");
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		registeredAndLoggedIn("ana@gmail.com");
		assertEquals("Kitchen phone", SystemTools.getDeviceName(app));
	}

	@Test
	public void googleTapAgainAfterRefusalSendsAgain() throws Exception {
		// The account already has another password (411); a second tap, once connected, sends again.
		AppTestSupport.nodePeer(server, "ana@gmail.com", "pw", "Hall");
		AppTestSupport.addAccount("com.google", "ana@gmail.com");
		RegisterActivity reg = registerScreen("Phone");
		final EditText name = (EditText) reg.findViewById(R.id.devicename);
		final String refused = reg.getString(R.string.error_incorrect_user_or_password);
		// Each poll idles the main looper first, so an error posted from the server's reply has
		// reached the field before it is read.
		Callable<Boolean> isRefused = new Callable<Boolean>() {
			public Boolean call() {
				shadowOf(Looper.getMainLooper()).idle();
				return refused.equals(String.valueOf(name.getError()));
			}
		};
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		waitFor("refusal", isRefused);
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		// The second tap clears the old error at once, before any reply. The second refusal that
		// follows therefore comes from a new request.
		assertNull(name.getError());
		waitFor("second refusal", isRefused);
	}

	@Test
	public void registerWithFacebookRegistersAndLogsIn() throws Exception {
		AppTestSupport.addAccount("com.facebook.auth.login", "bob@example.com");
		RegisterActivity reg = registerScreen("Living room tablet");
		reg.findViewById(R.id.facebook_sign_in_button).performClick();
		registeredAndLoggedIn("bob@example.com");
	}

	@Test
	public void signOutEndsGoogleAndFacebookSessions() throws Exception {
		AppTestSupport.addAccount("com.google", "ana@gmail.com");
		AppTestSupport.addAccount("com.facebook.auth.login", "ana@fb.com");
		RegisterActivity reg = registerScreen("Phone");
		reg.findViewById(R.id.gplus_sign_in_button).performClick();
		// Waiting for the splash confirms that Google sign-in completed before sign-out is tapped.
		started(SplashActivity.class);
		reg.findViewById(R.id.sign_out_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The snackbar is searched for across the whole window's view tree.
		assertEquals(reg.getString(R.string.logoutgplus), snackbar(reg.getWindow().getDecorView()));

		// A second register screen reuses the same application state, this time for Facebook.
		reg = registerScreen("Phone");
		reg.findViewById(R.id.facebook_sign_in_button).performClick();
		started(SplashActivity.class);
		// The Facebook session must be open after sign-in, so the later check shows that sign-out
		// closed it.
		assertTrue(Session.getActiveSession().isOpened());
		reg.findViewById(R.id.sign_out_button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(Session.getActiveSession().isOpened());
		assertEquals(reg.getString(R.string.logoutfacebook), snackbar(reg.getWindow().getDecorView()));
	}

	@Test
	public void splashLoginLoadsNodesOrSendsUnknownDeviceToRegister() throws Exception {
		DevicePeer n1 = AppTestSupport.nodePeer(server, "eva@gmail.com", "pw", "Living room");
		DevicePeer n2 = AppTestSupport.nodePeer(server, "eva@gmail.com", "pw", "Garage");
		// Stores a client registration for the same account, so the splash goes straight to login
		// without the register screen.
		AppTestSupport.registerApp("eva@gmail.com", "pw", "Phone", SystemTools.roles.PLL);

		Robolectric.buildActivity(SplashActivity.class).setup();
		started(MainClientActivity.class);
		List<String> ids = new ArrayList<String>();
		// The node list the splash's login loaded into the dispatcher.
		for (eKamenoNode n : MainApp.getInstance().getLogicDispatcher().getNodes().nodes)
			ids.add(n.id);
		// Exactly the two nodes of the account, in any order.
		assertEquals(2, ids.size());
		assertTrue(ids.containsAll(Arrays.asList(n1.uid, n2.uid)));

		// Registered flag set, but the server doesn't know the DID: 411 → register screen (well
		// before the command timeout, so not through error 1900).
		SystemTools.setDID(app, "unknown-device");
		// A 60-second timeout keeps the 1900 timeout path out of reach within started's ten-second
		// wait.
		SystemConfig.setCommandTimeout(60000);
		MainApp.getInstance().stopEngine();
		Robolectric.buildActivity(SplashActivity.class).setup();
		started(RegisterActivity.class);
	}
}
