/*
 * Holds a key, an image view and a label; CallbackBus matches triggers against the key.
 */
package com.welvitor.app.ui.base.callbacks;

import android.widget.ImageView;

public class ImageTag {
	private String key;
	private ImageView image;
	private String label;

	public String getKey() {
		return key;
	}
	
	public ImageView getImage() {
		return image;
	}
	
	public String getLabel() {
		return label;
	}
}
