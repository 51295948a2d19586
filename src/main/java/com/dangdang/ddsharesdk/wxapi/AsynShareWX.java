/*
 * Fetches a 100x100 thumbnail for the handle's current ShareData off the main thread, from an http
 * URL or a local file path. It then builds and sends the share request on the main thread.
 * doInBackground returns the Boolean from fetchBitmap, and onPostExecute either shows a toast when
 * that is false or uses the bitmap field it left behind. The scene chosen by WXShareHandle passes
 * into the request unchanged.
 */
package com.dangdang.ddsharesdk.wxapi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.Toast;

import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXImageObject;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;

import java.io.File;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

class AsynShareWX extends AsyncTask {

	private Bitmap bitmap;

	private int scene;

	private DefaultHttpClient httpClient = null;

	final WXShareHandle handle;

	AsynShareWX(WXShareHandle handle, int scene) {
		this.handle = handle;
		this.scene = scene;
	}

	@Override
	protected Object doInBackground(Object... params) {
		return fetchBitmap();
	}

	@Override
	protected void onCancelled() {
		// Shutting down the connection manager closes the connection of a download still in
		// progress.
		if (httpClient != null) {
			httpClient.getConnectionManager().shutdown();
		}
	}

	@Override
	protected void onPostExecute(Object result) {
		// fetchBitmap never returns null, so this unboxing always has a real Boolean.
		if (!(Boolean) result) {
			Toast.makeText(handle.context, "没有找到对应图片!", Toast.LENGTH_SHORT)
					.show();
		} else {
			// Type 1 sends an image message with the fetched bitmap as its thumbnail, type 2 sends
			// a webpage message with it, and any other type sends nothing. bitmapToBytes recycles
			// the bitmap, so it serves a single send.
			if (handle.shareData.getWxType() == 1) {
				try {
					WXImageObject webpage = new WXImageObject();
					// The same string is handed over either as a remote image URL or as a local
					// path.
					if (handle.shareData.getPicUrl().startsWith("http")) {
						webpage.imageUrl = handle.shareData.getPicUrl();
					} else {
						webpage.setImagePath(handle.shareData.getPicUrl());
					}

					WXMediaMessage msg = new WXMediaMessage();
					msg.mediaObject = webpage;
					msg.title = handle.shareData.getTitle();
					msg.description = handle.shareData.getContent();
					msg.thumbData = WXShareHandle.bitmapToBytes(bitmap);

					SendMessageToWX.Req req = new SendMessageToWX.Req();
					req.transaction = WXShareHandle.appendTimestamp("img");
					req.message = msg;
					req.scene = scene;

					handle.api.sendReq(req);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (handle.shareData.getWxType() == 2) {
				handle.sendWebpage(scene, bitmap);
			}
		}
	}

	/**
	 * description:通过url或本地路径获取缩略图 bitmap 对象
	 */
	private Boolean fetchBitmap() {
		try {
			String picUrl = handle.shareData.getPicUrl();
			// A null or empty picUrl, a non-200 response, a missing file or any exception while
			// decoding or scaling all end in false.
			if (!TextUtils.isEmpty(picUrl)) {
				if (picUrl.startsWith("http")) {
					BasicHttpParams httpParameters = new BasicHttpParams();
					// Timeouts are in milliseconds: 50 seconds to connect and 200 seconds between
					// reads.
					HttpConnectionParams.setConnectionTimeout(httpParameters,
							50000);
					HttpConnectionParams.setSoTimeout(httpParameters, 200000);
					httpClient = new DefaultHttpClient(httpParameters);
					HttpGet httpGet = new HttpGet(picUrl);

					HttpResponse res;
					res = httpClient.execute(httpGet);
					if (res.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
						return false;
					}

					Bitmap o = BitmapFactory.decodeStream(res.getEntity()
							.getContent());
					bitmap = Bitmap.createScaledBitmap(o,
							100,
							100, true);
					// A picture already 100x100 comes back as the same bitmap, which is kept.
					if (o != bitmap) {
						o.recycle();
					}
					return true;
				} else {
					if (new File(picUrl).exists()) {
						Bitmap o = BitmapFactory.decodeFile(picUrl);
						bitmap = Bitmap.createScaledBitmap(o,
								100,
								100, true);
						if (o != bitmap) {
							o.recycle();
						}
						return true;
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return false;
	}
}
