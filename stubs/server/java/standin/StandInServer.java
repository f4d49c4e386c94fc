/*
 * Stand-in web server for every host the app calls (its game server and the ad, news, portal, forms
 * and app-lookup services, none of which can be had here). It listens on 127.0.0.1: HTTP on port 80
 * and HTTPS on port 443 with the certificate in stubs/server/standin.p12; the app's host names reach
 * it through stubs/hosts (-Djdk.net.hosts.file). It answers from what it is sent and holds, and from
 * the files in stubs/data. Tests and the start example call start() before the app runs.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

public class StandInServer {

	/** One request as the services see it. */
	static class Request {
		final String method, host, path;
		final Map<String, String> params = new LinkedHashMap<String, String>();
		final String body;

		Request(HttpExchange ex) throws IOException {
			method = ex.getRequestMethod();
			String h = ex.getRequestHeaders().getFirst("Host");
			host = h == null ? "" : h.replaceFirst(":\\d+$", "").toLowerCase();
			path = ex.getRequestURI().getPath();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			InputStream in = ex.getRequestBody();
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) > 0) {
				bytes.write(buffer, 0, count);
			}
			body = bytes.toString("UTF-8");
			parse(ex.getRequestURI().getRawQuery());
			String type = ex.getRequestHeaders().getFirst("Content-Type");
			if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
				parse(body);
			}
		}

		private void parse(String query) throws IOException {
			if (query == null || query.isEmpty()) {
				return;
			}
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
				params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}

		String param(String name) {
			String value = params.get(name);
			return value == null ? "" : value;
		}
	}

	/** A service's answer. */
	static class Response {
		final int status;
		final String type;
		final byte[] body;

		Response(int status, String type, byte[] body) {
			this.status = status;
			this.type = type;
			this.body = body;
		}

		static Response text(String type, String text) {
			return new Response(200, type + "; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		static Response notFound(Request request) {
			return new Response(404, "text/plain; charset=utf-8",
					("no stand-in for " + request.host + request.path).getBytes(StandardCharsets.UTF_8));
		}
	}

	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) {
			return;
		}
		HttpServer http;
		try {
			http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (java.net.BindException e) {
			// Already serving: started from another class loader of the same test run.
			started = true;
			return;
		}
		HttpsServer https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
		for (HttpServer server : new HttpServer[] { http, https }) {
			server.createContext("/", StandInServer::serve);
			server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
				Thread t = new Thread(r, "stand-in server");
				t.setDaemon(true);
				return t;
			}));
			server.start();
		}
		started = true;
	}

	private static SSLContext sslContext() throws Exception {
		char[] password = "standin".toCharArray();
		KeyStore keys = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream("stubs/server/standin.p12")) {
			keys.load(in, password);
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(keys, password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(kmf.getKeyManagers(), null, null);
		return context;
	}

	private static void serve(HttpExchange ex) throws IOException {
		Response response;
		try {
			Request request = new Request(ex);
			response = route(request);
		} catch (Exception e) {
			response = new Response(500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		ex.getResponseHeaders().set("Content-Type", response.type);
		ex.sendResponseHeaders(response.status, response.body.length == 0 ? -1 : response.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(response.body);
		}
	}

	private static Response route(Request request) throws Exception {
		String path = request.path.toLowerCase();
		if (path.startsWith("/iqschool/")) {
			return GameServer.handle(request);
		}
		if (request.host.equals("portal.example")) {
			return PortalServer.handle(request);
		}
		if (path.startsWith("/files/")) {
			return DataFiles.handle(request);
		}
		if (path.equals("/app/android_recommends.xml")) {
			return RecommendsServer.handle(request);
		}
		if (path.startsWith("/app/appgetad2/")) {
			return AdServer.handle(request);
		}
		if (path.equals("/app_msg.aspx")) {
			return NewsServer.handle(request);
		}
		if (path.equals("/api/1/apps/lookup.json")) {
			return AppLookupServer.handle(request);
		}
		if (request.host.equals("www.formhost.example")) {
			return FormServer.handle(request);
		}
		if (request.host.equals("auth.example") && path.startsWith("/checkauth/")) {
			return GiftCheck.handle(request);
		}
		if (request.host.equals("eventhost.example")) {
			return EventHost.handle(request);
		}
		return Response.notFound(request);
	}
}
