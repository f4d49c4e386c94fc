/*
 * Stand-in for the in-app ad service (ads.example/App/AppGetAD2/{appID}/{version}/, an ad service, not
 * rebuilt here): for an app listed in stubs/data/ads.json it answers its campaigns in turn, each fetch
 * the next one, as the JSON that PromptToast.AirADGet reads: mode, title, the app's dayTimes and
 * screenTimes, and the ads with their images and icons on the stand-in. Another app gets "null".
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdServer {

	/** Fetches answered so far: the next one gets campaign fetches % count. */
	public static final AtomicInteger fetches = new AtomicInteger();

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String[] path = request.path.split("/");
		JSONObject apps = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/ads.json")), StandardCharsets.UTF_8));
		JSONObject app = path.length > 3 ? apps.optJSONObject(path[3]) : null;
		if (app == null) {
			return StandInServer.Response.text("application/json", "null");
		}
		JSONArray campaigns = app.getJSONArray("campaigns");
		JSONObject campaign = campaigns.getJSONObject(fetches.getAndIncrement() % campaigns.length());
		JSONArray ads = campaign.getJSONArray("datas");
		for (int i = 0; i < ads.length(); i++) {
			JSONObject ad = ads.getJSONObject(i);
			for (String image : new String[] { "Image", "ImageLand", "Icon" }) {
				ad.put(image, DataFiles.url(request.host, ad.getString(image)));
			}
		}
		campaign.put("dayTimes", app.getInt("dayTimes")).put("screenTimes", app.getInt("screenTimes"));
		return StandInServer.Response.text("application/json", campaign.toString());
	}
}
