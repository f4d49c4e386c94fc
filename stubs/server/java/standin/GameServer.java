/*
 * Stand-in for the game's own server (a game's server, not rebuilt here): two devices create, join
 * and play one game (setgame.aspx), it keeps the results that the quiz uploads (setdata.aspx) and
 * lists them, best score first (list.aspx).
 */
package standin;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import com.lorritix.lib.AESHelper;

class GameServer {

	/** The uploaded results, each as its form fields plus the decrypted score. */
	static final List<Map<String, String>> results = Collections.synchronizedList(new ArrayList<Map<String, String>>());

	/** A game: its players in the order they came, their last count and score, its questions. */
	static class Game {
		final List<String> players = new ArrayList<String>();
		final Map<String, int[]> progress = new HashMap<String, int[]>();
		String examList = "";
	}

	static final Map<String, Game> games = new HashMap<String, Game>();
	private static int lastGameId = 1000;

	static StandInServer.Response handle(StandInServer.Request request) throws Exception {
		String path = request.path.toLowerCase();
		if (path.equals("/iqschool/setdata.aspx")) {
			return setData(request);
		}
		if (path.equals("/iqschool/list.aspx")) {
			return list(request);
		}
		synchronized (games) {
			return setGame(request);
		}
	}

	private static StandInServer.Response setGame(StandInServer.Request request) throws Exception {
		String act = request.param("Act");
		String player = request.param("AndroidId");
		Game game = games.get(request.param("GameId"));
		if (act.equals("CreateGame")) {
			Game created = new Game();
			created.players.add(player);
			String gameId = String.valueOf(++lastGameId);
			games.put(gameId, created);
			return answer("1", "", "GameId", gameId);
		}
		if (act.equals("GameUpdate")) {
			if (game == null || !game.players.contains(player)) {
				return StandInServer.Response.text("text/plain", "0,0,0");
			}
			game.progress.put(player, new int[] { Integer.parseInt(request.param("GameCount")), Integer.parseInt(request.param("GameScore")) });
			for (String other : game.players) {
				int[] p = game.progress.get(other);
				if (!other.equals(player) && p != null) {
					return StandInServer.Response.text("text/plain", "1," + p[0] + "," + p[1]);
				}
			}
			return StandInServer.Response.text("text/plain", "0,0,0");
		}
		if (game == null) {
			return answer("0", "找不到這個對戰編號", "ExamList", "");
		}
		if (act.equals("JoinGame")) {
			if (game.players.size() < 2 && game.players.contains(player)) {
				return answer("4", "不能加入自己建立的對戰", "ExamList", "");
			}
			if (!game.players.contains(player)) {
				if (game.players.size() >= 2) {
					return answer("2", "這個對戰已經額滿", "ExamList", "");
				}
				game.players.add(player);
				game.examList = drawQuestions();
			}
			return answer("1", "", "ExamList", game.examList);
		}
		if (act.equals("GameCheck")) {
			if (game.players.size() < 2) {
				return answer("3", "等待對手加入中", "ExamList", "");
			}
			return answer("1", "", "ExamList", game.examList);
		}
		return answer("0", "unknown Act", "ExamList", "");
	}

	private static StandInServer.Response answer(String state, String msg, String key, String value) throws Exception {
		JSONObject row = new JSONObject().put("State", state).put("Msg", msg).put(key, value);
		return StandInServer.Response.text("application/json", new JSONArray().put(row).toString());
	}

	/**
	 * All level-1 question ids of the shipped bank, in random order: more than the quiz's 15 answers,
	 * as the quiz keeps score and coins only when it ends before the list does.
	 */
	private static String drawQuestions() throws IOException {
		List<String> ids = new ArrayList<String>();
		for (String line : Files.readAllLines(Paths.get("stubs/data/level1-questions.txt"), StandardCharsets.UTF_8)) {
			if (!line.startsWith("#") && !line.trim().isEmpty()) {
				Collections.addAll(ids, line.trim().split(","));
			}
		}
		Collections.shuffle(ids);
		return String.join(",", ids);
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
