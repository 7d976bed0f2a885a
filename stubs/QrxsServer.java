/*
 * A stand-in for the remote QRXS service, which cannot be reached from these machines. It serves
 * the input, output and response verification servlets that QRXS calls, for one account, on
 * 127.0.0.1 only, and keeps the response files waiting in memory until a receipt names them.
 *
 * Started from the repository root after the build:
 *   java -cp "target/classes:target/lib/*" stubs/QrxsServer.java PORT DBID USERID PASSWORD
 */
package stubs;

import static com.torverio.dalvenor.EQRSConst.*;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.torverio.dalvenor.NPDBCrypt;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.commons.fileupload.MultipartStream;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class QrxsServer implements HttpHandler {

	/** The largest upload body accepted, in bytes. */
	public static final int MAX_SIZE = 1048576;

	private final String dbID;
	private final String userID;
	private final String password;

	/** Response files waiting for a receipt, by name, in the order they were made. */
	private final Map<String, byte[]> waiting = new LinkedHashMap<String, byte[]>();

	public QrxsServer(String dbID, String userID, String password) {
		this.dbID = dbID;
		this.userID = userID;
		this.password = NPDBCrypt.hash(password);
	}

	public static HttpServer start(int port, String dbID, String userID, String password) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		// Any other path is answered with 404 by the server itself
		QrxsServer handler = new QrxsServer(dbID, userID, password);
		server.createContext("/qrxs/servlet/XMLInputServlet", handler);
		server.createContext("/qrxs/servlet/XMLOutputServlet", handler);
		server.createContext("/qrxs/servlet/XMLResponseVerificationServlet", handler);
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		if (args.length != 4) {
			System.out.println("Usage: java stubs/QrxsServer.java PORT DBID USERID PASSWORD");
			System.exit(1);
		}
		HttpServer server = start(Integer.parseInt(args[0]), args[1], args[2], args[3]);
		System.out.println("QRXS stand-in listening on http://127.0.0.1:" + server.getAddress().getPort() + "/qrxs/servlet/");
	}

	public synchronized void handle(HttpExchange exchange) throws IOException {
		Headers request = exchange.getRequestHeaders();
		Headers answer = exchange.getResponseHeaders();
		String path = exchange.getRequestURI().getPath();
		byte[] data = exchange.getRequestBody().readAllBytes();
		byte[] body = new byte[0];

		if (!dbID.equals(request.getFirst(DBID_HEADER)) || !userID.equals(request.getFirst(USERID_HEADER))
				|| !password.equals(request.getFirst(PASSWORD_HEADER))) {
			fail(answer, ERROR_AUTHENTICATION_FAILED, MSG_2);
		} else if (path.endsWith("/XMLInputServlet")) {
			body = input(request.getFirst("Content-Type"), data, answer);
		} else if (path.endsWith("/XMLOutputServlet")) {
			body = output(new ArrayList<String>(waiting.keySet()), answer);
		} else {
			// One "file" form parameter per downloaded response
			String[] params = new String(data, "UTF-8").split("&");
			for (int i = 0; i < params.length; i++) {
				int delimPos = params[i].indexOf("=");
				if (delimPos > 0 && FILE_HEADER.equals(URLDecoder.decode(params[i].substring(0, delimPos), "UTF-8"))) {
					waiting.remove(URLDecoder.decode(params[i].substring(delimPos + 1), "UTF-8"));
				}
			}
			answer.set(STATUS_HEADER, String.valueOf(OK));
		}

		exchange.sendResponseHeaders(HTTP_OK, body.length == 0 ? -1 : body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	/*
	 * Check each uploaded file and make a response file for each one that is well-formed XML
	 */
	private byte[] input(String contentType, byte[] data, Headers answer) throws IOException {
		if (data.length > MAX_SIZE) {
			fail(answer, ERROR_MAX_INPUT_SIZE, "Maximum upload size exceeded");
			answer.set(MAXSIZE_HEADER, String.valueOf(MAX_SIZE));
			return new byte[0];
		}

		// Only the responses made before this request are returned with it
		List<String> ready = new ArrayList<String>(waiting.keySet());
		String boundary = contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
		MultipartStream parts = new MultipartStream(new ByteArrayInputStream(data), boundary.getBytes("ISO-8859-1"));
		int files = 0;
		int accepted = 0;
		String errorFiles = "";
		String errorMessages = "";

		boolean moreParts = parts.skipPreamble();
		while (moreParts) {
			String header = parts.readHeaders();
			int fileStart = header.indexOf("\"", header.indexOf("filename=\"")) + 1;
			String filename = header.substring(fileStart, header.indexOf("\"", fileStart));
			ByteArrayOutputStream file = new ByteArrayOutputStream();
			parts.readBodyData(file);
			files++;

			try {
				DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
				builder.setErrorHandler(new DefaultHandler());
				Element root = builder.parse(new ByteArrayInputStream(file.toByteArray())).getDocumentElement();
				waiting.put(filename + ".response", (filename + ": root element <" + root.getTagName() + ">, "
						+ file.size() + " bytes\r\n").getBytes("UTF-8"));
				accepted++;
			} catch (SAXException e) {
				// The client replaces {0} in the message with the file name
				String message = "{0} is not well-formed XML: " + e.getMessage();
				errorFiles += "," + INVALID_FILE_ERROR + ERRORFILE_DELIMITER + filename;
				errorMessages += "," + filename + ERROR_MESSAGE_DELIMITER + URLEncoder.encode(message, "UTF-8");
			} catch (ParserConfigurationException e) {
				throw new IOException(e);
			}
			moreParts = parts.readBoundary();
		}

		answer.set(FILES_HEADER, String.valueOf(files));
		if (errorFiles.length() > 0) {
			answer.set(ERRORFILE_HEADER, errorFiles.substring(1));
			answer.set(ERRORFILE_MESSAGE_HEADER, errorMessages.substring(1));
		}
		if (accepted == 0) {
			fail(answer, ERROR_ALL_INPUT_FILES_INVALID, "None of the files were processed successfully");
			return new byte[0];
		}
		answer.set(REPORTS_PROCESSED_HEADER, String.valueOf(accepted));
		return output(ready, answer);
	}

	/*
	 * Put the named waiting responses in a multipart body, one part per file
	 */
	private byte[] output(List<String> filenames, Headers answer) throws IOException {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		for (int i = 0; i < filenames.size(); i++) {
			String filename = filenames.get(i);
			body.write(("--" + BOUNDARY_MARK + "\r\nContent-Disposition: attachment; filename=\"" + filename + "\"\r\n\r\n").getBytes("UTF-8"));
			body.write(waiting.get(filename));
			body.write("\r\n".getBytes("UTF-8"));
		}
		body.write(("--" + BOUNDARY_MARK + "--\r\n").getBytes("UTF-8"));

		answer.set("Content-Type", MULTI_PART_MIXED + BOUNDARY_MARK);
		answer.set(STATUS_HEADER, String.valueOf(OK));
		answer.set(OUTPUT_FILES_HEADER, String.valueOf(filenames.size()));
		return body.toByteArray();
	}

	private void fail(Headers answer, int status, String statusMessage) {
		answer.set(STATUS_HEADER, String.valueOf(status));
		answer.set(STATUS_MESSAGE_HEADER, statusMessage);
	}
}
