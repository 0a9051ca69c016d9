package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import standin.DeviceState.CamFile;

/**
 * Stand-in for a camera's file server (the port the P2P tunnel maps, 3301 on the camera), on
 * 127.0.0.1: answers P2PClientApis' download, upload and download_thumbs requests over the files
 * the cloud lists for the camera (DeviceApi.addFile), one TCP connection a request.
 */
public final class CameraFiles {

	/** result_code of a download whose source is not on the card, or whose offset is past its end. */
	public static final int NO_FILE = 1;
	public static final int BAD_OFFSET = 2;
	private static final int BLOCK = 1024 * 1024;

	private final Cloud cloud;
	private final String devId;
	private final ServerSocket server;
	/** Downloads stop sending at this file position until it is set back to -1 (-1: no hold). */
	public volatile long holdAt = -1;

	private CameraFiles(Cloud cloud, String devId) throws IOException {
		this.cloud = cloud;
		this.devId = devId;
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread t = new Thread(this::accept, "CameraFiles-" + devId);
		t.setDaemon(true);
		t.start();
	}

	public static CameraFiles start(Cloud cloud, String devId) throws IOException {
		return new CameraFiles(cloud, devId);
	}

	public int port() {
		return server.getLocalPort();
	}

	public void stop() throws IOException {
		server.close();
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "CameraFiles-conn");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		try (Socket sock = s) {
			InputStream in = sock.getInputStream();
			OutputStream out = sock.getOutputStream();
			JsonObject req = JsonParser.parseString(readJson(in)).getAsJsonObject();
			String method = req.get("method").getAsString();
			String source = req.has("source") ? req.get("source").getAsString() : null;
			if ("download".equals(method)) {
				download(in, out, file(source), req.get("download_offset").getAsLong());
			} else if ("upload".equals(method)) {
				upload(in, out, req.get("target").getAsString(), req.get("size").getAsLong(), req.get("upload_offset").getAsLong());
			} else if ("download_thumbs".equals(method)) {
				thumbs(in, out, file(source));
			}
		} catch (Exception e) {
			// the phone closed the connection (pause, stop) or sent something else
		}
	}

	/** Replies, then sends the file from the offset in 1 MiB blocks, each after the phone's "ok". */
	private void download(InputStream in, OutputStream out, byte[] data, long offset) throws IOException, InterruptedException {
		if (data == null || offset < 0 || offset >= data.length) {
			reply(out, data == null ? NO_FILE : BAD_OFFSET, data == null ? "file not found" : "offset out of range");
			return;
		}
		reply(out, 0, "ok");
		long pos = offset;
		while (pos < data.length) {
			if (pos > offset && (pos - offset) % BLOCK == 0) {
				readFully(in, 2);
			}
			while (holdAt >= 0 && pos >= holdAt) {
				Thread.sleep(20);
			}
			long end = Math.min(data.length, pos + BLOCK - (pos - offset) % BLOCK);
			if (holdAt >= 0 && holdAt > pos) {
				end = Math.min(end, holdAt);
			}
			out.write(data, (int) pos, (int) (end - pos));
			out.flush();
			pos = end;
		}
	}

	/** Receives size - offset bytes, reporting the stored position after every read, then keeps the file. */
	private void upload(InputStream in, OutputStream out, String target, long size, long offset) throws IOException {
		byte[] old = file(target);
		byte[] data = new byte[(int) size];
		if (old != null) {
			System.arraycopy(old, 0, data, 0, (int) Math.min(offset, Math.min(old.length, size)));
		}
		reply(out, 0, "ok");
		long pos = offset;
		byte[] buf = new byte[64 * 1024];
		while (pos < size) {
			int n = in.read(buf, 0, (int) Math.min(buf.length, size - pos));
			if (n < 0) {
				return;
			}
			System.arraycopy(buf, 0, data, (int) pos, n);
			pos += n;
			out.write(("{\"position\":" + pos + "}").getBytes(StandardCharsets.US_ASCII));
			out.flush();
		}
		synchronized (cloud.state) {
			CamFile f = find(target);
			if (f == null) {
				DeviceApi.addFile(cloud, devId, target, data);
			} else {
				f.data = data;
				f.time = System.currentTimeMillis();
			}
		}
	}

	/** Sends the size alone ("0" when there is no such file), waits for "ok", then the bytes. */
	private void thumbs(InputStream in, OutputStream out, byte[] data) throws IOException {
		out.write(String.valueOf(data == null ? 0 : data.length).getBytes(StandardCharsets.US_ASCII));
		out.flush();
		if (data == null || data.length == 0) {
			return;
		}
		readFully(in, 2);
		out.write(data);
		out.flush();
	}

	private byte[] file(String path) {
		synchronized (cloud.state) {
			CamFile f = find(path);
			return f == null ? null : f.data;
		}
	}

	private CamFile find(String path) {
		DeviceState.Camera cam = cloud.state.devices.cameras.get(devId);
		for (CamFile f : cam.files) {
			if (f.path.equals(path)) {
				return f;
			}
		}
		return null;
	}

	private static void reply(OutputStream out, int code, String msg) throws IOException {
		out.write(("{\"result_code\":" + code + ",\"result_msg\":\"" + msg + "\"}").getBytes(StandardCharsets.US_ASCII));
		out.flush();
	}

	/** Reads one JSON object: up to the byte where the braces balance. */
	private static String readJson(InputStream in) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		int depth = 0;
		int c;
		while ((c = in.read()) != -1) {
			if (c == '{') {
				depth++;
			}
			if (depth > 0) {
				b.write(c);
			}
			if (c == '}' && depth > 0 && --depth == 0) {
				break;
			}
		}
		return b.toString(StandardCharsets.UTF_8);
	}

	private static void readFully(InputStream in, int n) throws IOException {
		if (in.readNBytes(n).length < n) {
			throw new IOException("closed");
		}
	}
}
