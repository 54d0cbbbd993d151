// Stand-in for the DCloud web-app runtime's splash callback (not served by any registry): the runtime asks for a
// splash when a web app starts and closes it when the app's first page has loaded.
package io.dcloud.common.DHInterface;

import android.content.Context;

public interface IOnCreateSplashView {

	Object onCreateSplash(Context context);

	void onCloseSplash();
}
