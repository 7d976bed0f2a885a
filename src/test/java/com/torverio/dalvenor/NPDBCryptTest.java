/*
 * Checks that NPDBCrypt reads its key from the FINANCIAL_KEY row of a private_key table, encrypts
 * and decrypts with it, and refuses a key that is too short.
 */
package com.torverio.dalvenor;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.util.Base64;

import javax.crypto.KeyGenerator;

import org.junit.jupiter.api.Test;

class NPDBCryptTest {

	/* An in-memory database with the shipped private_key table holding the given key bytes */
	private static Connection database(String name, byte[] key) throws Exception {
		// Each test names its own in-memory H2 database, so one test's key row never reaches the
		// other.
		Connection con = DriverManager.getConnection("jdbc:h2:mem:" + name);
		try (InputStream sql = NPDBCrypt.class.getResourceAsStream("/private_key.sql")) {
			// Creates the table from the private_key.sql resource on the class path, then stores
			// the key Base64-encoded.
			con.createStatement().execute(new String(sql.readAllBytes(), StandardCharsets.UTF_8));
		}
		try (PreparedStatement stmt = con.prepareStatement("INSERT INTO private_key (key_nm, key_value) VALUES (?, ?)")) {
			stmt.setString(1, "FINANCIAL_KEY");
			stmt.setString(2, Base64.getEncoder().encodeToString(key));
			stmt.executeUpdate();
		}
		return con;
	}

	@Test
	void keyFromDatabaseEncryptsAndDecrypts() throws Exception {
		try (Connection con = database("good", KeyGenerator.getInstance("DESede").generateKey().getEncoded())) {
			// The connection is closed before any encrypt call, so NPDBCrypt must keep the key it
			// read here.
			NPDBCrypt.initialize(con);
		}
		String first = NPDBCrypt.encrypt("4111 1111 1111 1111");
		String second = NPDBCrypt.encrypt("Jane Doe");
		assertNotEquals("4111 1111 1111 1111", first);
		// Two different inputs must not encrypt to the same text.
		assertNotEquals(first, second);
		assertEquals("4111 1111 1111 1111", NPDBCrypt.decrypt(first));
		assertEquals("Jane Doe", NPDBCrypt.decrypt(second));
		assertEquals("", NPDBCrypt.encrypt(""));
	}

	@Test
	void shortKeyIsRefused() throws Exception {
		// Eight bytes is fewer than the DESede key generated in the other test, so initialize must
		// throw ProcessException.
		try (Connection con = database("short", new byte[8])) {
			assertThrows(ProcessException.class, () -> NPDBCrypt.initialize(con));
		}
	}
}
