/*
 * Stand-in for the voicemail platform that the app calls (../shared/server.md): not the real
 * server, a small working replacement that keeps its state in memory while it runs. It also stands
 * in for the phone network around it: the SMS gateway (each SMS is printed) and the callers who
 * leave messages (POST /stub/leave).
 *
 * Start: mvn -q test-compile exec:java -Dexec.classpathScope=test
 *          -Dexec.mainClass=cn.rallatra.voicemail.stubs.VoicemailServer -Dexec.arguments=PORT[,VERSION,APK]
 */
package cn.rallatra.voicemail.stubs;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VoicemailServer {

	/** An account: its password and whether the voicemail service (call forwarding) is open. */
	static class Account {
		String password;
		boolean open;
	}

	/** A message left for a number: a recording (flag 0) or a text (flag 2). */
	static class Message {
		int id;
		int voiceId;
		String mobile;
		String caller;
		int flag;
		String time;
		int seconds;
		byte[] recording;
		String text;
		boolean acknowledged;
	}

	private final HttpServer server;
	private final String base;
	private final SecureRandom random = new SecureRandom();
	private final Map<String, Account> accounts = new HashMap<>();
	private final Map<String, String> lastSms = new HashMap<>();
	private final List<Message> messages = new ArrayList<>();
	private final List<JsonObject> comments = new ArrayList<>();
	private final Map<String, Integer> requests = new HashMap<>();
	private String version;
	private byte[] apk;

	public VoicemailServer(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		base = "http://127.0.0.1:" + server.getAddress().getPort();
		server.createContext("/voice/", this::voice);
		server.createContext("/recording/", this::recording);
		server.createContext("/apk/", exchange -> reply(exchange, apk == null ? 404 : 200, apk));
		server.createContext("/stub/leave", this::leave);
		server.start();
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** The newest version it holds and the bytes of its APK. */
	public synchronized void release(String version, byte[] apk) {
		this.version = version;
		this.apk = apk;
	}

	/** The last SMS sent to a number, or null. */
	public synchronized String lastSms(String mobile) {
		return lastSms.get(mobile);
	}

	/** How many messages of a number wait for their acknowledgement. */
	public synchronized int unacknowledged(String mobile) {
		int count = 0;
		for (Message m : messages) {
			if (!m.acknowledged && m.mobile.equals(mobile)) {
				count++;
			}
		}
		return count;
	}

	/** How many requests came to a path such as /voice/getVoice. */
	public synchronized int requests(String path) {
		return requests.getOrDefault(path, 0);
	}

	public synchronized List<JsonObject> comments() {
		return new ArrayList<>(comments);
	}

	/** Leaves a message for a number, as a caller would (text null: a recording); returns its voice_id. */
	public synchronized int leave(String mobile, String caller, String time, int seconds,
			byte[] recording, String text) {
		Message m = new Message();
		m.id = messages.size() + 1;
		m.voiceId = 1000 + m.id;
		m.mobile = mobile;
		m.caller = caller;
		m.flag = text == null ? 0 : 2;
		m.time = time != null ? time : new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		m.seconds = seconds;
		m.recording = recording;
		m.text = text;
		messages.add(m);
		return m.voiceId;
	}

	private void voice(HttpExchange exchange) throws IOException {
		JsonObject in;
		try {
			in = JsonParser.parseString(new String(read(exchange), StandardCharsets.UTF_8))
					.getAsJsonObject();
		} catch (RuntimeException e) {
			reply(exchange, 400, "bad request".getBytes(StandardCharsets.UTF_8));
			return;
		}
		String path = exchange.getRequestURI().getPath();
		String out;
		synchronized (this) {
			requests.merge(path, 1, Integer::sum);
			switch (path) {
			case "/voice/getCheckCode": out = checkCode(in).toString(); break;
			case "/voice/login": out = login(in).toString(); break;
			case "/voice/openBuss": out = openBuss(in).toString(); break;
			case "/voice/getVoice": out = getVoice(in).toString(); break;
			case "/voice/checkVoice": out = checkVoice(in).toString(); break;
			case "/voice/comment": comments.add(in); out = result("success").toString(); break;
			case "/voice/version": out = version().toString(); break;
			default:
				reply(exchange, 404, new byte[0]);
				return;
			}
		}
		reply(exchange, 200, out.getBytes(StandardCharsets.UTF_8));
	}

	private JsonObject checkCode(JsonObject in) {
		String mobile = string(in, "mobile");
		String method = string(in, "method");
		Account account = accounts.get(mobile);
		if ("get".equals(method)) {
			if (account != null) {
				return result("exist", "该号码已注册，请直接登录");
			}
			account = new Account();
			account.password = String.format("%06d", random.nextInt(1000000));
			accounts.put(mobile, account);
			sms(mobile, account.password);
			return result("success", "注册成功，密码已通过短信发送到您的手机");
		}
		if ("forget".equals(method)) {
			if (account == null) {
				return result("fail", "该号码尚未注册");
			}
			sms(mobile, account.password);
			return result("success", "密码已通过短信发送到您的手机");
		}
		return result("fail", "未知的请求");
	}

	private JsonObject login(JsonObject in) {
		Account account = accounts.get(string(in, "mobile"));
		if (account == null || !account.password.equals(string(in, "password"))) {
			return result("fail");
		}
		JsonObject out = result("success");
		out.addProperty("buss_flag", account.open ? 0 : 1);
		return out;
	}

	private JsonObject openBuss(JsonObject in) {
		Account account = accounts.get(string(in, "mobile"));
		if (account == null) {
			return result("fail");
		}
		account.open = true;
		return result("success");
	}

	private JsonArray getVoice(JsonObject in) {
		String mobile = string(in, "mobile");
		JsonArray out = new JsonArray();
		for (Message m : messages) {
			if (!m.acknowledged && m.mobile.equals(mobile)) {
				JsonObject o = new JsonObject();
				o.addProperty("id", m.id);
				o.addProperty("mobile", m.mobile);
				o.addProperty("caller", m.caller);
				o.addProperty("flag", m.flag);
				o.addProperty("voice_id", m.voiceId);
				o.addProperty("leave_word_path",
						m.text != null ? m.text : base + "/recording/" + m.voiceId + ".wav");
				o.addProperty("leave_word_time", m.time);
				o.addProperty("leave_word_times", String.valueOf(m.seconds));
				out.add(o);
			}
		}
		return out;
	}

	/** Acknowledges the batch that ends with the given id: that message and the older ones of its number; fail when it waits for none. */
	private JsonObject checkVoice(JsonObject in) {
		int id = in.has("id") ? in.get("id").getAsInt() : 0;
		if (id < 1 || id > messages.size() || messages.get(id - 1).acknowledged) {
			return result("fail");
		}
		String mobile = messages.get(id - 1).mobile;
		for (Message m : messages.subList(0, id)) {
			if (m.mobile.equals(mobile)) {
				m.acknowledged = true;
			}
		}
		return result("success");
	}

	private JsonObject version() {
		if (version == null) {
			return result("fail");
		}
		JsonObject out = result("success");
		out.addProperty("version", version);
		out.addProperty("url", base + "/apk/voicemail.apk");
		return out;
	}

	private void recording(HttpExchange exchange) throws IOException {
		String name = exchange.getRequestURI().getPath().substring("/recording/".length());
		byte[] body = null;
		synchronized (this) {
			for (Message m : messages) {
				if (m.recording != null && name.equals(m.voiceId + ".wav")) {
					body = m.recording;
				}
			}
		}
		reply(exchange, body == null ? 404 : 200, body);
	}

	/** POST /stub/leave?mobile=M&caller=C[&seconds=S][&time=yyyyMMddHHmmss][&text=T]: body is the recording. */
	private void leave(HttpExchange exchange) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		byte[] body = read(exchange);
		if (q.get("mobile") == null || q.get("caller") == null) {
			reply(exchange, 400, "mobile and caller are required".getBytes(StandardCharsets.UTF_8));
			return;
		}
		int voiceId = leave(q.get("mobile"), q.get("caller"), q.get("time"),
				Integer.parseInt(q.getOrDefault("seconds", "0")), body, q.get("text"));
		reply(exchange, 200, String.valueOf(voiceId).getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Keeps the text for lastSms and prints it; no SMS is sent.
	 */
	private void sms(String mobile, String password) {
		String text = "【留言信箱】您的密码是" + password;
		lastSms.put(mobile, text);
		System.out.println("SMS to " + mobile + ": " + text);
	}

	private static JsonObject result(String result) {
		JsonObject out = new JsonObject();
		out.addProperty("result", result);
		return out;
	}

	private static JsonObject result(String result, String desc) {
		JsonObject out = result(result);
		out.addProperty("desc", desc);
		return out;
	}

	private static String string(JsonObject in, String key) {
		return in.has(key) && !in.get(key).isJsonNull() ? in.get(key).getAsString() : null;
	}

	private static byte[] read(HttpExchange exchange) throws IOException {
		try (InputStream is = exchange.getRequestBody()) {
			return is.readAllBytes();
		}
	}

	private static void reply(HttpExchange exchange, int status, byte[] body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body;
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(bytes);
		}
	}

	public static void main(String[] args) throws IOException {
		VoicemailServer stub = new VoicemailServer(Integer.parseInt(args[0]));
		if (args.length > 2) {
			stub.release(args[1], Files.readAllBytes(Paths.get(args[2])));
		}
		System.out.println("Voicemail stand-in on " + stub.base);
	}
}
