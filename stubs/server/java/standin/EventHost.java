/*
 * Stand-in for the events host (eventhost.example/getdate) that the gift choice screen asks before
 * it shows its choices: it answers the server's date and time.
 */
package standin;

import java.text.SimpleDateFormat;
import java.util.Date;

class EventHost {

	static StandInServer.Response handle(StandInServer.Request request) {
		if (!request.path.equals("/getdate")) {
			return StandInServer.Response.notFound(request);
		}
		return StandInServer.Response.text("text/plain", new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").format(new Date()));
	}
}
