/*
 * Checks how the splash screen reacts to a package whose signer is the project's test certificate.
 * The app must show a warning toast, start no next screen and send no sign-in, then exit with
 * status 0 after a delay.
 */
package com.welvitor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import java.security.Permission;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: a build signed with any key but the original one is refused and the app exits. */
@RunWith(RobolectricTestRunner.class)
public class AppSplashTest extends AppTestSupport {

	@Test
	public void buildSignedWithAnotherKeyIsRefusedAndExits() throws Exception {
		signPackageWithProjectCertificate(context);
		printScreen(Robolectric.buildActivity(AppSplash.class).setup().get());
		System.out.println("toast: " + ShadowToast.getTextOfLatestToast());

		// The toast asks the user to uninstall a package that is suspected of tampering and to
		// reinstall the official one.
		assertEquals("安全提示:此安装包怀疑已经被篡改，请卸载并重新安装官方版本", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf((Application) context).getNextStartedActivity());
		assertTrue(server.store().list("signins").isEmpty());

		SecurityManager previous = System.getSecurityManager();
		// checkExit turns System.exit into a SecurityException carrying the status, so the test
		// survives the app's exit; the empty checkPermission allows everything else.
		System.setSecurityManager(new SecurityManager() {
			@Override
			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}

			@Override
			public void checkPermission(Permission perm) {
			}
		});
		try {
			// Three seconds of main-looper time let the delayed exit run. fail throws an
			// AssertionError, which the catch below does not swallow.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
			fail("the app did not exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Restoring the previous manager lets later tests exit normally.
			System.setSecurityManager(previous);
		}
	}
}
