// Stand-in for the translation service that com.memetix:microsoft-translator-java-api calls (its
// token endpoint over https, its Translate call over http). It is an HTTP proxy on a loopback port
// that answers the Translate GET itself and, for a CONNECT to port 443, speaks TLS itself with the
// build's certificate to issue a random token. It translates each glossary.txt entry found in the
// text, longest first, and leaves the rest as it is.
// Run from the project's root: java stubs/translator/TranslatorStandIn.java PORT KEYSTORE

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TranslatorStandIn {
	static final String TRANSLATE_URL = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?";
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	// Target language code -> (source entry -> target entry)
	static final Map<String, Map<String, String>> glossaries = new HashMap<String, Map<String, String>>();
	static SSLSocketFactory tls;

	public static void main(String[] args) throws Exception {
		glossaries.put("ko", new HashMap<String, String>());
		glossaries.put("ja", new HashMap<String, String>());
		for (String line : Files.readAllLines(Paths.get("stubs/translator/glossary.txt"))) {
			String[] pair = line.split("\t");
			glossaries.get("ko").put(pair[0], pair[1]);
			glossaries.get("ja").put(pair[1], pair[0]);
		}
		char[] password = "changeit".toCharArray();
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(KeyStore.getInstance(new File(args[1]), password), password);
		SSLContext context = SSLContext.getInstance("TLS");
		context.init(keys.getKeyManagers(), null, null);
		tls = context.getSocketFactory();

		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50,
				InetAddress.getLoopbackAddress())) {
			while (true) {
				final Socket client = server.accept();
				new Thread(() -> serve(client)).start();
			}
		}
	}

	static void serve(Socket socket) {
		try (Socket client = socket) {
			Map<String, String> request = readRequest(client.getInputStream());
			OutputStream out = client.getOutputStream();
			if (!request.get("method").equals("CONNECT")) {
				answerTranslate(request, out);
			} else if (!request.get("uri").endsWith(":443")) {
				respond(out, 502, "\"only port 443 is tunnelled\"");
			} else {
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				try (SSLSocket secure = (SSLSocket) tls.createSocket(client, null, client.getPort(), false)) {
					secure.setUseClientMode(false);
					InputStream in = secure.getInputStream();
					request = readRequest(in);
					byte[] body = in.readNBytes(Integer.parseInt(request.getOrDefault("content-length", "0")));
					answerToken(parseForm(new String(body, StandardCharsets.UTF_8)), secure.getOutputStream());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void answerToken(Map<String, String> form, OutputStream out) throws IOException {
		// Only the presence of both fields is checked, so any client_id and client_secret get a
		// token here, whereas the real service checks them against a registered account.
		if (!form.containsKey("client_id") || !form.containsKey("client_secret")) {
			respond(out, 400, "\"client_id and client_secret are required\"");
		} else {
			String token = UUID.randomUUID().toString();
			tokens.add(token);
			// An expiry of 600 seconds is reported, but tokens stay in the set for as long as the
			// process runs and are accepted at any later time.
			respond(out, 200, "{\"access_token\": \"" + token + "\", \"expires_in\": \"600\"}");
		}
	}

	static void answerTranslate(Map<String, String> request, OutputStream out) throws IOException {
		String uri = request.get("uri");
		String authorization = request.getOrDefault("authorization", "");
		if (!uri.startsWith(TRANSLATE_URL)) {
			respond(out, 404, "\"no such endpoint\"");
		} else if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
			respond(out, 401, "\"a valid token is required\"");
		} else {
			Map<String, String> query = parseForm(uri.substring(TRANSLATE_URL.length()));
			Map<String, String> glossary = glossaries.get(query.get("to"));
			if (glossary == null) {
				// Only ko and ja have glossaries, so every other target language is rejected here,
				// unlike the real service, which supports many languages.
				respond(out, 400, "\"unsupported target language\"");
			} else {
				respond(out, 200, quote(translate(query.getOrDefault("text", ""), glossary)));
			}
		}
	}

	static String translate(String text, Map<String, String> glossary) {
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			String found = "";
			for (String entry : glossary.keySet()) {
				if (entry.length() > found.length() && text.startsWith(entry, i)) {
					found = entry;
				}
			}
			if (found.isEmpty()) {
				result.append(text.charAt(i++));
			} else {
				result.append(glossary.get(found));
				i += found.length();
			}
		}
		return result.toString();
	}

	static Map<String, String> parseForm(String form) {
		Map<String, String> fields = new HashMap<String, String>();
		for (String field : form.split("&")) {
			String[] pair = field.split("=", 2);
			if (pair.length == 2) {
				fields.put(pair[0], URLDecoder.decode(pair[1], StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			json.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : c);
		}
		return json.append('"').toString();
	}

	static void respond(OutputStream out, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		out.write(("HTTP/1.1 " + status + (status == 200 ? " OK" : " Error")
				+ "\r\nContent-Type: application/json; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	// The request line as "method" and "uri", and the headers under their lower-case names
	static Map<String, String> readRequest(InputStream in) throws IOException {
		Map<String, String> request = new HashMap<String, String>();
		String[] line = readLine(in).split(" ");
		request.put("method", line[0]);
		request.put("uri", line.length > 1 ? line[1] : "");
		for (String header = readLine(in); !header.isEmpty(); header = readLine(in)) {
			String[] pair = header.split(":", 2);
			if (pair.length == 2) {
				request.put(pair[0].trim().toLowerCase(), pair[1].trim());
			}
		}
		return request;
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b = in.read(); b != -1 && b != '\n'; b = in.read()) {
			if (b != '\r') {
				line.write(b);
			}
		}
		return line.toString(StandardCharsets.ISO_8859_1);
	}
}
