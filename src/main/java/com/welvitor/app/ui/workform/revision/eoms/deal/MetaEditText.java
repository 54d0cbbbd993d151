/*
 * EditText carrying a private key-value map, so callers can attach extra data to a field and read
 * it back; getMetadata returns null for unknown keys.
 */
package com.welvitor.app.ui.workform.revision.eoms.deal;

import android.content.Context;
import android.widget.EditText;

import java.util.HashMap;
import java.util.Map;

/**
 * EditText的包装类，系统的EditText不能添加任何值
 */
public class MetaEditText<K,V> extends EditText {
	private Map<K, V> metadata = new HashMap<K, V>();
					
	public MetaEditText(Context context) {
		super(context);
	}
	
	public void putMetadata(K key,V value) {
		metadata.put(key, value);
	}
	
	public V getMetadata(K key) {
		return metadata.get(key);
	}
}
