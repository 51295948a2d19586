/*
 * Handles one HTTP connection for the Wi-Fi transfer server. serve reads the request head into an
 * 8 KB buffer, and decodeHeader fills in the method, the URI and the lower-cased headers. For a
 * multipart POST, readBody then streams the file part into a temporary file before the manager
 * handles the request. parseMultipart finds where the part header ends and which boundary line
 * readBody must use to cut the file bytes out of the delimiters, and findSequence locates that
 * line in raw bytes. Buffer positions and boundaryinfo are instance state shared by these steps,
 * and errors send a response, then surface as InterruptedException so serve can release the
 * manager's busy flag.
 */
package com.dangdang.original.shelf.wifi;

import android.os.Environment;

import com.dangdang.original.common.util.DDFileManager;
import com.dangdang.zframework.utils.DeviceUtil;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

public class WifiHttpSession {
	/**
	 * Index just past the "\r\n\r\n" that ends the request head in buffer; 0 means the terminator
	 * was not found.
	 */
	private int headerEnd = 0;
	/**
	 * Count of bytes of buffer filled while reading the head, at most 8192.
	 */
	private int bufferLength = 0;
	/**
	 * Body bytes not yet consumed; it starts from Content-Length, and is Long.MAX_VALUE when the
	 * length is unknown.
	 */
	private long remainingBytes = 0;
	private byte buffer[] = new byte[8192];
	/**
	 * Position within the multipart body just past the first part's header block, where file bytes
	 * begin; it is parsed from the "offset" form field.
	 */
	private int offset = 0;
	private String boundary = "";
	/**
	 * The first boundary line of the body without its leading two dashes; a match for it minus 4
	 * bytes skips the "\r\n--" before the closing delimiter.
	 */
	private String boundaryinfo = "";
	private WifiManager manager;
	private InputStream input;
	private OutputStream output;
	private Map<String, String> formFields, headers;
	private Map<String, String> uploadedFiles;
	/**
	 * Maps each open temp file handle to its TempFile, so readBody can rename the file after
	 * closing the handle.
	 */
	private Map<RandomAccessFile, TempFile> tempFiles;
	private Map<String, String> requestParams;

	public WifiHttpSession(WifiManager manager, InputStream input,
			OutputStream output) {
		this.manager = manager;
		this.input = input;
		this.output = output;
		this.tempFiles = new HashMap<RandomAccessFile, TempFile>();
		
	}

	/**
	 * Returns Content-Length when it parses as a non-negative number; a missing, negative or
	 * non-numeric value yields Long.MAX_VALUE, which serve's space check then rejects for POST.
	 */
	private static long getContentLength(Map<String, String> headers) {

		String contentLength = headers.get("content-length");
		if (contentLength != null) {
			try {
				long length = Long.parseLong(contentLength);
				if (length >= 0) {
					return length;
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
		}
		return Long.MAX_VALUE;
	}

	/**
	 * Any decoding failure, such as a bad percent escape, becomes InterruptedException, so callers
	 * share the session's abort path.
	 */
	private static String decodeUrl(String s) throws InterruptedException {
		String decoded = "";
		try {
			decoded = URLDecoder.decode(s, "utf-8");
		} catch (Exception e) {
			throw new InterruptedException();
		}

		return decoded;
	}

	/**
	 * Reads the request line "METHOD URI [VERSION]", then header lines up to the first blank line;
	 * header names are lower-cased, so lookups such as "content-length" work whatever case the
	 * client used.
	 */
	private void decodeHeader(BufferedReader reader)
			throws InterruptedException {
		try {
			String inLine = reader.readLine();
			if (inLine == null) {
				return;
			}

			StringTokenizer st = new StringTokenizer(inLine);
			if (!st.hasMoreTokens()) {
				Response.sendError(output, Response.Status.BAD_REQUEST,
						"bad request: Syntax error");
				throw new InterruptedException();
			}

			requestParams.put("method", st.nextToken());

			if (!st.hasMoreTokens()) {
				Response.sendError(output, Response.Status.BAD_REQUEST,
						"bad request: missing uri");
				throw new InterruptedException();
			}

			String uri = st.nextToken();
			int qmi = uri.indexOf('?');
			// With a query, only the decoded text after '?' is kept and the path is dropped, so
			// "/upload?x=1" yields "x=1".
			if (qmi >= 0) {
				uri = decodeUrl(uri.substring(qmi + 1));
			} else {
				uri = decodeUrl(uri);
			}

			// Header lines are read only when the request line has a third token such as
			// "HTTP/1.1".
			if (st.hasMoreTokens()) {
				String line = reader.readLine();
				while (line != null && line.trim().length() > 0) {
					int p = line.indexOf(':');
					if (p >= 0) {
						headers.put(line.substring(0, p).trim()
								.toLowerCase(Locale.US), line.substring(p+1).trim());
					}
					line = reader.readLine();
				}
			}

			requestParams.put("uri", uri);
		} catch (IOException ioe) {
			Response.sendError(output, Response.Status.INTERNAL_ERROR,
					"IOException decodeHeader");
			throw new InterruptedException();
		}
	}

	/**
	 * Streams the multipart body to tempFile in 1024-byte reads. The first chunk is joined with
	 * the body bytes already in buffer, so parseMultipart can find where the file data starts.
	 * Middle chunks are written whole, and the last one is extended by one more read so the
	 * closing boundary can be found and left out. Afterwards the temp file is renamed to the path
	 * stored under the "file" field.
	 */
	private void readBody(String contentType, RandomAccessFile tempFile)
			throws IOException, InterruptedException {

		int bIndex = contentType.indexOf("boundary=");
		boundary = contentType.substring(bIndex + "boundary=".length(),
				contentType.length());
		// A quoted value such as boundary="abc" loses its quotes; a lone '"' is kept, since the
		// length must exceed 1.
		if (boundary.length() > 1 && boundary.startsWith("\"") && boundary.endsWith("\"")) {
			boundary = boundary.substring(1, boundary.length() - 1);
		}

		// Body bytes that arrived together with the head; empty when the head ends exactly at
		// bufferLength.
		byte infoTmp[] = new byte[bufferLength - headerEnd];
		if (headerEnd < bufferLength) {
			System.arraycopy(buffer, 0 + headerEnd, infoTmp, 0, infoTmp.length);
		}

		if (headerEnd < bufferLength) {
			remainingBytes -= bufferLength - headerEnd + 1;

		} else if (headerEnd == 0 || remainingBytes == Long.MAX_VALUE) {
			remainingBytes = 0;
		}

		int rlen = 0;

		if (remainingBytes > 0) {
			int count = 1;
			int mybufferLength = 1024;
			byte tempBuf[] = new byte[mybufferLength];

			while (rlen >= 0 && remainingBytes > 0) {
				rlen = input.read(tempBuf, 0, mybufferLength);

				if (rlen <= 0) {
					break;
				}
				remainingBytes -= rlen;

				// First chunk while more than 1024 bytes remain: the part header must lie within
				// infoTmp plus this chunk.
				if (remainingBytes > mybufferLength && count == 1) {
					// READER SKIP BOUNDARY
					byte temp[] = new byte[infoTmp.length + rlen];
					System.arraycopy(infoTmp, 0, temp, 0, infoTmp.length);
					System.arraycopy(tempBuf, 0, temp, 0 + infoTmp.length, rlen);

					parseMultipart(boundary, temp);
					offset = Integer.parseInt(formFields.get("offset"));
					boundaryinfo = formFields.get("boundaryinfo");
					// READER SKIP BOUNDARY END

					checkRange(temp.length, offset, temp.length - offset);
					tempFile.write(temp, offset, temp.length - offset);
				} else if (remainingBytes > mybufferLength && count > 1) {
					tempFile.write(tempBuf, 0, rlen);
				}

				else if (remainingBytes <= mybufferLength && count == 1) {
					byte temp[] = new byte[infoTmp.length + rlen
							+ (int) Math.max(0, remainingBytes)];
					System.arraycopy(infoTmp, 0, temp, 0, infoTmp.length);
					System.arraycopy(tempBuf, 0, temp, 0 + infoTmp.length, rlen);
					if (remainingBytes > 0) {
						int read = input.read(tempBuf, 0, mybufferLength);
						if (read > 0) {
							remainingBytes -= read;
						}
						// When the extra read goes past Content-Length, remainingBytes is
						// negative, and adding it trims read to the bytes of this body.
						if (remainingBytes < 0) {
							read += remainingBytes;
						}
						for (int i = 0; i < read; i++) {
							temp[infoTmp.length + rlen + i] = tempBuf[i];
						}
					}

					parseMultipart(boundary, temp);
					offset = Integer.parseInt(formFields.get("offset"));
					boundaryinfo = formFields.get("boundaryinfo");
					int index[] = findSequence(ByteBuffer.wrap(temp),
							boundaryinfo.getBytes());
					// Fewer than two matches means the closing delimiter is absent; checkRange(0,
					// 0, -1) always fails and aborts with 400.
					if (index.length < 2) {
						checkRange(0, 0, -1);
					}
					int filelen = index[1] - offset - 4;

					checkRange(temp.length, offset, filelen);
					tempFile.write(temp, offset, filelen);
				} else if (remainingBytes <= mybufferLength && count > 1) {
					byte temp[] = new byte[rlen + (int) Math.max(0, remainingBytes)];
					System.arraycopy(tempBuf, 0, temp, 0, rlen);
					if (remainingBytes > 0) {
						int read = input.read(tempBuf, 0, mybufferLength);
						if (read > 0) {
							remainingBytes -= read;
							if (remainingBytes < 0) {
								read += remainingBytes;
							}
							System.arraycopy(tempBuf, 0, temp, 0 + rlen, read);
						}
					}

					int index[] = findSequence(ByteBuffer.wrap(temp),
							boundaryinfo.getBytes());
					if (index.length == 0) {
						tempFile.write(temp);
					} else {
						checkRange(temp.length, 0, index[0] - 4);
						tempFile.write(temp, 0, index[0] - 4);
					}
				}
				// Publishes the count still outstanding to the manager after each chunk.
				manager.remainingBytes = remainingBytes;
				
				count++;
			}
		} else {
			// FILE is small, buffer contains all
			parseMultipart(boundary, infoTmp);
			offset = Integer.parseInt(formFields.get("offset"));
			boundaryinfo = formFields.get("boundaryinfo");
			// Searches the whole buffer, head included, so headerEnd is subtracted to get a body
			// position. Example: headerEnd 200, offset 50 and a last match at 260 give 260 - 200 -
			// 50 - 4 = 6 file bytes at buffer positions 250 to 255.
			int index[] = findSequence(ByteBuffer.wrap(buffer),
					boundaryinfo.getBytes());
			if (index.length == 0) {
				checkRange(0, 0, -1);
			}
			int filelen = index[index.length - 1] - headerEnd - offset - 4;
			checkRange(buffer.length, headerEnd + offset, filelen);
			tempFile.write(buffer, headerEnd + offset, filelen);
			manager.remainingBytes = remainingBytes;
		}

		tempFile.close();
		// 移动文件前改名
		TempFile temp = tempFiles.get(tempFile);
		// Only the part whose form name is "file" supplies the target path.
		String fileName = uploadedFiles.get("file");
		temp.moveTo(fileName);
		manager.onFileUploaded(fileName);
	}

	/**
	 * Passes only when 0 <= start, 0 <= count and start + count <= length; comparing start with
	 * length - count keeps the sum from overflowing int.
	 */
	private void checkRange(int length, int start, int count)
			throws InterruptedException {
		if (start < 0 || count < 0 || start > length - count) {
			Response.sendError(output, Response.Status.BAD_REQUEST,
					"BAD REQUEST: malformed multipart body");
			throw new InterruptedException();
		}
	}

	/**
	 * Parses only the multipart head. The first "\r\n\r\n" gives offset, and the text from byte 2
	 * up to it is split into lines, so the leading "--" is dropped and the first line becomes
	 * boundaryinfo. A part with a content-type header is treated as a file, and its bare name goes
	 * into uploadedFiles; other parts become formFields entries.
	 */
	private void parseMultipart(String boundary, byte datas[])
			throws InterruptedException {
		int index = 0;

		try {
			ByteBuffer buffer = ByteBuffer.wrap(datas);
			boolean found = false;
			for (; index + 3 < buffer.limit(); index++) {
				if (buffer.get(index) == 13 && buffer.get(index + 1) == 10
						&& buffer.get(index + 2) == 13
						&& buffer.get(index + 3) == 10) {
					index += 3;
					found = true;
					break;
				}
			}
			if (!found) {
				Response.sendError(output, Response.Status.BAD_REQUEST,
						"BAD REQUEST: malformed multipart body");
				throw new InterruptedException();
			}
			// index points at the terminator's last '\n', so adding 1 makes offset the first data
			// byte.
			index += 1;
			formFields.put("offset", "" + index);

			pendingText = new String(datas, 2, Math.min(index, datas.length - 2), "utf-8");
			currentLine = null;
			readLine(null);
			while (currentLine != null) {
				if (!currentLine.contains(boundary)) {
					Response
							.sendError(
									output,
									Response.Status.BAD_REQUEST,
									"BAD REQUEST: multipart but chunk does not start with boundary");
					throw new InterruptedException();
				}
				formFields.put("boundaryinfo", currentLine);
				Map<String, String> partHeaders = new HashMap<String, String>();
				readLine(null);
				while (currentLine != null && currentLine.trim().length() > 0) {
					int indexh = currentLine.indexOf(':');

					if (indexh != -1) {
						partHeaders.put(currentLine.substring(0, indexh).trim()
								.toLowerCase(Locale.US), currentLine.substring(
								indexh + 1).trim());
					}
					// Passing "" makes text that runs out end the header loop as a blank line
					// would, rather than as null.
					readLine("");
				}

				if (currentLine == null) {
					break;
				}

				String contentDisposition = partHeaders
						.get("content-disposition");
				if (contentDisposition == null) {
					Response
							.sendError(
									output,
									Response.Status.BAD_REQUEST,
									"BAD REQUEST: Content type is multipart/form-data but no content-disposition info found.");
					throw new InterruptedException();
				}

				StringTokenizer st = new StringTokenizer(contentDisposition,
						";");
				Map<String, String> disposition = new HashMap<String, String>();
				while (st.hasMoreTokens()) {
					String token = st.nextToken();
					int indexh = token.indexOf('=');
					if (indexh != -1) {
						disposition.put(token.substring(0, indexh).trim()
								.toLowerCase(Locale.US), token
								.substring(indexh + 1).trim());
					}
				}

				String pname = disposition.get("name");
				// Strips the quotes around name="...".
				pname = pname.substring(1, pname.length() - 1);

				String value = "";
				if (partHeaders.get("content-type") != null) {
					value = disposition.get("filename");
					value = value.substring(1, value.length() - 1);

					// Keeps only the last path segment, whether the client used backslashes or
					// slashes, so "C:\dir\a.TXT" becomes "a.TXT" and then "a.txt".
					int index2 = value.lastIndexOf("\\");
					if (index2 != -1) {
						value = value.substring(index2 + 1);
					}
					// 只保留文件名，防止写到目标目录之外
					index2 = value.lastIndexOf("/");
					if (index2 != -1) {
						value = value.substring(index2 + 1);
					}

					// only the name is lower-cased, as the page's later requests name it; the
					// folder's path stays as it is
					uploadedFiles.put(pname,DDFileManager.getOriginalWifiPath() + File.separator+value.toLowerCase(Locale.CHINA));

					// Skips to the next boundary line; the text stops at the file part's header
					// end, so this usually ends with currentLine null.
					do {
						readLine(null);
					} while (currentLine != null
							&& !currentLine.contains(boundary));
				} else {
					// Non-file parts join lines up to the boundary, cutting the "\r\n" before it
					// when the boundary shares a line with the value.
					while (currentLine != null && !currentLine.contains(boundary)) {
						readLine(null);
						if (currentLine != null) {
							index = currentLine.indexOf(boundary);
							if (index == -1) {
								value += currentLine;
							} else {
								value += currentLine.substring(0,
										index - "\r\n".length());
							}
						}
					}
				}
				formFields.put(pname, value);
			}
			// At least one boundary line must have been seen, or the body is rejected.
			String info = formFields.get("boundaryinfo");
			if (info == null || info.length() == 0) {
				Response.sendError(output, Response.Status.BAD_REQUEST,
						"BAD REQUEST: malformed multipart body");
				throw new InterruptedException();
			}
		} catch (IOException ioe) {
			Response.sendError(output, Response.Status.INTERNAL_ERROR,
					"SERVER INTERNAL ERROR: IOException: " + ioe.getMessage());
			throw new InterruptedException();
		}
	}

	/**
	 * Returns the start indices of non-overlapping matches of pattern in datas, in ascending
	 * order.
	 */
	private static int[] findSequence(ByteBuffer datas, byte[] pattern) {
		List<Integer> list = new ArrayList<Integer>();
		int index = -1;
		int len = pattern.length;
		int count = 0;
		for (int i = 0; i < datas.limit(); i++) {
			byte b = datas.get(i);
			if (b == pattern[count]) {
				if (count == 0) {
					index = i;
				}
				count++;
				if (count == len) {
					list.add(index);
					count = 0;
					index = -1;
				}
			} else {
				// On a mismatch, the scan restarts one past where the partial match began (the
				// loop's i++ adds the one); for example, "aab" is found at 1 in "aaab".
				i = i - count;
				count = 0;
				index = -1;
			}
		}
		int result[] = new int[list.size()];
		for (int i = 0; i < result.length; i++) {
			result[i] = list.get(i);
		}

		return result;
	}

	/**
	 * Creates a "DDReader-" temp file in the "originalwifi" folder of external storage and
	 * registers it in tempFiles; it returns null on any failure, which serve turns into an
	 * IOException.
	 */
	private RandomAccessFile openTempFile() {
		RandomAccessFile raf = null;
		try {
			String toDiskPath = null;
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				toDiskPath = Environment.getExternalStorageDirectory()
						.getAbsolutePath();
			}
			toDiskPath += "/originalwifi";
			TempFile tempFile = new TempFile(toDiskPath);

			raf = new RandomAccessFile(tempFile.getPath(), "rw");
			tempFiles.put(raf, tempFile);

		} catch (Exception e) {
			System.err.println("Error: " + e.getMessage());
		}
		return raf;
	}

	/**
	 * Remaining multipart head text that readLine has not yet split into lines.
	 */
	private String pendingText;
	private String currentLine;

	/**
	 * Moves the next "\r\n"-ended line from pendingText into the field currentLine; when no
	 * terminator remains, the field takes the argument, so callers choose null or "" as the end
	 * marker. Text after the last "\r\n" is never returned.
	 */
	private void readLine(String currentLine) {
		int index = pendingText.indexOf("\r\n");
		if (index != -1) {
			this.currentLine = pendingText.substring(0, index);
			pendingText = pendingText.substring(index + 2);
		} else {
			this.currentLine = currentLine;
		}
	}

	/**
	 * Reads the head, decodes it, runs any upload, then passes the URI, method and headers to the
	 * manager and sends its response. Every error path clears manager.busy, and input is always
	 * closed at the end.
	 */
	public final void serve() {
		try {
			if (input == null) {
				return;
			}
			int rlen = input.read(buffer, 0, 8192);
			while (rlen > 0) {
				// 有数据到达
				// 用bufferLength累计缓冲的数据量
				bufferLength += rlen;
				// 查找http头部和内容的分隔点--"\r\n\r\n"处

				int n = 0;
				// Each read appends at bufferLength; the loop stops once the terminator appears,
				// the stream ends, or the 8192-byte buffer is full, because a zero-length read
				// returns 0.
				for (int j = 0;j+3<bufferLength; j++) {
					if (buffer[j] == '\r'
							&& buffer[j + 1] == '\n'
							&& buffer[j + 2] == '\r'
							&& buffer[j + 3] == '\n') {
						n = j+4;
						break;
					}
				}
				
				headerEnd = n;
				if (headerEnd > 0) {
					// 头部结束已找到，退出读取头部
					break;
				}
				// 再读取头部，直到找到"\r\n\r\n"处
				rlen = input.read(buffer, bufferLength, 8192 - bufferLength);

			}
			// 对读取到内容进行处理---请求头的解析
			BufferedReader intputReader = new BufferedReader(
					new InputStreamReader(new ByteArrayInputStream(buffer, 0,
							bufferLength)));

			requestParams = new HashMap<String, String>();
			formFields = new HashMap<String, String>();
			headers = new HashMap<String, String>();
			uploadedFiles = new HashMap<String, String>();

			decodeHeader(intputReader);

			// Verbs outside GET, PUT, POST and DELETE, such as HEAD, get a 400.
			WifiManager.Method method = WifiManager.Method.fromName(requestParams.get("method"));
			if (method == null) {
				Response.sendError(output, Response.Status.BAD_REQUEST,
						"BAD REQUEST: Syntax error.");
				throw new InterruptedException();
			}
			// 请求头的解析完毕
			remainingBytes = getContentLength(headers);

			// 始化参数设置
			if (WifiManager.Method.POST.equals(method)) {
				// POST请求的处理（其他请求直接用已取得的headers调用处理函数）
				long size = remainingBytes;

				// Only one upload runs at a time; a second POST gets a 200 reply with the JSON
				// body status 2.
				if (manager.busy) {
					// 发送忙消息
					new Response(Response.Status.OK, "text/plain", "{\"status\":2}")
							.send(output);
					input.close();
					return;
				}  else {
					// 剩余空间不足上传大小的两倍时拒绝
					if (size > Long.MAX_VALUE / 2
							|| DeviceUtil.getAvailableStorage() <= 2L * size) {
						throw new ServerSpaceException(this);
					}
					manager.busy = true;
					manager.contentLength = size;
					manager.remainingBytes = size - 1;
				}

				RandomAccessFile tempfile = openTempFile();
				if (tempfile == null) {
					throw new IOException("temp file unavailable");
				}
				tempfile.seek(0);

				StringTokenizer st = null;
				String mime = "";
				String contentTypeHeader = headers.get("content-type");

				if (contentTypeHeader != null) {
					st = new StringTokenizer(
							contentTypeHeader, ",; ");
					if (st.hasMoreTokens()) {
						mime = st.nextToken();
					}
				}

				// A non-multipart POST skips body reading and goes straight to the handler.
				if ("multipart/form-data".equalsIgnoreCase(mime)) {
					if (!st.hasMoreTokens()) {
						Response.sendError(output, Response.Status.BAD_REQUEST,
								"missing boundary");
						throw new InterruptedException();
					}
					readBody(contentTypeHeader, tempfile);
				}
			}

			// The URI, or the query text when one was given, is lower-cased before dispatch.
			String uri = requestParams.get("uri").toLowerCase(Locale.US);

			Response respond = manager.handleRequest(uri,
					method, headers);

			if (respond == null) {
				Response.sendError(output, Response.Status.INTERNAL_ERROR,
						"server internal error");
				throw new InterruptedException();
			}
			respond.send(output);

			if (WifiManager.Method.POST.equals(method)) {
				manager.busy = false;
			}

		} catch (IOException ioe) {

			Response.sendError(output, Response.Status.INTERNAL_ERROR,
					"server internal error: IOException:");
			manager.busy = false;
		} catch (ServerSpaceException spaceErr) {
			// The client receives the code "3" as the message for lack of space.
			Response.sendError(output, Response.Status.INTERNAL_ERROR, "3");
			manager.busy = false;
		} catch (InterruptedException e) {
			manager.busy = false;
		} finally {
			// Setting input to null makes any later call to serve return at once.
			try {
				if (input != null) {
					input.close();
					input = null;
				}
			} catch (IOException ioe) {
				ioe.printStackTrace();
			}
		}
	}

	/**
	 * 表示服务器端的空间不足，向客户端传递
	 * 
	 */
	static class ServerSpaceException extends Exception {
		final WifiHttpSession session;

		public ServerSpaceException(WifiHttpSession session) {
			this.session = session;
		}

	}

	static class TempFile {

		private File f;

		public TempFile(String tempdir) throws IOException {
			f = File.createTempFile("DDReader-", "", new File(tempdir));
		}

		public final String getPath() {
			return f.getAbsolutePath();
		}

		public final void moveTo(String newPath) {
			f.renameTo(new File(newPath));
		}
	}

}
