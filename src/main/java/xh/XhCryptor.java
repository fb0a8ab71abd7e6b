/*
 * XORs a file's bytes with a 2048-byte key stream derived from a password, and either writes the
 * result to a file or returns it as a string. A setPassword overload fills the key stream first;
 * xhcrypt then puts its target in a shared static field, which cryptOutputStream writes to and
 * closes.
 */
package xh;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public abstract class XhCryptor {
	private static FileInputStream inputStream;
	private static OutputStream outputStream;
	private static int bufferLength = 2048;
	private static byte[] buffer = new byte[bufferLength];
	private static byte[] cryptBuffer = new byte[bufferLength];
	private static int length;
	private static byte[] password;

	public static void xhcrypt (File sourceFile , File destinationFile) throws IOException {
		outputStream = new FileOutputStream(destinationFile);
		cryptOutputStream(sourceFile);	
	}
	
	public static String xhcrypt (File sourceFile) throws IOException {
		outputStream = new ByteArrayOutputStream();
		cryptOutputStream(sourceFile);
		return outputStream.toString();
	}

	
	private static void cryptOutputStream(File sourceFile) throws IOException {
		try (OutputStream out = outputStream; FileInputStream in = new FileInputStream(sourceFile)) {
			inputStream = in;
			while ((length = inputStream.read(buffer)) != -1 ) {
				// Each chunk is XORed starting at key stream index 0, so the key repeats on every
				// read.
				xhcryptBuffer(length);
				outputStream.write(buffer , 0 , length);
			}
		}
	}

	
	public static void setPassword(String passwd) {
		setPassword(passwd.toCharArray());
	}
	public static void setPassword(char[] passwd) {
		password = new byte[passwd.length];
		for (int i = 0; i < passwd.length; i++)
			password[i] = (byte) passwd[i];
		setCryptBuffer();
	}
	
	public static void setPassword(byte[] passwd) {
		password = passwd;
		setCryptBuffer();
	}
	
	// Derives the key stream from the password, each byte chained on the previous one.
	private static void setCryptBuffer() {
		
		for (int i = 1; i < bufferLength; i++) {
			// Java's % keeps the sign: a password byte of 100 plus a previous byte of 10 gives 110
			// % 256 - 128 = -18. An empty password throws ArithmeticException.
			cryptBuffer[i] = (byte) ((password[i % password.length] + (i == 0 ? 0 : cryptBuffer[i - 1])) % 256 - 128);
		}
	}

	private static void xhcryptBuffer(int length) {
		for (int i = 0; i < length; i++) {
			buffer[i] = (byte) (buffer[i] ^ cryptBuffer[i]);
		}
	}

}
