// Stand-in for the SMS web gateway server (see the class comment).
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the SMS web gateway behind CommDialogs.URL, a server that sends SMS through the
 * operators' web gates. It sends nothing: it checks the form that Communication.createDataPairs()
 * builds and answers in the byte format that CommDialogs reads. "done" is [1, rc, 0, 0, text];
 * "code" is [0, input type, w, h, w*h bitmap bytes, text] with a cookie. The app reaches it on
 * 127.0.0.1:80 through -Djdk.net.hosts.file=stubs/hosts.
 */
public class Gateway {

	/** Digits 0-9, 3x5 pixels each, row by row. */
	private static final String[] FONT = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111", "111001001001001",
			"111101111101111", "111101111001111" };
	private static final int DIGITS = 4, SCALE = 2;

	private final HttpServer server;
	private final SecureRandom random = new SecureRandom();
	/** Code and recipient of each anonymous send, by cookie. */
	private final Map<String, String[]> pending = new HashMap<String, String[]>();
	/** The last form and the last code issued, for a test to read. */
	public Map<String, String> lastForm;
	public String lastCode;

	private Gateway() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static Gateway start() throws IOException {
		return new Gateway();
	}

	public void stop() {
		server.stop(0);
	}

	private synchronized void handle(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<String, String>();
		for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
		}
		lastForm = form;
		String cookie = exchange.getRequestHeaders().getFirst("Cookie");
		String dst = form.getOrDefault("dst", "");
		byte[] reply;
		if (form.containsKey("cod")) {
			String[] sent = cookie == null ? null : pending.remove(cookie);
			if (sent != null && sent[0].equals(form.get("cod")))
				reply = done(0, "SMS odeslána na " + sent[1]);
			else
				reply = done(1, "Kód nebyl opsán správně.");
		} else if (dst.isEmpty() || form.getOrDefault("msg", "").isEmpty()) {
			reply = done(1, "Chybí číslo příjemce nebo text zprávy.");
		} else if (form.get("typ").matches("3|6|8")) {
			String code = "";
			for (int i = 0; i < DIGITS; i++)
				code += random.nextInt(10);
			cookie = "sid=" + Long.toHexString(random.nextLong());
			pending.put(cookie, new String[] { code, dst });
			lastCode = code;
			exchange.getResponseHeaders().add("Set-Cookie", cookie);
			reply = code(code);
		} else if (!hasLogin(form)) {
			reply = done(1, "Chybí přihlašovací údaje k bráně.");
		} else {
			reply = done(0, "SMS odeslána na " + dst);
		}
		exchange.sendResponseHeaders(200, reply.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(reply);
		}
	}

	/** Registered gates need their login fields. */
	private static boolean hasLogin(Map<String, String> form) {
		String[] fields = { "1", "sus", "spw", "2", "usr", "psw", "5", "vus", "vpw", "7", "ous", "opw" };
		for (int i = 0; i < fields.length; i += 3)
			if (fields[i].equals(form.get("typ")))
				return !form.getOrDefault(fields[i + 1], "").isEmpty() && !form.getOrDefault(fields[i + 2], "").isEmpty();
		return true;
	}

	private static byte[] done(int rc, String text) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(1);
		out.write(rc);
		out.write(0);
		out.write(0);
		out.writeBytes(text.getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}

	/** The code's digits drawn into a bitmap, 8 pixels a byte, high bit left, row by row. */
	private static byte[] code(String code) {
		int w = (DIGITS * 4 * SCALE + 7) / 8, h = 5 * SCALE;
		byte[] bitmap = new byte[w * h];
		for (int d = 0; d < DIGITS; d++)
			for (int p = 0; p < 15; p++)
				if (FONT[code.charAt(d) - '0'].charAt(p) == '1')
					for (int dy = 0; dy < SCALE; dy++)
						for (int dx = 0; dx < SCALE; dx++) {
							int x = (d * 4 + p % 3) * SCALE + dx, y = (p / 3) * SCALE + dy;
							bitmap[y * w + x / 8] |= 0x80 >> (x % 8);
						}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0);
		out.write(1);
		out.write(w);
		out.write(h);
		out.writeBytes(bitmap);
		out.writeBytes("Opište číslice z obrázku.".getBytes(StandardCharsets.UTF_8));
		return out.toByteArray();
	}
}
