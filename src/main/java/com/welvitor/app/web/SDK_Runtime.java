/*
 * Extends the SDK's entry activity so that the menu key, after the base class has handled it, also
 * registers an activity-result listener with the current app and opens the camera with request
 * code 110, asking it to write the picture to a fixed file.
 */
package com.welvitor.app.web;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.KeyEvent;

import io.dcloud.PandoraEntry;
import io.dcloud.common.DHInterface.ISysEventListener;
import io.dcloud.common.DHInterface.ISysEventListener.SysEventType;
import io.dcloud.feature.internal.sdk.SDK;

import java.io.File;

public class SDK_Runtime extends PandoraEntry
{
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
    {
		boolean ret =super.onKeyDown(keyCode, event);
		if(keyCode==KeyEvent.KEYCODE_MENU){    
			ISysEventListener listener =new ISysEventListener() {    
				@Override
				public boolean onExecute(SysEventType eventType, Object args) {   
					// Request and result codes are read from slots 0 and 1, the order SDK_WebApp
					// uses when it forwards onActivityResult.
					Object[] argArr =(Object[])args;
					int reqCode =((Integer) argArr[0]).intValue();
					int resultCode =((Integer) argArr[1]).intValue();
					if(eventType==SysEventType.onActivityResult){
					}
					return false;    
				}    
			};
			SDK.obtainCurrentApp().registerSysEventListener(listener,SysEventType.onActivityResult);
			Intent intent =new Intent("android.media.action.IMAGE_CAPTURE");    
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File("/sdcard/t/1.png")));    
			startActivityForResult(intent, 110); 
		}
		
		// The base class's result is returned even when the camera was launched.
		return ret;
	}
}
