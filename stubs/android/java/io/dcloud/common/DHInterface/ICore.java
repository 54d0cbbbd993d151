// Stand-in for the DCloud web-app runtime's core handle (a host program, not served by any registry). The app
// only passes it on, and implements the nested listener that the runtime calls while it starts and stops.
package io.dcloud.common.DHInterface;

public interface ICore {

	interface ICoreStatusListener {

		void onCoreReady(ICore coreHandler);

		void onCoreInitEnd(ICore coreHandler);

		boolean onCoreStop();
	}
}
