/*
 * Stand-in for the game's own server (a game's server, not rebuilt here): it keeps the results that
 * the quiz uploads (setdata.aspx) and lists them, best score first (list.aspx).
 */
package standin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import com.lorritix.lib.AESHelper;

class GameServer {

	/** The uploaded results, each as its form fields plus the decrypted score. */
	static final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	static StandInServer.Response handle(StandInServer.Request request) {
		if (request.path.equalsIgnoreCase("/iqschool/setdata.aspx")) {
			return setData(request);
		}
		return list(request);
	}

	private static StandInServer.Response setData(StandInServer.Request request) {
		if (!"SetiQSchoolData".equals(request.param("Act"))) {
			return StandInServer.Response.text("text/plain", "ERROR: unknown Act");
		}
		Map<String, String> result = new java.util.LinkedHashMap<String, String>(request.params);
		result.put("score", AESHelper.decrypt(request.param("Score"), "YOUR_AES_KEY_HERE"));
		results.add(result);
		return StandInServer.Response.text("text/plain", "OK");
	}

	/** no = level (0: any level), no2 = kind. */
	private static StandInServer.Response list(StandInServer.Request request) {
		String level = request.param("no");
		String kind = request.param("no2");
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		synchronized (results) {
			for (Map<String, String> result : results) {
				if (result.get("Kind").equals(kind) && (level.equals("0") || result.get("Level").equals(level))) {
					rows.add(result);
				}
			}
		}
		rows.sort((a, b) -> Integer.parseInt(b.get("score")) - Integer.parseInt(a.get("score")));
		StringBuilder html = new StringBuilder("<html><body style=\"color:#fff\"><table>"
				+ "<tr><th>#</th><th>Name</th><th>Score</th><th>Declaration</th></tr>");
		for (int i = 0; i < rows.size(); i++) {
			Map<String, String> row = rows.get(i);
			html.append("<tr><td>").append(i + 1).append("</td><td>").append(escape(row.get("Name")))
					.append("</td><td>").append(row.get("score")).append("</td><td>")
					.append(escape(row.get("Declaration"))).append("</td></tr>");
		}
		return StandInServer.Response.text("text/html", html.append("</table></body></html>").toString());
	}

	static String escape(String text) {
		return text == null ? "" : text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
