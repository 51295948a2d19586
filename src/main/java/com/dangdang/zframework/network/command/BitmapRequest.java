package com.dangdang.zframework.network.command;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Fetches an image and decodes it to a Bitmap. Image URLs are sent as given, without the public
 * parameters.
 */
public class BitmapRequest extends Request<Bitmap> {

	public BitmapRequest() {
		super();
	}

	public BitmapRequest(OnCommandListener<Bitmap> listener) {
		super();
		setOnCommandListener(listener);
	}

	@Override
	public Object parseResponse(byte[] data) {
		try {
			return BitmapFactory.decodeByteArray(data, 0, data.length);
		} catch (OutOfMemoryError e) {
			return null;
		}
	}

	@Override
	protected boolean shouldAppendParams() {
		return false;
	}
}
