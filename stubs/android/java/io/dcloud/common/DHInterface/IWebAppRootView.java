// Stand-in for the DCloud web-app runtime's root view of a web app (not served by any registry).
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IWebAppRootView {

	View obtainMainView();
}
