// Stand-in for the DCloud web-app runtime's listener of the host activity's events (not served by any registry).
package io.dcloud.common.DHInterface;

public interface ISysEventListener {

	enum SysEventType {
		onActivityResult, onCreateOptionMenu, onKeyDown, onKeyUp, onKeyLongPress
	}

	boolean onExecute(SysEventType eventType, Object args);
}
