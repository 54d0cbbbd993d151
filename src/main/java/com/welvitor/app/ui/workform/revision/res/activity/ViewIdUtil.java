/*
 * Hands out view ids at runtime. On API 17 and later it defers to View.generateViewId. On older
 * versions it counts up a shared AtomicInteger using a compare-and-set loop.
 */
package com.welvitor.app.ui.workform.revision.res.activity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.View;

import java.util.concurrent.atomic.AtomicInteger;

public class ViewIdUtil
{

	private final static AtomicInteger idCounter = new AtomicInteger(1);
	
	/**
	 * Generate a value suitable for use in {@link View#setId(int)}. This value will
	 * not collide with ID values generated at build time by aapt for R.id.
	 * 
	 * @return a generated ID value
	 */
	@SuppressLint("NewApi") 
	public static int nextId()
	{
		
		if (Build.VERSION.SDK_INT < 17)
		{
			for (;;)
			{
				final int result = idCounter.get();
				// aapt-generated IDs have the high byte nonzero; clamp to the
				// range under that.
				int newValue = result + 1;
				// Example: at 0x00FFFFFF the next value would be 0x01000000, so the counter wraps
				// to 1 and 0x00FFFFFF is returned.
				if (newValue > 0x00FFFFFF)
					newValue = 1; // Roll over to 1, not 0.
				// If another thread changed the counter after get, the compare-and-set fails and
				// the loop retries. No two callers receive the same value before a wrap-around.
				if (idCounter.compareAndSet(result, newValue))
				{
					return result;
				}
			}
		}else
		{
			return View.generateViewId();
		}

	}
}
