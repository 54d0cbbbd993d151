/*
 * Lets Universal Image Loader fetch network images through an Apache HttpClient supplied by the
 * caller; the loader calls getStreamFromNetwork for remote URIs and reads the image from the
 * stream it returns.
 */
package com.welvitor.app.common;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;

/**
 * 使用Apache HttpClient解析图片的处理器，继承了BaseImageDownloader
 * 
 * ClassName:HttpClientImageDownloader
 * 
 */
public class HttpClientImageDownloader extends BaseImageDownloader {
	private HttpClient httpClient;

	public HttpClientImageDownloader(Context context, HttpClient httpClient) {
		super(context);
		this.httpClient = httpClient;
	}

	/**
	 * 使用Apache Http客户端请求Http服务获取对应的图片
	 * 
	 * @param imageUri 请求图片地址
	 * @param extra
	 * @return 请求到的图片对应的输入流
	 * @throws IOException 
	 */
	@Override
	protected InputStream getStreamFromNetwork(String imageUri, Object extra)
			throws IOException {
		// The URI goes through AppConfig.resolveUrl first, so the GET is sent to its result rather
		// than to the raw loader URI.
		HttpGet request = new HttpGet(AppConfig.resolveUrl(imageUri));
		HttpEntity entity = httpClient.execute(request).getEntity();
		// BufferedHttpEntity holds the body in memory when the entity cannot be re-read, so the
		// returned stream does not depend on the live connection.
		return new BufferedHttpEntity(entity).getContent();
	}
}
