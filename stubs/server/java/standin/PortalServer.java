/*
 * Stand-in for the portal's member service (portal.example, not rebuilt here): getdate hands out
 * the current time, APPReg keeps the Facebook registration it is sent once the AES code matches a
 * time it handed out, and the banner pages are the HTML files in stubs/data.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import com.lorritix.lib.AESHelper;

public class PortalServer {

	private static final String KEY = "AES_KEY_PLACEHOLDER";

	/** The registrations kept, by e-mail, fbid decrypted. */
	public static final Map<String, JSONObject> accounts = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());

	private static final Set<String> times = Collections.synchronizedSet(new HashSet<String>());

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String path = request.path.toLowerCase();
		if (path.equals("/getdate")) {
			String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
			times.add(now);
			return StandInServer.Response.text("application/json", "\"" + now + "\"");
		}
		if (path.equals("/appreg") && request.method.equals("POST")) {
			return StandInServer.Response.text("application/json", "\"" + register(request.body) + "\"");
		}
		if (path.equals("/appbanner.aspx") || path.equals("/appbanner2.aspx")) {
			byte[] page = Files.readAllBytes(Paths.get("stubs/data/portal" + path.replace(".aspx", ".html")));
			return StandInServer.Response.text("text/html", new String(page, StandardCharsets.UTF_8));
		}
		return StandInServer.Response.notFound(request);
	}

	private static String register(String body) throws Exception {
		JSONObject reg = new JSONObject(body).getJSONObject("AppReg");
		try {
			if (!times.remove(AESHelper.decrypt(reg.getString("AESCode"), KEY))) {
				return "驗證碼錯誤";
			}
			reg.put("fbid", AESHelper.decrypt(reg.getString("fbid"), KEY));
		} catch (IllegalArgumentException e) {
			return "驗證碼錯誤";
		}
		return accounts.putIfAbsent(reg.getString("email"), reg) == null ? "新增帳號成功" : "已有此帳號";
	}
}
