/*
 * Stand-in for the forms host of the embedded forms library (www.formhost.example, a sign-up
 * service, not rebuilt here). AppGetForm answers an app's entries for the page asked from
 * stubs/data/forms.json, whose images DataFiles serves under /files/. It answers what is posted to
 * the entries' addresses: AppPostForm (the sign-up form, checked and answered with State/Msg) and
 * AppPostGift (the gift sign-up, kept and answered with error/msg, which "sends" an SMS code to the
 * phone given), and AppPostSMS checks that code. SMS/<phone> shows the last SMS sent to a phone, as the phone would.
 */
package standin;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorritix.lib.AESHelper;

class FormServer {

	/** The key the forms encrypt the user's mail with in what they post. */
	static final String MAIL_KEY = "AES_KEY_PLACEHOLDER";

	/** A gift sign-up as posted, with the SMS code sent for it and whether that code came back. */
	static class GiftSignUp {
		final String mail, event, code;
		final JSONObject post;
		boolean verified;

		GiftSignUp(String mail, JSONObject post, String code) throws Exception {
			this.mail = mail;
			this.event = post.getString("ModeID");
			this.post = post;
			this.code = code;
		}
	}

	static final List<GiftSignUp> giftSignUps = new ArrayList<GiftSignUp>();
	static final Map<String, String> smsSent = new HashMap<String, String>();
	private static final Random random = new Random();

	static synchronized StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String[] path = request.path.split("/");
		switch (path.length > 2 ? path[2] : "") {
		case "AppGetForm":
			return json(new JSONObject().put("datas", entries(path[3], Integer.parseInt(path[4]))));
		case "AppPostForm":
			return postForm(new JSONObject(request.body).getJSONObject("data"));
		case "AppPostGift":
			return postGift(new JSONObject(request.body));
		case "AppPostSMS":
			return checkSms(new JSONObject(request.body));
		case "SMS":
			return StandInServer.Response.text("text/plain", smsSent.containsKey(path[3]) ? smsSent.get(path[3]) : "");
		}
		return StandInServer.Response.notFound(request);
	}

	/** The forms file: each app id with its entries. */
	static JSONObject formsFile() throws Exception {
		return new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/data/forms.json")), StandardCharsets.UTF_8));
	}

	/** The app's entries in the forms file for the page. */
	static JSONArray entries(String appId, int pageNo) throws Exception {
		JSONArray all = formsFile().optJSONArray(appId), found = new JSONArray();
		for (int i = 0; all != null && i < all.length(); i++) {
			if (all.getJSONObject(i).getInt("PageNo") == pageNo) {
				found.put(all.getJSONObject(i));
			}
		}
		return found;
	}

	private static JSONObject openEntry(String appId, String pageNo) throws Exception {
		JSONArray found = entries(appId, pageNo.matches("\\d+") ? Integer.parseInt(pageNo) : -1);
		return found.length() > 0 && found.getJSONObject(0).getInt("Enable") == 1 ? found.getJSONObject(0) : null;
	}

	/** Whether giftId is one of the entry's gifts (step 1 or step 2). */
	private static boolean isGift(JSONObject entry, String giftId) throws Exception {
		for (String step : new String[] { "GiftSetp1", "GiftSetp2" }) {
			JSONArray gifts = entry.optJSONArray(step);
			for (int i = 0; gifts != null && i < gifts.length(); i++) {
				if (String.valueOf(gifts.getJSONObject(i).getInt("GiftId")).equals(giftId)) {
					return true;
				}
			}
		}
		return false;
	}

	/** SendProfileActivity's form: the page must be open and the fields it requires filled. */
	private static StandInServer.Response postForm(JSONObject data) throws Exception {
		JSONObject entry = openEntry(data.getString("AppId"), data.getString("AppPageNo"));
		if (entry == null) {
			return formAnswer("0", "這個活動已經關閉");
		}
		JSONObject views = entry.getJSONObject("EnableViews");
		String phone = data.getString("TelPhone") + data.getString("Mobile");
		if (views.getInt("Name") == 2 && data.getString("Name").isEmpty() || views.getInt("Phone") == 2 && phone.isEmpty()
				|| views.getInt("School") == 2 && data.getString("School").isEmpty()) {
			return formAnswer("0", "請填寫必填欄位");
		}
		if (entry.getInt("ModeType") == 3 && !isGift(entry, data.getString("GiftId"))) {
			return formAnswer("0", "請選擇禮物");
		}
		return formAnswer("1", "報名成功");
	}

	/**
	 * The gift sign-up: a name, a phone and one of the event's gifts; one sign-up per mail and
	 * event once its SMS code is confirmed. A phone this mail has confirmed before needs no code.
	 */
	private static StandInServer.Response postGift(JSONObject post) throws Exception {
		String mail = AESHelper.decrypt(post.getString("Email"), MAIL_KEY);
		String tel = post.getString("Tel");
		JSONObject entry = openEntry(post.getString("SystemID"), post.getString("AppPageNo"));
		if (entry == null || !String.valueOf(entry.getInt("Mode")).equals(post.getString("ModeID"))) {
			return giftAnswer("1", "這個活動已經結束");
		}
		if (post.getString("Name").trim().isEmpty() || !tel.matches("09\\d{8}")) {
			return giftAnswer("1", "請填寫姓名與正確的手機號碼");
		}
		if (!isGift(entry, post.getString("GiftId"))) {
			return giftAnswer("1", "請選擇贈品");
		}
		boolean phoneConfirmed = false;
		for (GiftSignUp signUp : new ArrayList<GiftSignUp>(giftSignUps)) {
			if (signUp.mail.equals(mail) && signUp.verified) {
				if (signUp.event.equals(post.getString("ModeID"))) {
					return giftAnswer("1", "您已經參加過這個活動");
				}
				phoneConfirmed |= signUp.post.getString("Tel").equals(tel);
			} else if (signUp.mail.equals(mail) && signUp.event.equals(post.getString("ModeID"))) {
				giftSignUps.remove(signUp);
			}
		}
		GiftSignUp signUp = new GiftSignUp(mail, post, String.format("%04d", random.nextInt(10000)));
		signUp.verified = phoneConfirmed;
		giftSignUps.add(signUp);
		if (!phoneConfirmed) {
			smsSent.put(tel, "IQ School 贈品活動驗證碼：" + signUp.code);
		}
		return giftAnswer("0", "");
	}

	private static StandInServer.Response checkSms(JSONObject post) throws Exception {
		String mail = AESHelper.decrypt(post.getString("email"), MAIL_KEY);
		for (GiftSignUp signUp : giftSignUps) {
			if (signUp.mail.equals(mail) && !signUp.verified) {
				if (!signUp.code.equals(post.getString("code").trim())) {
					return giftAnswer("1", "驗證碼錯誤，請重新輸入");
				}
				signUp.verified = true;
				return giftAnswer("0", "驗證成功");
			}
		}
		return giftAnswer("1", "找不到需要驗證的報名資料");
	}

	/** For the gift check: whether the mail has a confirmed sign-up for the event, or any at all. */
	static synchronized boolean hasTakenPart(String mail, String event) {
		for (GiftSignUp signUp : giftSignUps) {
			if (signUp.mail.equals(mail) && signUp.verified && (event == null || signUp.event.equals(event))) {
				return true;
			}
		}
		return false;
	}

	private static StandInServer.Response formAnswer(String state, String msg) throws Exception {
		return json(new JSONObject().put("State", state).put("Msg", msg));
	}

	private static StandInServer.Response giftAnswer(String error, String msg) throws Exception {
		return json(new JSONObject().put("error", error).put("msg", msg));
	}

	static StandInServer.Response json(JSONObject answer) {
		return StandInServer.Response.text("application/json", answer.toString());
	}
}
