// Stand-in for the DCloud web-app runtime's frame of a web view (not served by any registry).
package io.dcloud.common.DHInterface;

import android.view.View;

public interface IFrameView {

	View obtainMainView();
}
