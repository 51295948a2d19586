package com.dangdang.original.shelf.wifi;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

/**
 * An HTTP answer of the Wi-Fi transfer server: status, MIME type, extra headers and a body. send
 * writes it as an HTTP/1.0 response, whose end the closing connection marks.
 */
public class Response {

	public enum Status {
		OK(200, "OK"), BAD_REQUEST(400, "Bad Request"), NOT_FOUND(404, "Not Found"), INTERNAL_ERROR(500,
				"Internal Server Error");

		private final int code;
		private final String description;

		Status(int code, String description) {
			this.code = code;
			this.description = description;
		}

		public String getDescription() {
			return code + " " + description;
		}
	}

	private final Status status;
	private final String mimeType;
	private final InputStream data;
	private final long contentLength;
	private final Map<String, String> headers = new LinkedHashMap<String, String>();

	public Response(Status status, String mimeType, String text) {
		this.status = status;
		this.mimeType = mimeType;
		byte[] bytes;
		try {
			bytes = text.getBytes("utf-8");
		} catch (UnsupportedEncodingException e) {
			bytes = new byte[0];
		}
		this.data = new ByteArrayInputStream(bytes);
		this.contentLength = bytes.length;
	}

	/**
	 * A null stream (a file or asset that could not be opened) answers 404 with no body.
	 */
	public Response(Status status, String mimeType, InputStream data) {
		this.status = data != null ? status : Status.NOT_FOUND;
		this.mimeType = mimeType;
		this.data = data;
		this.contentLength = data != null ? -1 : 0;
	}

	public void addHeader(String name, String value) {
		headers.put(name, value);
	}

	/**
	 * Writes the response and closes its body stream. A write error (the client went away) is
	 * dropped.
	 */
	public void send(OutputStream output) {
		SimpleDateFormat gmtFormat = new SimpleDateFormat("E, d MMM yyyy HH:mm:ss 'GMT'", Locale.US);
		gmtFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		try {
			PrintWriter writer = new PrintWriter(output);
			writer.print("HTTP/1.0 " + status.getDescription() + " \r\n");
			if (mimeType != null) {
				writer.print("Content-Type: " + mimeType + "\r\n");
			}
			writer.print("Date: " + gmtFormat.format(new Date()) + "\r\n");
			if (contentLength >= 0) {
				writer.print("Content-Length: " + contentLength + "\r\n");
			}
			for (Map.Entry<String, String> header : headers.entrySet()) {
				writer.print(header.getKey() + ": " + header.getValue() + "\r\n");
			}
			writer.print("\r\n");
			writer.flush();
			if (data != null) {
				byte[] buffer = new byte[16 * 1024];
				int read;
				while ((read = data.read(buffer)) > 0) {
					output.write(buffer, 0, read);
				}
			}
			output.flush();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (data != null) {
				try {
					data.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	public static void sendError(OutputStream output, Status status, String message) {
		new Response(status, "text/plain", message).send(output);
	}
}
