// Stands in for the native file decoder (native library "decode"): it makes a key from the device
// id and XORs the file with a keystream from that key, so applying it twice restores the file.
package com.android.dooland;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Encodes and decodes downloaded documents in place with a key tied to the device.
 */
public class AndroidCode {
	private static AndroidCode instance;

	public static synchronized AndroidCode getInstance() {
		if (instance == null) {
			instance = new AndroidCode();
		}
		return instance;
	}

	/**
	 * Returns the key for a device id: the lower-case hex MD5 of the udid.
	 */
	public String os(String udid) {
		StringBuilder key = new StringBuilder();
		for (byte b : digest("MD5", udid)) {
			key.append(String.format("%02x", b & 0xff));
		}
		return key.toString();
	}

	/**
	 * XORs every byte of the file with the SHA-256 of the key, repeated; a missing file is left
	 * alone.
	 */
	public void op(String path, String key) {
		File target = new File(path);
		if (!target.isFile()) {
			return;
		}
		byte[] stream = digest("SHA-256", key);
		try (RandomAccessFile file = new RandomAccessFile(target, "rw")) {
			byte[] buffer = new byte[8192];
			long position = 0;
			int count;
			while ((count = file.read(buffer)) > 0) {
				for (int i = 0; i < count; i++) {
					buffer[i] ^= stream[(int) ((position + i) % stream.length)];
				}
				file.seek(position);
				file.write(buffer, 0, count);
				position += count;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private static byte[] digest(String algorithm, String text) {
		try {
			return MessageDigest.getInstance(algorithm).digest(
					text.getBytes(StandardCharsets.UTF_8));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
