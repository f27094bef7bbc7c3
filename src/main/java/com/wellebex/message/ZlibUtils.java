package com.wellebex.message;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.InflaterInputStream;

/** zlib for the template the server sends. */
public class ZlibUtils {

	/** The inflated bytes of a zlib stream; the stream is closed. */
	public static byte[] decompress(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InflaterInputStream inflater = new InflaterInputStream(in)) {
			byte[] buf = new byte[4096];
			int n;
			// read returns -1 at the end of the stream, which ends the loop. Closing the inflater
			// also closes the stream passed in.
			while ((n = inflater.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
		}
		return out.toByteArray();
	}
}
