package pushclient;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the message push client that the main screen starts (the push service is outside
 * this project and not served by any registry). It only keeps its running state; no push messages
 * arrive through it.
 */
public class PnClient {

	private boolean running;

	public void start(Context context, String clientId) {
		Log.d("PnClient", "push client started for " + clientId);
		running = true;
	}

	public void stop() {
		running = false;
	}

	public boolean isRunning() {
		return running;
	}
}
