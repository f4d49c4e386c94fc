/*
 * Stand-in for the 42matters app-lookup API (42matters.com/api/1/apps/lookup.json?p=<package>&access_token=...,
 * an outside service, not rebuilt here): an app listed in stubs/data/apps-lookup.txt is answered as JSON
 * that starts with "cat_int", as History reads it, its icon on the stand-in; an unknown app or a
 * missing token gets an error object.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.json.JSONObject;

class AppLookupServer {

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		if (request.param("access_token").isEmpty()) {
			return new StandInServer.Response(401, "application/json", "{\"error\":\"access_token missing\"}".getBytes(StandardCharsets.UTF_8));
		}
		for (String line : Files.readAllLines(Paths.get("stubs/data/apps-lookup.txt"), StandardCharsets.UTF_8)) {
			String[] app = line.split("\\|");
			if (!line.startsWith("#") && app[0].equals(request.param("p"))) {
				// Sends only four fields, cat_int first; the lookup API's answer has many more.
				return StandInServer.Response.text("application/json", "{\"cat_int\":" + app[2]
						+ ",\"package_name\":" + JSONObject.quote(app[0]) + ",\"title\":" + JSONObject.quote(app[1])
						+ ",\"icon\":" + JSONObject.quote("https://" + request.host + "/files/" + app[3]) + "}");
			}
		}
		return new StandInServer.Response(404, "application/json", "{\"error\":\"app not found\"}".getBytes(StandardCharsets.UTF_8));
	}
}
