/*
 * Builds download URLs by appending the two ids as path segments. For example, appId 7 and groupId
 * -1 end in "/7/-1", and a null id appears as "null".
 */
package com.welvitor.app;

import java.io.Serializable;

public class BaseURLs implements Serializable{
	private static final long serialVersionUID = 3204491065739769831L;
	
	public static Boolean debugEnabled = false;

	public static final String frameDownloadUrl(Long versionId,Long groupId ) {
		return "http://203.0.113.10:8080/MOBILE/api/client/downloads/frame/app/" + versionId + "/" + groupId;
	}
	
	public static final String appDownloadUrl(Long appId, Long groupId) {
		return "http://203.0.113.10:8080/MOBILE/api/client/downloads/apps/" + appId + "/" + groupId;
	}
	
}
