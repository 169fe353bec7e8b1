/*
 * Stand-in for the SDK's servers (http://ads.example/... and http://api.example/...), which can't be
 * had here. The app reaches it as an HTTP proxy (-Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=PORT),
 * so its URLs stay as written. Serves the push list (data/push.json) and the ad params
 * (data/adsid.json), the icons, banner pictures and download file they name (data/icons, banners,
 * files), and answers the remove-ads check "0" (not paid) whatever is posted.
 * Run from the project root: java stubs/com/dalnobex/ad/server/AdServer.java PORT [DATA_DIR]
 */
package com.dalnobex.ad.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;

public class AdServer {
	public static final String DATA_DIR = "stubs/com/dalnobex/ad/server/data";

	/** Starts on the loopback port (0 picks a free one); stop() it when done. */
	public static HttpServer start(int port, final File dataDir) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// a proxied request carries the whole URL; only its path matters
				String path = ex.getRequestURI().getPath();
				InputStream in = ex.getRequestBody();
				byte[] body = in.readAllBytes();
				in.close();
				System.out.println("AdServer: " + ex.getRequestMethod() + " " + ex.getRequestURI()
						+ (body.length > 0 ? " " + new String(body, StandardCharsets.UTF_8) : ""));
				if (path.equals("/ruiyousdk/PushServlet")) {
					sendFile(ex, new File(dataDir, "push.json"), "application/json; charset=UTF-8");
				} else if (path.equals("/launcherserver/service/company/getAdsId")) {
					sendFile(ex, new File(dataDir, "adsid.json"), "application/json; charset=UTF-8");
				} else if (path.equals("/sdk/removeAdvert")) {
					send(ex, 200, "0".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else if (path.matches("/ruiyousdk/(icons|banners|files)/[\\w.-]+")) {
					String name = path.substring("/ruiyousdk/".length());
					String type = name.endsWith(".png") ? "image/png" : "application/vnd.android.package-archive";
					sendFile(ex, new File(dataDir, name), type);
				} else {
					send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
				}
			}
		});
		server.setExecutor(Executors.newCachedThreadPool());
		server.start();
		return server;
	}

	private static void sendFile(HttpExchange ex, File f, String type) throws IOException {
		if (f.isFile()) {
			send(ex, 200, Files.readAllBytes(f.toPath()), type);
		} else {
			send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
		}
	}

	private static void send(HttpExchange ex, int code, byte[] data, String type) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, data.length);
		OutputStream os = ex.getResponseBody();
		os.write(data);
		os.close();
	}

	public static void main(String[] args) throws IOException {
		int port = Integer.parseInt(args[0]);
		File dataDir = new File(args.length > 1 ? args[1] : DATA_DIR);
		HttpServer server = start(port, dataDir);
		System.out.println("AdServer on 127.0.0.1:" + server.getAddress().getPort() + ", data " + dataDir.getAbsolutePath());
	}
}
