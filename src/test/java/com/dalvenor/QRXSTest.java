/*
 * Drives the QRXS command line end to end. Each test writes qrxs.properties and its input files
 * into a fresh temporary folder, runs com.dalvenor.QRXS there in a child JVM, and checks the exit
 * value, the printed output and the files left behind: qrxsstat.dat, download.lst, qrxs.log and
 * download/. Tests that need a server start QrxsServer on a free loopback port and point the three
 * URLs at it, and stopServer shuts it down after each test. The last test calls Configuration and
 * send directly and checks the codes of the QRXSException they throw.
 */
package com.dalvenor;

import static org.junit.jupiter.api.Assertions.*;

import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Properties;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

import stubs.QrxsServer;

/**
 * Runs the command line in a child JVM, in a temporary working folder, against the stand-in.
 */
class QRXSTest {

	@TempDir
	Path dir;

	/**
	 * Null unless the test called startServer, which is why stopServer checks it.
	 */
	private HttpServer server;

	private String output;

	@AfterEach
	void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	/* Writes a qrxs.properties whose three URLs point at the given port on localhost */
	private void configure(String password, int port) throws IOException {
		String url = "http://localhost:" + port + "/qrxs/servlet/";
		Files.createDirectories(dir.resolve("download"));
		// The password is written exactly as given, so tests pass a hash where the server must
		// accept it and any value where no server is contacted.
		Files.writeString(dir.resolve("qrxs.properties"), "DBID=1234\nUserID=alice\nPassword=" + password
				+ "\nDownloadDir=download\nInputURL=" + url + "XMLInputServlet\nOutputURL=" + url
				+ "XMLOutputServlet\nVerificationURL=" + url + "XMLResponseVerificationServlet\n");
	}

	/* Starts the stand-in for account 1234/alice and points qrxs.properties at it */
	private void startServer() throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server address
		// for the properties.
		server = QrxsServer.start(0, "1234", "alice", "s3cret");
		configure(hash("s3cret"), server.getAddress().getPort());
	}

	private static String hash(String text) throws Exception {
		return Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(text.getBytes(StandardCharsets.UTF_8)));
	}

	private void upload(String... files) throws IOException {
		Files.writeString(dir.resolve("upload.lst"), String.join("\n", files) + "\n");
	}

	/* Runs main with the given arguments and returns its exit value; its output goes to output */
	private int run(String... args) throws Exception {
		// Uses the same java binary and class path as the test JVM, so the child finds the
		// compiled QRXS classes.
		List<String> command = new ArrayList<String>(List.of(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", System.getProperty("java.class.path"), "com.dalvenor.QRXS"));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).directory(dir.toFile()).redirectErrorStream(true).start();
		// Stderr is merged into stdout, and all of it is read before waitFor so the child never
		// blocks on a full pipe.
		output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		return process.waitFor();
	}

	private String read(String name) throws IOException {
		return Files.readString(dir.resolve(name));
	}

	@Test
	void usageErrorEndsNotDoneWithC22() throws Exception {
		// 234 is 256 - 22, matching status C22 in the same way the other tests expect 256 minus
		// the code.
		assertEquals(234, run());
		// Splitting with limit -1 keeps trailing pieces, so the piece count minus one is how often
		// the usage text appears, which must be exactly once.
		assertEquals(1, output.split("Usage: java QRXS", -1).length - 1, output);
		assertFalse(output.contains("Invalid usage specified"), output);
		assertEquals("Overall status        = Not Done" + System.lineSeparator() + "StatusCode=C22", read("qrxsstat.dat"));
	}

	@Test
	void encodeStoresHashedPasswordAndKeepsOtherKeys() throws Exception {
		// Port 8080 is only written into the URLs; encode is expected not to connect.
		configure("plain", 8080);
		assertEquals(0, run("encode", "s3cret"), output);
		Properties properties = new Properties();
		try (FileInputStream in = new FileInputStream(dir.resolve("qrxs.properties").toFile())) {
			properties.load(in);
		}
		assertEquals(hash("s3cret"), properties.getProperty("Password"));
		assertEquals("alice", properties.getProperty("UserID"));
		assertEquals("download", properties.getProperty("DownloadDir"));
		assertTrue(read("qrxsstat.dat").endsWith("StatusCode=C00"));
	}

	@Test
	void runningInstanceLockEndsInC43AndIsLeftAlone() throws Exception {
		Files.createFile(dir.resolve("qrxslock"));
		assertEquals(256 - 43, run("send"), output);
		assertTrue(read("qrxsstat.dat").endsWith("StatusCode=C43"));
		assertTrue(Files.exists(dir.resolve("qrxslock")));
	}

	@Test
	void sendReportsRejectedFilesThenGetsWaitingResponses() throws Exception {
		startServer();
		Files.writeString(dir.resolve("a.xml"), "<report><name>A</name></report>");
		Files.writeString(dir.resolve("b.xml"), "<query/>");
		Files.writeString(dir.resolve("bad.xml"), "<report><name>A</report>");
		Files.writeString(dir.resolve("c.xml"), "<report/>");
		// a.xml and b.xml are well-formed, but bad.xml closes <name> with </report>, so the server
		// rejects it.
		upload("a.xml", "bad.xml", "b.xml");

		// No responses come back on this first upload, because the server returns only those
		// already waiting before the request; the one rejected file gives C13.
		assertEquals(256 - 13, run("send"), output);
		assertTrue(output.contains("File \"bad.xml\" was rejected for processing (03)"), output);
		assertTrue(output.contains("Received 0 response(s)"), output);
		assertTrue(read("qrxs.log").contains("bad.xml is not well-formed XML: "), read("qrxs.log"));
		assertEquals("Overall status        = Not Done" + System.lineSeparator() + "StatusCode=C13", read("qrxsstat.dat"));

		upload("c.xml");
		// This upload brings back the a.xml and b.xml responses, while c.xml's stays waiting. The
		// sizes are file lengths: a.xml is 8+6+1+7+9 = 31 characters.
		assertEquals(0, run("send"), output);
		assertEquals(List.of("a.xml.response", "b.xml.response"), Files.readAllLines(dir.resolve("download.lst")));
		assertEquals("a.xml: root element <report>, 31 bytes\r\n", read("download/a.xml.response"));
		assertEquals("b.xml: root element <query>, 8 bytes\r\n", read("download/b.xml.response"));
		assertTrue(read("qrxsstat.dat").startsWith("Overall status        = Done"));

		upload("bad.xml");
		// With every file rejected, the server fails the whole request, giving 256 - 9.
		assertEquals(256 - 9, run("send"), output);
		assertTrue(output.contains("File \"bad.xml\" was rejected for processing (03)"), output);
	}

	@Test
	void receiveGetsWaitingResponseOnce() throws Exception {
		startServer();
		Files.writeString(dir.resolve("c.xml"), "<report/>");
		upload("c.xml");
		assertEquals(0, run("send"), output);
		// The c.xml response was made during this request, so it is not returned yet.
		assertEquals(List.of(), Files.readAllLines(dir.resolve("download.lst")));

		assertEquals(0, run("receive"), output);
		assertEquals(List.of("c.xml.response"), Files.readAllLines(dir.resolve("download.lst")));
		assertEquals("c.xml: root element <report>, 9 bytes\r\n", read("download/c.xml.response"));

		// Once received, the response is no longer waiting on the server, so a second receive gets
		// none and download.lst ends up empty.
		assertEquals(0, run("receive"), output);
		assertTrue(output.contains("Received 0 response(s)"), output);
		assertEquals(List.of(), Files.readAllLines(dir.resolve("download.lst")));
	}

	/**
	 * Asserts that the call throws QRXSException and returns its status code.
	 */
	private static String code(Executable call) {
		return assertThrows(QRXSException.class, call).getCode();
	}

	@Test
	void publicCallsReportConfigurationAuthenticationAndConnectionErrors() throws Exception {
		QRXS client = new QRXS();
		String properties = dir.resolve("qrxs.properties").toString();
		Files.writeString(dir.resolve("a.xml"), "<report/>");
		List<String> files = List.of(dir.resolve("a.xml").toString());

		// No qrxs.properties exists yet, which gives C23.
		assertEquals("C23", code(() -> client.new Configuration(properties)));

		// Taking a free port and then closing the socket leaves nothing listening there, so send
		// fails to connect with C40.
		try (ServerSocket socket = new ServerSocket(0)) {
			configure(hash("s3cret"), socket.getLocalPort());
		}
		QRXS.Configuration closed = client.new Configuration(properties);
		assertEquals("C40", code(() -> client.send(closed, files, new ArrayList<String>(), new ArrayList<QRXS.ErrorFile>())));

		startServer();
		// The account is right but the hash is of another password, so the server reports an
		// authentication failure, C02.
		configure(hash("wrong"), server.getAddress().getPort());
		QRXS.Configuration wrong = client.new Configuration(properties);
		assertEquals("C02", code(() -> client.send(wrong, files, new ArrayList<String>(), new ArrayList<QRXS.ErrorFile>())));

		// Without a UserID line, building the configuration itself fails with C30.
		Files.writeString(dir.resolve("qrxs.properties"), read("qrxs.properties").replace("UserID=alice\n", ""));
		assertEquals("C30", code(() -> client.new Configuration(properties)));
	}
}
