/*
 * Stand-in for the files the other stand-ins name (ad images, app icons, the news page): any host's
 * /files/<name> answers stubs/data/<name>.
 */
package standin;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

class DataFiles {

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String name = request.path.substring("/files/".length());
		Path file = Paths.get("stubs/data", name);
		if (name.contains("/") || !Files.isRegularFile(file)) {
			return StandInServer.Response.notFound(request);
		}
		String type = name.endsWith(".png") ? "image/png" : "text/html; charset=utf-8";
		return new StandInServer.Response(200, type, Files.readAllBytes(file));
	}

	/** The address under which file is served on host. */
	static String url(String host, String file) {
		return "http://" + host + "/files/" + file;
	}
}
