// Stand-in for the game's content server (AMPS asset catalog and file hosting; a game's server is
// not rebuilt): serves the catalog of the regular files in a folder (read afresh on every request)
// and those files, on localhost only. Logs each request it receives under tag "ContentServer".
package contentserver;

import android.util.Log;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import org.json.JSONArray;
import org.json.JSONObject;

public class ContentServer {
	private static final String TAG = "ContentServer";
	private final File folder;
	private final int port;
	private final int chunkDelayMillis;
	private final HttpServer server;
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public ContentServer(File folder, int port, int chunkDelayMillis) throws IOException {
		this.folder = folder;
		this.port = port;
		this.chunkDelayMillis = chunkDelayMillis;
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(executor);
		server.start();
	}

	public void stop() {
		server.stop(0);
		executor.shutdownNow();
	}

	private void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		Log.i(TAG, ex.getRequestMethod() + " " + ex.getRequestURI());
		String[] parts = path.split("/", 4);
		try {
			File asset = parts.length == 4 && parts[1].equals("downloadasset") ? fileOf(parts[3]) : null;
			if (parts.length == 3 && parts[1].equals("listassets")) {
				send(ex, 200, catalog(parts[2], ex.getRequestURI().getRawQuery()).toString());
			} else if (asset != null) {
				ex.getResponseHeaders().set("Location", "http://localhost:" + port + "/files/" + asset.getName());
				ex.sendResponseHeaders(302, -1);
			} else if (parts.length >= 3 && parts[1].equals("files") && inFolder(new File(folder, path.substring(7)))) {
				sendFile(ex, new File(folder, path.substring(7)));
			} else {
				send(ex, 404, "Not found: " + path);
			}
		} catch (Exception e) {
			Log.e(TAG, "Request failed: " + path, e);
		} finally {
			ex.close();
		}
	}

	private JSONObject catalog(String app, String rawQuery) throws Exception {
		Map<String, String> query = new HashMap<String, String>();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] kv = pair.split("=", 2);
			query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
		}
		JSONArray data = new JSONArray();
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (!f.isFile()) {
				continue;
			}
			String asset = assetName(f);
			boolean zip = f.getName().endsWith(".zip");
			JSONObject o = new JSONObject();
			o.put("asset", asset).put("fileName", f.getName()).put("assetVersion", "1");
			for (String key : new String[] { "language", "deviceModel", "screenSize", "assetQuality" }) {
				o.put(key, query.containsKey(key) ? query.get(key) : "");
			}
			o.put("url", "http://localhost:" + port + "/downloadasset/" + app + "/" + URLEncoder.encode(asset, "UTF-8").replace("+", "%20"));
			o.put("archive", zip).put("extractToSubdirectory", false).put("assetType", "Required");
			o.put("fileSize", String.valueOf(f.length()));
			o.put("fileSizeUncompressed", String.valueOf(zip ? unzippedSize(f) : f.length()));
			data.put(o);
		}
		return new JSONObject().put("result", new JSONObject().put("data", data));
	}

	private static String assetName(File f) {
		int dot = f.getName().lastIndexOf('.');
		return dot > 0 ? f.getName().substring(0, dot) : f.getName();
	}

	private File fileOf(String asset) {
		File[] files = folder.listFiles();
		for (File f : files == null ? new File[0] : files) {
			if (f.isFile() && assetName(f).equals(asset)) {
				return f;
			}
		}
		return null;
	}

	private static long unzippedSize(File f) throws IOException {
		long sum = 0;
		try (ZipFile zip = new ZipFile(f)) {
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements();) {
				sum += Math.max(0, e.nextElement().getSize());
			}
		}
		return sum;
	}

	private boolean inFolder(File f) throws IOException {
		return f.isFile() && f.getCanonicalPath().startsWith(folder.getCanonicalPath() + File.separator);
	}

	private static void send(HttpExchange ex, int code, String body) throws IOException {
		byte[] bytes = body.getBytes("UTF-8");
		ex.sendResponseHeaders(code, bytes.length);
		ex.getResponseBody().write(bytes);
	}

	private void sendFile(HttpExchange ex, File f) throws Exception {
		ex.sendResponseHeaders(200, f.length() == 0 ? -1 : f.length());
		OutputStream out = ex.getResponseBody();
		try (InputStream in = new FileInputStream(f)) {
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
				out.flush();
				if (chunkDelayMillis > 0) {
					Thread.sleep(chunkDelayMillis);
				}
			}
		}
	}
}
