package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HexFormat;
import java.util.UUID;
import java.util.regex.Pattern;

/**
 * Stand-in for the e-procurement server, for tries and tests on this machine: an HTTP server on
 * 127.0.0.1 with these paths:
 * GET /template/{docCode}, /xpath/{docCode}: DATA_DIR/{docCode}.xml, DATA_DIR/{docCode}.xpath.xml;
 * POST /document: stores the posted MIME as STORE_DIR/{unikey}.mime and answers
 * &lt;response&gt;&lt;unikey/&gt;&lt;result/&gt;&lt;message/&gt;&lt;/response&gt; from its parts and size;
 * GET /receive/{unikey}: the stored MIME;
 * POST /verify: a file with headers DocSeqNo, TendDocType and FileName, answered with a
 * Java-serialized String S^FileName^DocSeqNo^TendDocType^size^SHA-256 of the bytes.
 * Anything it does not hold is a 404.
 * Usage: java -cp CLASSPATH stub.ProcurementServer PORT DATA_DIR STORE_DIR
 */
public class ProcurementServer {

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.parseInt(args[0]), new File(args[1]), new File(args[2]));
		System.out.println("listening on http://127.0.0.1:" + server.getAddress().getPort());
	}

	/** Starts the server on port (0 for any free one). */
	public static HttpServer start(int port, File data, File store) throws IOException {
		store.mkdirs();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/template/", ex -> answerFile(ex, new File(data, name(ex) + ".xml")));
		server.createContext("/xpath/", ex -> answerFile(ex, new File(data, name(ex) + ".xpath.xml")));
		server.createContext("/receive/", ex -> answerFile(ex, new File(store, name(ex) + ".mime")));
		server.createContext("/document", ex -> {
			byte[] mime = ex.getRequestBody().readAllBytes();
			String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceAll(".*boundary=\"?([^\";]*).*", "$1");
			int parts = new String(mime, StandardCharsets.ISO_8859_1).split(Pattern.quote("--" + boundary + "\r\n"), -1).length - 1;
			String unikey = UUID.randomUUID().toString().replace("-", "");
			Files.write(new File(store, unikey + ".mime").toPath(), mime);
			answer(ex, 200, ("<response><unikey>" + unikey + "</unikey><result>" + (parts > 0 ? "OK" : "ERROR")
					+ "</result><message>" + parts + " parts, " + mime.length + " bytes</message></response>")
							.getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/verify", ex -> {
			byte[] file = ex.getRequestBody().readAllBytes();
			String answer = "S^" + ex.getRequestHeaders().getFirst("FileName") + "^"
					+ ex.getRequestHeaders().getFirst("DocSeqNo") + "^" + ex.getRequestHeaders().getFirst("TendDocType")
					+ "^" + file.length + "^" + HexFormat.of().formatHex(sha256(file));
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
				out.writeObject(answer);
			}
			answer(ex, 200, bytes.toByteArray());
		});
		server.start();
		return server;
	}

	/** The last segment of the request path, so no request reaches outside its folder. */
	private static String name(HttpExchange ex) {
		return new File(ex.getRequestURI().getPath()).getName();
	}

	private static void answerFile(HttpExchange ex, File file) throws IOException {
		if (file.isFile()) {
			answer(ex, 200, Files.readAllBytes(file.toPath()));
		} else {
			answer(ex, 404, new byte[0]);
		}
	}

	private static void answer(HttpExchange ex, int status, byte[] body) throws IOException {
		ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	private static byte[] sha256(byte[] data) {
		try {
			return MessageDigest.getInstance("SHA-256").digest(data);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
