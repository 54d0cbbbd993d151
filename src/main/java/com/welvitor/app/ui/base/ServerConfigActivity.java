/*
 * Edits the server address kept in the "server_config" preferences under "serverAddress". Saving
 * trims the text, writes it, and copies it into the static AppConfig.serverAddress, so code
 * running later in the same process uses it at once. Then it shows a toast and closes.
 */
package com.welvitor.app.ui.base;

import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.androidquery.AQuery;
import com.welvitor.app.common.AppConfig;
import com.welvitor.app.ui.BaseActivity;
import com.welvitor.app_hn.R;

/**
 * 服务端配置页面
 */
public class ServerConfigActivity extends BaseActivity {

	private Resources resources;
	private AQuery query2 = new AQuery(this);
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.server_config);
		resources = this.getResources();
		final SharedPreferences preferences = getSharedPreferences("server_config", MODE_PRIVATE);
		// Shows an empty field until an address has been saved.
		query2.id(R.id.server_address).text(preferences.getString("serverAddress", ""));
		query2.id(R.id.server_save).clicked(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String address = query2.id(R.id.server_address).getText().toString().trim();
				// commit writes the address before the static field and the toast are updated.
				preferences.edit().putString("serverAddress", address).commit();
				// Takes effect in the running process without reloading preferences.
				AppConfig.serverAddress = address;
				Toast.makeText(ServerConfigActivity.this, resources.getString(R.string.server_config_saved), Toast.LENGTH_SHORT).show();
				finish();
			}
		});
	}

}
