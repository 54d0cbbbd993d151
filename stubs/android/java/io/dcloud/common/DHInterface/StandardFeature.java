// Stand-in for the DCloud web-app runtime's base class of native features that pages call (not served by any
// registry). The stand-in runtime makes and starts a feature when a page first calls it (FeatureBridge).
package io.dcloud.common.DHInterface;

import android.content.Context;
import android.os.Bundle;

public class StandardFeature {

	public void onStart(Context pContext, Bundle pSavedInstanceState, String[] pRuntimeArgs) {
	}
}
