// Stand-in for the DCloud web-app runtime's web view state callback (not served by any registry).
// pType: -1 the view is ready to be added to the window, 0 the page starts loading, 1 the page has loaded;
// pArgs is the IWebview.
package io.dcloud.common.DHInterface;

public interface IWebviewStateListener {

	Object onCallBack(int pType, Object pArgs);
}
