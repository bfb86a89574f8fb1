package com.wellarel.scout2.stats.editor;

import java.nio.ByteBuffer;
import java.util.Base64;
import java.util.UUID;

/**
 * UUIDs as the Scout2 API writes them: the 16 bytes in URL-safe base64 without padding (22
 * characters).
 */
public class UUIDBase64 {

	/**
	 * Big-endian, most significant half first: 16 bytes make 22 characters, 128 / 6 = 21.3 rounded
	 * up, where padding would give 24.
	 */
	public static String toString(UUID uuid) {
		ByteBuffer bb = ByteBuffer.allocate(16);
		bb.putLong(uuid.getMostSignificantBits());
		bb.putLong(uuid.getLeastSignificantBits());
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bb.array());
	}

	/**
	 * Inverse of toString. Illegal characters throw IllegalArgumentException, fewer than 16
	 * decoded bytes throw BufferUnderflowException, and bytes past the 16th are ignored.
	 */
	public static UUID fromString(String s) {
		ByteBuffer bb = ByteBuffer.wrap(Base64.getUrlDecoder().decode(s));
		return new UUID(bb.getLong(), bb.getLong());
	}

	/**
	 * A new random id in the same form.
	 */
	public static String generateId() {
		return toString(UUID.randomUUID());
	}
}
