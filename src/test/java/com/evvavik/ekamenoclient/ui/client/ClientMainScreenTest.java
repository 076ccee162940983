/*
 * Robolectric tests of MainClientActivity and the plugin screens it opens, with each node played
 * by a DevicePeer that reads the actions the client sends and replies with RETURN actions. The
 * start helper registers the client and lets the splash log in. It then installs a
 * BrownDispatcherClient subclass that records in received every action reaching the screens, and
 * builds the main screen from the splash's intent. Tests alternate between expect, which pulls
 * actions off a peer until one of the wanted type arrives, and reply, which answers that action by
 * its actionid. The waitFor helper pumps the main looper between polls so that replies reach the
 * views. Other helpers read the UI back: each pager page's card list, the tab indicator colour,
 * snackbars and alert dialogs.
 */
package com.evvavik.ekamenoclient.ui.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.TextView;

import com.evvavik.ekamenoclient.AppTestSupport;
import com.evvavik.ekamenoclient.MainApp;
import com.evvavik.ekamenoclient.R;
import com.evvavik.ekamenoclient.engine.SystemConfig;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNode;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoNodePlugin;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginCommand;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginOptions;
import com.evvavik.ekamenoclient.engine.model.data.eKamenoPluginStatus;
import com.evvavik.ekamenoclient.engine.model.eKamenoAction;
import com.evvavik.ekamenoclient.engine.system.SystemTools;
import com.evvavik.ekamenoclient.logic.client.BrownDispatcherClient;
import com.evvavik.ekamenoclient.model.InternalCommand;
import com.evvavik.ekamenoclient.ui.SplashActivity;
import com.evvavik.ekamenoclient.ui.client.fragments.nodestate.NodeFailedFragment;
import com.evvavik.ekamenoclient.ui.client.fragments.nodestate.NodeFragment;
import com.evvavik.ekamenoclient.ui.client.widgets.SlidingTabLayout;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import cloudserver.CloudServer;
import cloudserver.DevicePeer;

/**
 * The client's main screen, node actions and plugin dialogs, from the splash of a registered
 * client, with the nodes played by raw peers through the cloud-server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp") // room for every card
public class ClientMainScreenTest {

	/**
	 * The single account that every node peer and this client are registered under.
	 */
	private static final String EMAIL = "home@example.com", PWD = "secret";
	private CloudServer server;
	private Application app;
	/**
	 * This client's device id, set by start and used as the target of every reply a peer sends.
	 */
	private String did;
	/**
	 * A copy-on-write list, so adds from whichever thread runs the dispatcher do not clash with a
	 * test streaming over it.
	 */
	private final List<eKamenoAction> received = new CopyOnWriteArrayList<eKamenoAction>();

	@Before
	public void setUp() throws Exception {
		server = AppTestSupport.startServer();
		app = RuntimeEnvironment.getApplication();
		// Premium is off, which the security test relies on for the prompt that appears after ten
		// pictures.
		SystemConfig.setPremium(false);
		SystemConfig.setCommandTimeout(4000); // a cold Robolectric takes seconds to build the main screen
	}

	@After
	public void tearDown() throws Exception {
		AppTestSupport.stopServer(server);
	}

	/** Registers this client, starts the splash and builds the main screen it opens. */
	private MainClientActivity start() throws Exception {
		AppTestSupport.registerApp(EMAIL, PWD, "phone", SystemTools.roles.PLL);
		did = SystemTools.getDID(app);
		Robolectric.buildActivity(SplashActivity.class).setup();
		final Intent[] next = new Intent[1];
		// Waits for the splash's login to start the next activity and keeps its intent, so the
		// main screen is built with the same extras.
		AppTestSupport.waitFor("main screen", 10, () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
		assertEquals(MainClientActivity.class.getName(), next[0].getComponent().getClassName());
		// The dispatcher the splash set up, also noting what reaches the screens.
		BrownDispatcherClient bd = new BrownDispatcherClient() {
			@Override
			public InternalCommand getProcessAction(eKamenoAction action, Context ctx) {
				received.add(action);
				return super.getProcessAction(action, ctx);
			}
		};
		bd.setNodesInSystem(MainApp.getInstance().getLogicDispatcher().getNodes());
		MainApp.getInstance().setLogicDispatcher(bd);
		// The screen is built from the splash's recorded intent after the recording dispatcher is
		// in place, so the actions its fragments receive are captured.
		return Robolectric.buildActivity(MainClientActivity.class, next[0]).setup().get();
	}

	/** The next action of that type that reached the node. */
	private static JsonObject expect(DevicePeer node, String type) throws Exception {
		JsonObject a;
		// node.next(8) returns null when nothing arrives within its limit. Actions of other types
		// are read and thrown away, so a test must expect actions in the order they are sent or it
		// loses the skipped ones.
		while ((a = node.next(8)) != null)
			if (a.get("type").getAsString().equals(type))
				return a;
		throw new AssertionError("No " + type + " reached the node");
	}

	/** The plugin command a PLUGIN action carries (ReturnPluginData). */
	private static JsonObject expectPlugin(DevicePeer node, String command) throws Exception {
		JsonObject a = expect(node, "PLUGIN");
		// returndata carries the plugin command as a JSON string. It is parsed and attached under
		// plugin, so callers can read fields such as data1 (Jazz for the PLAYLIST pick).
		JsonObject data = JsonParser.parseString(a.getAsJsonObject("actiondata").get("returndata").getAsString()).getAsJsonObject();
		assertEquals(command, data.get("command").getAsString());
		a.add("plugin", data);
		return a;
	}

	private void reply(DevicePeer node, JsonObject asked, String returntype, String data) throws Exception {
		// A RETURN addressed to this client's did that echoes the asked action's actionid, so the
		// client can match it to its pending request.
		node.send(DevicePeer.action("RETURN", did, asked.get("actionid").getAsString(), returntype, data));
	}

	private void answerNodeInfo(DevicePeer node, String name, eKamenoNodePlugin... plugins) throws Exception {
		// Consumes the node's GETNODEDEFAULTS request first, then answers with the node serialized
		// through the app's own Gson under the peer's uid.
		String info = SystemTools.getGson().toJson(new eKamenoNode(node.uid, name, Arrays.asList(plugins)));
		reply(node, expect(node, "GETNODEDEFAULTS"), "NODEINFO", info);
	}

	private static eKamenoNodePlugin plugin(String code, int flag, eKamenoPluginCommand... commands) {
		// The lowercased code is what screens show as the name, and the description is the code
		// plus " desc". For example, SYSTEMPLUGIN yields systemplugin and "SYSTEMPLUGIN desc",
		// with status name idle and the given flag.
		eKamenoNodePlugin p = new eKamenoNodePlugin(code.toLowerCase(), code, Arrays.asList(commands), code + " desc", "excerpt");
		p.setStatus(new eKamenoPluginStatus(flag, "idle", code, null));
		return p;
	}

	private static eKamenoPluginCommand cmd(String command, String extras) {
		// Passing CONFIRMATION as extras makes the dialog ask before sending the command. Null
		// sends it straight away.
		return new eKamenoPluginCommand(command.toLowerCase(), command, null, null, null, extras);
	}

	private static String status(String code, int flag, String name, DevicePeer node) {
		// Status JSON for an INTERNALINFO reply. The flag is passed through unchanged, so 4 | 64
		// is sent as 68.
		return SystemTools.getGson().toJson(new eKamenoPluginStatus(flag, name, code, node.uid));
	}

	private static void waitFor(String what, Condition c) throws Exception {
		AppTestSupport.waitFor(what, 10, () -> {
			// Each poll first advances the main looper by 20 ms so that posted UI work runs, then
			// checks the condition.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			return c.holds();
		});
	}

	private interface Condition {
		boolean holds() throws Exception;
	}

	/** Whether a TextView under the view shows the text (snackbars, labels). */
	private static boolean shows(View v, String text) {
		// Only TextViews that are actually shown count. The recursion stops at the first match.
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()) && v.isShown())
			return true;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				if (shows(((ViewGroup) v).getChildAt(i), text))
					return true;
		return false;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The tab of the node: the order is the server's. */
	private static int tab(DevicePeer node) {
		// The node is looked up by a probe node holding only the uid. The result is -1 when the
		// node is not in the dispatcher's list.
		return MainApp.getInstance().getLogicDispatcher().getNodes().nodes.indexOf(new eKamenoNode(node.uid, null));
	}

	private static RecyclerView cards(MainClientActivity main, int page) {
		// getView is null until the pager has created that page, so callers check the fragment
		// before calling this.
		return (RecyclerView) main.mMainPagerAdapter.getItem(page).getView().findViewById(R.id.list);
	}

	/** Taps the card, builds the plugin screen it starts. */
	private DetailPluginBaseDialog open(MainClientActivity main, int page, int card) throws Exception {
		// A card is addressed by its index among the RecyclerView's laid-out children. The tall
		// screen qualifier keeps every card laid out.
		cards(main, page).getChildAt(card).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<? extends DetailPluginBaseDialog> c = (Class<? extends DetailPluginBaseDialog>) Class.forName(i.getComponent().getClassName());
		return Robolectric.buildActivity(c, i).setup().get();
	}

	private static void tapAction(Activity dialog, int position) {
		((RecyclerView) dialog.findViewById(R.id.actions_list)).getChildAt(position).performClick();
	}

	/** The colour the tab strip draws the selected tab's line with. */
	private static int indicatorColour(SlidingTabLayout tabs) {
		// Draws the strip onto a throwaway 10×10 canvas whose drawRect keeps each paint colour.
		// The last rectangle drawn wins.
		final int[] colour = {0};
		tabs.getChildAt(0).draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawRect(float l, float t, float r, float b, Paint paint) {
				colour[0] = paint.getColor();
			}
		});
		return colour[0];
	}

	/** A swipe on the page: the spinner shows and the library calls the page's refresh listener. */
	private static void swipeDown(View page) throws Exception {
		SwipeRefreshLayout swipe = (SwipeRefreshLayout) page.findViewById(R.id.swipe_container);
		// Reads the private listener the page registered and calls it directly, so no touch
		// gesture has to be simulated. setRefreshing(true) first puts the spinner in the state a
		// real swipe leaves.
		Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		swipe.setRefreshing(true);
		((SwipeRefreshLayout.OnRefreshListener) listener.get(swipe)).onRefresh();
	}

	private static AlertDialog latestAlert() {
		// The most recent alert Robolectric saw, or null if none has been shown.
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	private static void click(int button) {
		latestAlert().getButton(button).performClick();
		// Idling runs whatever the button's handler posted before the test continues.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void mainScreenHasATabPerNodeWithItsPluginCardsAndFailedPages() throws Exception {
		DevicePeer kitchen = AppTestSupport.nodePeer(server, EMAIL, PWD, "Kitchen");
		DevicePeer garage = AppTestSupport.nodePeer(server, EMAIL, PWD, "Garage");
		MainClientActivity main = start();
		SlidingTabLayout tabs = (SlidingTabLayout) main.findViewById(R.id.sliding_tabs);
		ViewGroup strip = (ViewGroup) tabs.getChildAt(0);
		assertEquals("Kitchen", ((TextView) strip.getChildAt(tab(kitchen))).getText().toString());
		assertEquals("Garage", ((TextView) strip.getChildAt(tab(garage))).getText().toString());

		// The first tab's node never answers; the second's request still goes out and fills its tab.
		DevicePeer silent = tab(kitchen) == 0 ? kitchen : garage, other = silent == kitchen ? garage : kitchen;
		// The request is consumed but never answered.
		expect(silent, "GETNODEDEFAULTS");
		answerNodeInfo(other, "Other", plugin("SYSTEMPLUGIN", 0, cmd("REBOOTSYSTEM", null)), plugin("SECURITYALARMPLUGIN", 0));
		// Page 1 only counts once its fragment is a NodeFragment with a view. It then shows two
		// cards, one per plugin.
		waitFor("cards", () -> main.mMainPagerAdapter.getItem(1) instanceof NodeFragment
				&& main.mMainPagerAdapter.getItem(1).getView() != null && cards(main, 1).getChildCount() == 2);
		// The unanswered page becomes NodeFailedFragment once the 4-second command timeout from
		// setUp passes, inside waitFor's ten seconds.
		waitFor("failed page", () -> main.mMainPagerAdapter.getItem(0) instanceof NodeFailedFragment);
		assertTrue(shows(cards(main, 1), "securityalarmplugin"));
		assertTrue(received.stream().anyMatch(a -> "TICK OK".equals(a.actiondata.returndata)));

		// With the failed tab 0 selected the indicator is amber, and selecting the filled tab 1
		// turns it blue.
		assertEquals(main.getResources().getColor(R.color.amber_900), indicatorColour(tabs));
		((ViewPager) main.findViewById(R.id.mainpager)).setCurrentItem(1);
		assertEquals(main.getResources().getColor(R.color.blue_a700), indicatorColour(tabs));
	}

	@Test
	public void nodeActionsFromTheFabMenuAndTheSwipe() throws Exception {
		DevicePeer kitchen = AppTestSupport.nodePeer(server, EMAIL, PWD, "Kitchen");
		DevicePeer garage = AppTestSupport.nodePeer(server, EMAIL, PWD, "Garage");
		MainClientActivity main = start();
		if (tab(kitchen) == 1) { // kitchen on the first tab, answering
			DevicePeer t = kitchen; kitchen = garage; garage = t;
		}
		// The first-tab node answers and the other stays silent, so page 1 is the one that fails.
		answerNodeInfo(kitchen, "Kitchen", plugin("SYSTEMPLUGIN", 0));
		expect(garage, "GETNODEDEFAULTS");
		waitFor("garage failed", () -> main.mMainPagerAdapter.getItem(1) instanceof NodeFailedFragment);

		// Kitchen's menu: reboot reaches the node; a refresh it doesn't answer ends in the dialog.
		main.findViewById(R.id.action_reboot).performClick();
		// Reboot sends RESETNODE with the node's uid as returndata.
		assertEquals(kitchen.uid, expect(kitchen, "RESETNODE").getAsJsonObject("actiondata").get("returndata").getAsString());
		main.findViewById(R.id.action_refresh).performClick();
		expect(kitchen, "GETNODEDEFAULTS");
		// The refresh is left unanswered, so the cannot-connect alert appears after the command
		// timeout.
		waitFor("cannot-connect dialog", () -> latestAlert() != null && latestAlert().isShowing()
				&& main.getString(R.string.cannotconnecttonode).equals(shadowOf(latestAlert()).getMessage().toString()));
		latestAlert().dismiss();

		// Garage's failed page: a swipe asks again, and the answer turns it into its cards.
		((ViewPager) main.findViewById(R.id.mainpager)).setCurrentItem(1);
		// The swipe sends a new GETNODEDEFAULTS, which answerNodeInfo consumes and answers.
		swipeDown(main.mMainPagerAdapter.getItem(1).getView());
		answerNodeInfo(garage, "Garage", plugin("SYSTEMPLUGIN", 0));
		waitFor("garage cards", () -> main.mMainPagerAdapter.getItem(1) instanceof NodeFragment
				&& main.mMainPagerAdapter.getItem(1).getView() != null && cards(main, 1).getChildCount() == 1);

		// Delete: "No" sends nothing; "Yes" sends DELETENODE, asks for the restart, the server drops it.
		main.findViewById(R.id.action_delete).performClick();
		click(DialogInterface.BUTTON_NEGATIVE);
		main.findViewById(R.id.action_delete).performClick();
		// After "No", a second delete is confirmed with "Yes".
		click(DialogInterface.BUTTON_POSITIVE);
		assertEquals(garage.uid, expect(garage, "DELETENODE").getAsJsonObject("actiondata").get("returndata").getAsString());
		// Once DELETENODE is sent, the screen shows the restart prompt.
		assertEquals(main.getString(R.string.reboottxt), shadowOf(latestAlert()).getMessage().toString());
		// Accepting the restart finishes the main screen, and the server's account now lists the
		// kitchen node but not the garage.
		click(DialogInterface.BUTTON_POSITIVE);
		assertTrue(main.isFinishing());
		assertTrue(!server.getAccountDevices(EMAIL).contains(garage.uid) && server.getAccountDevices(EMAIL).contains(kitchen.uid));
	}

	@Test
	public void pluginDialogsRunCommandsOnTheNodeAndShowItsAnswers() throws Exception {
		DevicePeer node = AppTestSupport.nodePeer(server, EMAIL, PWD, "Kitchen");
		MainClientActivity main = start();
		answerNodeInfo(node, "Kitchen", plugin("SYSTEMPLUGIN", 0, cmd("REBOOTSYSTEM", "CONFIRMATION"), cmd("SWITCHBLUETOOTH", null)),
				plugin("MUSICPLAYERPLUGIN", 4, cmd("PLAYLISTS", null), cmd("CURRENTTRACKNAME", null)),
				plugin("REALTIMEPICTUREPLUGIN", 0, cmd("GETPICTURE", null)));
		// Three plugins give three cards on page 0, in the order they were sent.
		waitFor("cards", () -> cards(main, 0).getChildCount() == 3);

		// Default dialog: a button runs its command, the SHOWTEXT answer is a snackbar.
		DetailPluginBaseDialog system = open(main, 0, 0);
		assertEquals("systemplugin", text(system, R.id.pluginName));
		// Action positions follow command order, so position 1 is SWITCHBLUETOOTH.
		tapAction(system, 1);
		JsonObject asked = expectPlugin(node, "SWITCHBLUETOOTH");
		assertEquals("SYSTEMPLUGIN", asked.getAsJsonObject("plugin").get("plugin").getAsString());
		reply(node, asked, "SHOWTEXT", "Bluetooth on");
		waitFor("snackbar", () -> shows(system.getWindow().getDecorView(), "Bluetooth on"));
		// A command that asks first: "No" sends nothing, "Yes" runs it; a status return updates the label.
		tapAction(system, 0);
		// REBOOTSYSTEM has CONFIRMATION as its extras, so the tap opens an alert first.
		click(DialogInterface.BUTTON_NEGATIVE);
		tapAction(system, 0);
		click(DialogInterface.BUTTON_POSITIVE);
		// An INTERNALINFO reply carrying status JSON rewrites the dialog's status label with the
		// status name.
		reply(node, expectPlugin(node, "REBOOTSYSTEM"), "INTERNALINFO", status("SYSTEMPLUGIN", 4, "Rebooting", node));
		waitFor("status label", () -> "Rebooting".equals(text(system, R.id.pluginStatus)));
		system.findViewById(R.id.pluginImage).performClick();
		// Tapping the plugin image opens a dialog that shows the plugin's description.
		assertEquals("SYSTEMPLUGIN desc", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.pluginInfo)).getText().toString());

		// Music, playing: asks the track name, shows it; the playlists come as a picker run on the node.
		DetailPluginBaseDialog music = open(main, 0, 1);
		// Opening the music dialog for a plugin with flag 4 sends CURRENTTRACKNAME by itself, and
		// its answer fills the extra-info line.
		reply(node, expectPlugin(node, "CURRENTTRACKNAME"), "INTERNALINFO", "Song A");
		waitFor("track name", () -> "Song A".equals(text(music, R.id.pluginExtraInfo)));
		tapAction(music, 0);
		eKamenoPluginCommand rock = new eKamenoPluginCommand("Rock", "PLAYLIST", "Rock", null, null).setPluginID("MUSICPLAYERPLUGIN");
		eKamenoPluginCommand jazz = new eKamenoPluginCommand("Jazz", "PLAYLIST", "Jazz", null, null).setPluginID("MUSICPLAYERPLUGIN");
		// An OPTIONS reply lists commands the user can pick from. Picking item 1 (Jazz) sends that
		// command back to the node.
		reply(node, expectPlugin(node, "PLAYLISTS"), "OPTIONS", SystemTools.getGson().toJson(new eKamenoPluginOptions(Arrays.asList(rock, jazz))));
		waitFor("picker", () -> latestAlert() != null && latestAlert().isShowing() && latestAlert().getListView() != null);
		shadowOf(latestAlert()).clickOnItem(1);
		assertEquals("Jazz", expectPlugin(node, "PLAYLIST").getAsJsonObject("plugin").get("data1").getAsString());

		// Pictures: the picture the node sends is shown.
		DetailPluginBaseDialog pictures = open(main, 0, 2);
		tapAction(pictures, 0);
		// An IMAGE reply carries a base64 PNG.
		reply(node, expectPlugin(node, "GETPICTURE"), "IMAGE", png());
		waitFor("picture", () -> hasPicture((ImageView) pictures.findViewById(R.id.pictureholder)));
	}

	/** Shows the picture png() sent. */
	private static boolean hasPicture(ImageView v) {
		// A width of 4 marks the 4×4 picture that png() builds.
		return v.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 4;
	}

	private static String png() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// A blank 4×4 RGB image encoded as PNG, then as base64 text.
		ImageIO.write(new BufferedImage(4, 4, BufferedImage.TYPE_INT_RGB), "png", out);
		return java.util.Base64.getEncoder().encodeToString(out.toByteArray());
	}

	@Test
	public void securityDialogAlarmSirenPicturesAndPremiumPrompt() throws Exception {
		DevicePeer node = AppTestSupport.nodePeer(server, EMAIL, PWD, "Kitchen");
		MainClientActivity main = start();
		answerNodeInfo(node, "Kitchen", plugin("SECURITYALARMPLUGIN", 0, cmd("QUICKACTIVESECURITYALARM", null), cmd("ACTIVESECURITYALARM", null),
				cmd("GETSECURITYIMAGE", null), cmd("STOPSECURITYALARM", null), cmd("LAUNCHALARM", "CONFIRMATION"), cmd("GETPREVIEW", null)));
		waitFor("card", () -> cards(main, 0).getChildCount() == 1);
		DetailPluginBaseDialog security = open(main, 0, 0);
		assertEquals(main.getString(R.string.activatealarm), text(security, R.id.buttonalarm));
		assertEquals(main.getString(R.string.LaunchAlarm), text(security, R.id.buttonsiren));

		// Activate: quick activation, a preview request and a status request reach the node.
		security.findViewById(R.id.buttonalarm).performClick();
		reply(node, expectPlugin(node, "QUICKACTIVESECURITYALARM"), "SHOWTEXT", "Armed");
		JsonObject preview = expectPlugin(node, "GETPREVIEW");
		// Activation also asks for a preview at LOW quality.
		assertEquals("LOW", preview.getAsJsonObject("plugin").get("data1").getAsString());
		reply(node, preview, "IMAGE", png());
		// A status with flag 4 | 64 switches the two buttons to their stop labels.
		reply(node, expect(node, "GETPLUGINSTATUS"), "INTERNALINFO", status("SECURITYALARMPLUGIN", 4 | 64, "Armed", node));
		waitFor("labels", () -> main.getString(R.string.stopalarm).equals(text(security, R.id.buttonalarm))
				&& main.getString(R.string.StopAlarm).equals(text(security, R.id.buttonsiren)));
		ImageSwitcher holder = (ImageSwitcher) security.findViewById(R.id.imageholder);
		// The ImageSwitcher alternates between two ImageViews, so the picture may be in either
		// one.
		assertTrue(hasPicture((ImageView) holder.getChildAt(0)) || hasPicture((ImageView) holder.getChildAt(1)));
		assertEquals(View.GONE, security.findViewById(R.id.textPremium).getVisibility());

		// Unpaid: after ten pictures the premium prompt shows.
		for (int i = 0; i < 9; i++)
			reply(node, preview, "IMAGE", png());
		// Nine more IMAGE replies to the same preview request make ten pictures in all, which
		// shows the premium text.
		waitFor("premium prompt", () -> security.findViewById(R.id.textPremium).getVisibility() == View.VISIBLE);

		// Siren, and stop while the alarm is on.
		security.findViewById(R.id.buttonsiren).performClick();
		reply(node, expectPlugin(node, "LAUNCHALARM"), "SHOWTEXT", "Siren");
		// With the alarm on, the alarm button now sends STOPSECURITYALARM.
		security.findViewById(R.id.buttonalarm).performClick();
		expectPlugin(node, "STOPSECURITYALARM");
	}
}
