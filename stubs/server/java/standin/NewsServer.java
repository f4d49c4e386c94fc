/*
 * Stand-in for the news service (ads.example/app_msg.aspx, not rebuilt here): the menu's news check posts
 * appid, appver, pay, login, deviceid and view, and gets the answer MainMenu.chkUpdate reads. The app's
 * news in stubs/data/news.txt (SHOW,<page> or BANNER,<page>,<buy>, URL-encoded, the page on the
 * stand-in) goes once to each device that names itself, and again whenever view=1 asks; otherwise the
 * answer is #OK#.
 */
package standin;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

class NewsServer {

	/** appid/deviceid of each device that has had its app's news. */
	static final Set<String> told = Collections.synchronizedSet(new HashSet<String>());

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String device = request.param("deviceid");
		for (String line : Files.readAllLines(Paths.get("stubs/data/news.txt"), StandardCharsets.UTF_8)) {
			String[] news = line.split(",");
			if (line.startsWith("#") || !news[0].equals(request.param("appid"))) {
				continue;
			}
			boolean named = !device.isEmpty() && !device.equals("null");
			if (request.param("view").equals("1") || named && told.add(news[0] + "/" + device)) {
				String answer = news[1] + "," + URLEncoder.encode(DataFiles.url(request.host, news[2]), "UTF-8");
				if (news.length > 3) {
					answer += "," + URLEncoder.encode(news[3], "UTF-8");
				}
				return StandInServer.Response.text("text/plain", answer);
			}
		}
		return StandInServer.Response.text("text/plain", "#OK#");
	}
}
