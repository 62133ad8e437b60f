// Stand-in for the translation service that com.memetix:microsoft-translator-java-api calls: its
// token endpoint (over https) and its Translate call (over http), neither of which can be reached
// here. It listens on a loopback port as an HTTP proxy: it answers the Translate GET itself, and for
// a CONNECT to port 443 it speaks TLS itself with the certificate that the build makes, issuing a
// random token. Translation replaces each glossary.txt entry found in the text, longest first, and
// leaves the rest of the text as it is.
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
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class TranslatorStandIn {
	static final String TRANSLATE_URL = "http://api.microsofttranslator.com/V2/Ajax.svc/Translate?";
	static final String TOKEN_PATH = "/v2/OAuth2-13";
	static final Set<String> tokens = ConcurrentHashMap.newKeySet();
	// Target language code -> (source entry -> target entry)
	static final Map<String, Map<String, String>> glossaries = new HashMap<String, Map<String, String>>();
	static SSLSocketFactory tls;

	public static void main(String[] args) throws Exception {
		Map<String, String> toKorean = new HashMap<String, String>();
		Map<String, String> toJapanese = new HashMap<String, String>();
		for (String line : Files.readAllLines(Paths.get("stubs/translator/glossary.txt"))) {
			String[] pair = line.split("\t");
			if (pair.length == 2) {
				toKorean.put(pair[0], pair[1]);
				toJapanese.put(pair[1], pair[0]);
			}
		}
		glossaries.put("ko", toKorean);
		glossaries.put("ja", toJapanese);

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
			InputStream in = client.getInputStream();
			String[] request = readLine(in).split(" ");
			Map<String, String> headers = readHeaders(in);
			if (!request[0].equals("CONNECT")) {
				answerTranslate(request[1], headers, client.getOutputStream());
			} else if (!request[1].endsWith(":443")) {
				respond(client.getOutputStream(), 502, "\"only port 443 is tunnelled\"");
			} else {
				OutputStream out = client.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				try (SSLSocket secure = (SSLSocket) tls.createSocket(client, null, client.getPort(), false)) {
					secure.setUseClientMode(false);
					InputStream secureIn = secure.getInputStream();
					String[] inner = readLine(secureIn).split(" ");
					Map<String, String> innerHeaders = readHeaders(secureIn);
					String body = new String(secureIn.readNBytes(Integer.parseInt(
							innerHeaders.getOrDefault("content-length", "0"))), StandardCharsets.UTF_8);
					answerToken(inner, parseForm(body), secure.getOutputStream());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	static void answerToken(String[] request, Map<String, String> form, OutputStream out) throws IOException {
		if (!request[0].equals("POST") || !request[1].equals(TOKEN_PATH)) {
			respond(out, 404, "\"no such endpoint\"");
		} else if (!form.containsKey("client_id") || !form.containsKey("client_secret")) {
			respond(out, 400, "\"client_id and client_secret are required\"");
		} else {
			byte[] random = new byte[24];
			new SecureRandom().nextBytes(random);
			StringBuilder token = new StringBuilder();
			for (byte b : random) {
				token.append(String.format("%02x", b));
			}
			tokens.add(token.toString());
			respond(out, 200, "{\"access_token\": \"" + token + "\", \"expires_in\": \"600\"}");
		}
	}

	static void answerTranslate(String uri, Map<String, String> headers, OutputStream out) throws IOException {
		if (!uri.startsWith(TRANSLATE_URL)) {
			respond(out, 404, "\"no such endpoint\"");
			return;
		}
		String authorization = headers.getOrDefault("authorization", "");
		if (!authorization.startsWith("Bearer ") || !tokens.contains(authorization.substring(7))) {
			respond(out, 401, "\"a valid token is required\"");
			return;
		}
		Map<String, String> query = parseForm(uri.substring(TRANSLATE_URL.length()));
		Map<String, String> glossary = glossaries.get(query.get("to"));
		if (glossary == null) {
			respond(out, 400, "\"unsupported target language\"");
		} else {
			respond(out, 200, quote(translate(query.getOrDefault("text", ""), glossary)));
		}
	}

	static String translate(String text, Map<String, String> glossary) {
		List<String> entries = new ArrayList<String>(glossary.keySet());
		entries.sort(Comparator.comparingInt(String::length).reversed());
		StringBuilder result = new StringBuilder();
		int i = 0;
		while (i < text.length()) {
			String found = null;
			for (String entry : entries) {
				if (text.startsWith(entry, i)) {
					found = entry;
					break;
				}
			}
			if (found == null) {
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
			int equals = field.indexOf('=');
			if (equals > 0) {
				fields.put(field.substring(0, equals),
						URLDecoder.decode(field.substring(equals + 1), StandardCharsets.UTF_8));
			}
		}
		return fields;
	}

	static String quote(String text) {
		StringBuilder json = new StringBuilder("\"");
		for (char c : text.toCharArray()) {
			if (c == '"' || c == '\\') {
				json.append('\\').append(c);
			} else if (c < 0x20) {
				json.append(String.format("\\u%04x", (int) c));
			} else {
				json.append(c);
			}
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

	static Map<String, String> readHeaders(InputStream in) throws IOException {
		Map<String, String> headers = new HashMap<String, String>();
		for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
			int colon = line.indexOf(':');
			if (colon > 0) {
				headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
			}
		}
		return headers;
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
