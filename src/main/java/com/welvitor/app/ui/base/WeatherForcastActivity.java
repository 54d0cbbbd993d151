/*
 * Displays the weather forecast layout and does nothing beyond inflating it.
 */
package com.welvitor.app.ui.base;

import android.os.Bundle;

import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

public class WeatherForcastActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.weather_forcast);
	}	
}
