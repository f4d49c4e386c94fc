/*
 * Stand-in for the gift check of the same sign-up service (auth.example/checkAuth/<AES mail>/):
 * isGiftPartake is 0 while an open gift event (page 99 of an app in stubs/data/forms.json) still
 * waits for this mail's sign-up, 1 otherwise; isPartake is 1 once the mail has confirmed a phone by
 * SMS in any gift sign-up, so that its next sign-up needs no code.
 */
package standin;

import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorritix.lib.AESHelper;

class GiftCheck {

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String mail = AESHelper.decrypt(request.path.split("/")[2], FormServer.MAIL_KEY);
		int giftPartake = 1;
		for (Iterator<String> apps = FormServer.formsFile().keys(); apps.hasNext();) {
			JSONArray gifts = FormServer.entries(apps.next(), 99);
			for (int i = 0; i < gifts.length(); i++) {
				JSONObject gift = gifts.getJSONObject(i);
				if (gift.getInt("Enable") == 1 && !FormServer.hasTakenPart(mail, String.valueOf(gift.getInt("Mode")))) {
					giftPartake = 0;
				}
			}
		}
		return FormServer.json(new JSONObject().put("isGiftPartake", giftPartake)
				.put("isPartake", FormServer.hasTakenPart(mail, null) ? 1 : 0));
	}
}
