package com.welvitor.app;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.welvitor.app.common.AppConfig;

import java.io.InputStream;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;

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
		server = StandInServer.start(0);
		context = RuntimeEnvironment.getApplication();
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
		long deadline = System.currentTimeMillis() + 10000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > deadline) {
				fail("condition not met in time");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}

	/** Gives the package the project's own test certificate, as a device reports its signer. */
	protected static void signPackageWithProjectCertificate(Context context) throws Exception {
		InputStream in = AppTestSupport.class.getResourceAsStream("/project-cert.der");
		byte[] cert = in.readAllBytes();
		in.close();
		PackageInfo info = shadowOf(context.getPackageManager())
				.getInternalMutablePackageInfo(context.getPackageName());
		info.signatures = new Signature[] { new Signature(cert) };
	}
}
