package de.garvovio.zkasecurity;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.util.HexFormat;

import org.junit.jupiter.api.Test;

class KeyStoreTest {

	/**
	 * "my data" encrypted with password "geheim" by encryptData: PBES2 with PBKDF2 (HMAC-SHA1, 2048 rounds, 8 byte salt)
	 * and DES-EDE3-CBC. The JDK's own PBKDF2WithHmacSHA1 and DESede/CBC/PKCS5Padding decrypt it too, so it stands
	 * for blobs stored by earlier builds.
	 */
	private static final byte[] STORED = HexFormat.of().parseHex("304C304006092A864886F70D01050D3033301B06092A864886F70D01050C"
			+ "300E040850CB4F727144BCC202020800301406082A864886F70D0307040883982510590F0B5D0408421E0ECEB2905666");

	@Test
	void mainPrintsEqualTrue() throws Exception {
		// The swap is undone in finally so that a failure does not leave later output going into
		// the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream buffer = new ByteArrayOutputStream();
		System.setOut(new PrintStream(buffer, true));
		try {
			KeyStore.main(new String[0]);
		} finally {
			System.setOut(out);
		}
		// trim drops the line separator of println.
		assertEquals("Equal: true", buffer.toString().trim());
	}

	@Test
	void privateKeyRoundTripAndWrongPassword() throws Exception {
		KeyPair pair = DirectSecurity.getRSAKeyPairGenerator().generateKeyPair();
		byte[] store = KeyStore.encryptStore(pair.getPrivate(), "geheim".toCharArray());

		KeyPair restored = KeyStore.decryptStore(store, "geheim".toCharArray());
		assertEquals(pair.getPrivate(), restored.getPrivate());
		// Only the private key is stored, yet the public key comes back equal.
		assertEquals(pair.getPublic(), restored.getPublic());
		// A password differing only in case fails and is reported as InvalidPasswordException.
		assertThrows(InvalidPasswordException.class, () -> KeyStore.decryptStore(store, "Geheim".toCharArray()));
	}

	@Test
	void storedBlobDecryptsAndBadInputIsRejected() throws Exception {
		assertArrayEquals("my data".getBytes(StandardCharsets.US_ASCII), KeyStore.decryptData(STORED, "geheim".toCharArray()));
		// decrypts, but is no PKCS#8 key
		assertThrows(InvalidPasswordException.class, () -> KeyStore.decryptStore(STORED, "geheim".toCharArray()));
		// no DER structure at all
		assertThrows(InvalidPasswordException.class, () -> KeyStore.decryptData(new byte[] {1, 2, 3}, "geheim".toCharArray()));
	}
}
