/*
 * Stand-in for the recommended-apps feed (recommends.example/app/android_recommends.xml, a promotion
 * service, not rebuilt here): the apps in stubs/data/recommends.txt as the <item> XML that
 * RecommendsUpdateUtils reads, each with its store address and its icon on the stand-in. While down is
 * set it answers 503, as a failing service does.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class RecommendsServer {

	public static volatile boolean down;

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		if (down) {
			return new StandInServer.Response(503, "text/plain; charset=utf-8", "service unavailable".getBytes(StandardCharsets.UTF_8));
		}
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<recommends>\n");
		int id = 0;
		for (String line : Files.readAllLines(Paths.get("stubs/data/recommends.txt"), StandardCharsets.UTF_8)) {
			if (line.startsWith("#") || line.trim().isEmpty()) {
				continue;
			}
			String[] app = line.split("\\|");
			xml.append("<item><id>").append(++id).append("</id><title>").append(GameServer.escape(app[0]))
					.append("</title><subtitle>").append(GameServer.escape(app[1]))
					.append("</subtitle><marketurl>market://details?id=").append(app[2])
					.append("</marketurl><imageurl>").append(DataFiles.url(request.host, app[3]))
					.append("</imageurl></item>\n");
		}
		return StandInServer.Response.text("text/xml", xml.append("</recommends>").toString());
	}
}
