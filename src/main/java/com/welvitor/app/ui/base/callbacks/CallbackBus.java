/*
 * An event bus built on the CWAC bus library: receivers register with an ImageTag and are
 * triggered by a String. KeyMatchStrategy fires a receiver only when the trigger equals its tag's
 * key.
 */
package com.welvitor.app.ui.base.callbacks;

import com.commonsware.cwac.bus.AbstractBus;

public class CallbackBus extends AbstractBus<ImageTag, String, CallbackBus.KeyMatchStrategy> {
  
	public CallbackBus(){
		super();
		setStrategy(new KeyMatchStrategy());
	}

	class KeyMatchStrategy implements AbstractBus.Strategy {

		@Override
		public boolean isMatch(Object register, Object trigger) {
			return matches((ImageTag)register, (String)trigger);
		}

		public boolean matches(ImageTag tag, String match) {

			// A null trigger or tag never matches.
			if (match == null || tag == null) return false;

			return match.equals(tag.getKey());
		}

	}    
}
