/*
 * Base class that each test extends. Before every test it starts the test server on a free port
 * and points both the saved server address and AppConfig at it; after each test it stops the
 * server. The helpers build on each other: loginThroughScreen drives the login screen, main opens
 * the main screen with its result, and fromMenu and openMenu start screens through the menu data
 * the login stored. waitFor runs the main looper so that asynchronous answers get delivered, and
 * printScreen, texts and text read what screens show.
 */
package com.welvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.welvitor.app.bean.base.AppMenuConfig;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.common.MenuHelper;
import com.welvitor.app.ui.base.LoginActivity;
import com.welvitor.app.ui.base.MainActivity;
import com.welvitor.app_hn.R;

import java.io.InputStream;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import standin.StandInServer;

/**
 * Common set-up of the tests: the back-end stand-in on a free port of this machine, the server
 * address setting pointed at it, and waiting for AQuery's answers on the main looper.
 */
public abstract class AppTestSupport {

	protected StandInServer server;
	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system choose a free port, and baseUrl reflects the chosen port.
		server = StandInServer.start(0);
		context = RuntimeEnvironment.getApplication();
		// commit writes synchronously, so the address is in place before any screen reads it.
		context.getSharedPreferences("server_config", Context.MODE_PRIVATE).edit()
				.putString("serverAddress", server.baseUrl()).commit();
		AppConfig.serverAddress = server.baseUrl();
		AppConfig.appContext = context;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Runs the main looper until the condition holds or ten seconds have passed. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		// Each round checks the condition, idles the main looper to run posted callbacks, then
		// sleeps 10 ms so background request threads can progress. After about 10,000 ms, fail
		// throws instead of looping again.
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/**
	 * Logs in on the login screen as a user does and waits for the screen it opens next (the main
	 * screen, or the job list); returns that screen's intent, or null when the login was refused.
	 */
	protected Intent loginThroughScreen(String username, String password) throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText(username);
		((EditText) login.findViewById(R.id.login_password)).setText(password);
		login.findViewById(R.id.login_button).performClick();
		final Application app = (Application) context;
		final Intent[] next = new Intent[1];
		// Any of three outcomes ends the wait: a started screen, the login screen finishing, or a
		// toast, which signals a refusal. getNextStartedActivity takes the intent off
		// Robolectric's queue, and the one-element array lets the lambda hand it back.
		waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null || login.isFinishing()
				|| org.robolectric.shadows.ShadowToast.shownToastCount() > 0);
		return next[0];
	}

	/** Logs in as zhangsan on the login screen and opens the main screen it leads to. */
	protected Activity main() throws Exception {
		return Robolectric.buildActivity(MainActivity.class, loginThroughScreen("zhangsan", "123456")).setup().get();
	}

	/**
	 * JUnit builds a fresh test instance for each test method, so each test logs in at most once
	 * and then reuses that main screen.
	 */
	private Activity menuHost;

	/** Opens the menu item whose menuUri is the screen's class (one main screen a test) and sets the screen up. */
	protected <T extends Activity> T fromMenu(Class<T> screen) throws Exception {
		if (menuHost == null) {
			menuHost = main();
		}
		return start(screen, openMenu(menuHost, screen.getName()));
	}

	/** Sets up the screen that the intent starts, which must be the given one. */
	protected <T extends Activity> T start(Class<T> screen, Intent intent) {
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The intent of the screen started last. */
	protected Intent nextStarted() {
		return shadowOf((Application) context).getNextStartedActivity();
	}

	protected static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Texts of the view and of the views under it, each followed by '|'. */
	protected static String texts(View view) {
		// Walks depth-first, parent before children, and a Button counts as a TextView. For a
		// layout holding TextViews that show A and B, the result is A|B|.
		StringBuilder out = new StringBuilder();
		if (view instanceof TextView) {
			out.append(((TextView) view).getText()).append('|');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				out.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return out.toString();
	}

	/**
	 * Opens the menu item whose menuUri is given (for an activity menu: the screen's class name),
	 * as the apps tab does: MenuHelper.openMenu with the menu config that the login stored. The
	 * menus must have been fetched (loginThroughScreen). Returns the intent it started.
	 */
	protected Intent openMenu(Activity from, String menuUri) {
		Long menuId = null;
		// The menu id comes from the server's menu data, and if several entries share the uri the
		// last one wins. The config itself is read from the app's database, where the login saved
		// it.
		for (Map<String, Object> config : server.store().list("menuConfigs")) {
			if (menuUri.equals(config.get("menuUri"))) {
				menuId = ((Number) config.get("menuId")).longValue();
			}
		}
		AppMenuConfig config = AppContext.appDatabase.getMenuConfig(menuId);
		MenuHelper.openMenu(from, new Bundle(), config);
		// Returns null if openMenu started no activity.
		return shadowOf((Application) context).getNextStartedActivity();
	}

	/** Prints what a screen shows (its title and the texts of its shown views), as the README's start run does. */
	protected static void printScreen(Activity screen) {
		StringBuilder out = new StringBuilder("== " + screen.getClass().getSimpleName() + " ==");
		collectTexts(screen.getWindow().getDecorView(), out);
		System.out.println(out);
	}

	private static void collectTexts(View view, StringBuilder out) {
		// INVISIBLE and GONE views are pruned together with their whole subtree. Empty texts are
		// skipped, and each shown text goes on its own indented line.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			out.append("\n  ").append(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), out);
			}
		}
	}

	/** Gives the package the project's own test certificate, as a device reports its signer. */
	protected static void signPackageWithProjectCertificate(Context context) throws Exception {
		InputStream in = AppTestSupport.class.getResourceAsStream("/project-cert.der");
		byte[] cert = in.readAllBytes();
		in.close();
		PackageInfo info = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName());
		// Replaces the signatures of the PackageInfo that Robolectric's package manager holds, so
		// later package queries report this certificate.
		info.signatures = new Signature[] { new Signature(cert) };
	}
}
