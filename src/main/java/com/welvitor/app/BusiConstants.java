/*
 * Extends the inherited constants with business status codes 0, 1 and 3.
 */
package com.welvitor.app;

public class BusiConstants extends BaseConstants {
	private static final long serialVersionUID = -4215590751594593528L;

	public interface BusiStatus {
		Integer BUSI_IDLE = 0;
		Integer BUSI_ACTIVE = 1;
		Integer BUSI_CLOSED = 3;
	}
}
