package com.evvavik.ekamenoclient;

import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.communication.AppComm.eKamenoActionsListener;
import com.evvavik.ekamenoclient.engine.eKamenoEngine;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.engine.tools.Security;
import com.evvavik.ekamenoclient.logic.eKTools;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.Callable;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * Test helpers: the cloud-server stand-in on loopback with SystemConfig pointed at it, waiting
 * while the main looper runs, device accounts, and the other device of the account.
 */
public class AppTestSupport {

	public static CloudServer startServer() throws Exception {
		CloudServer server = new CloudServer();
		server.start(0);
		SystemConfig.setCloudServer("127.0.0.1");
		SystemConfig.setCloudPort(server.getPort());
		SystemConfig.setRSApublicKey(server.getPublicKey());
		SystemConfig.setCommandTimeout(2000);
		// a new device id for each test's fresh install, so a login left over from an earlier test is not this device's
		SystemConfig.setUniqueID(null);
		return server;
	}

	/**
	 * Stops the server once the app's engine has nothing queued and no screen to report to, so no
	 * send or dropped connection of this test posts its error into the next test's start.
	 */
	public static void stopServer(CloudServer server) throws Exception {
		if (MainApp.getInstance() != null && MainApp.getInstance().getEngine() != null) {
			MainApp.getInstance().getEngine().getMessageHistory().clearCommQueue();
			MainApp.getInstance().getEngine().update(RuntimeEnvironment.getApplication(), new eKamenoActionsListener() {
				public void onActionReceived(eKamenoAction action) {
				}
			});
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds; fails after the given seconds. */
	public static void waitFor(String what, int seconds, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("Timed out waiting for " + what);
			Thread.sleep(50);
		}
	}

	/** An account on the device, for the sign-in stand-ins ("com.google" or "com.facebook.auth.login"). */
	public static void addAccount(String type, String name) {
		shadowOf(AccountManager.get(RuntimeEnvironment.getApplication())).addAccount(new Account(name, type));
	}

	/** A node of the account, registered and logged in through the stand-in. */
	public static DevicePeer nodePeer(CloudServer server, String email, String password, String name) throws Exception {
		DevicePeer node = new DevicePeer(server);
		node.registerAndLogin(email, Security.hashString(password), name, "NODE");
		return node;
	}

	/** Registers this device in the given role the way RegisterActivity does, without its screen. */
	public static void registerApp(String email, String password, String name, SystemTools.roles role) throws Exception {
		final Application app = RuntimeEnvironment.getApplication();
		SystemTools.setRol(app, role);
		eKamenoEngine engine = new eKamenoEngine(app, new eKamenoActionsListener() {
			public void onActionReceived(eKamenoAction action) {
			}
		});
		engine.register(name, eKTools.getRegisterDataAsString(app, email, password, name, "GOOGLE"));
		waitFor("registration", 10, new Callable<Boolean>() {
			public Boolean call() {
				return SystemTools.isRegistered(app);
			}
		});
		app.getSharedPreferences("com.evvavik.ekamenoclient", 0).edit().putBoolean("firstrun", false).commit();
	}
}
