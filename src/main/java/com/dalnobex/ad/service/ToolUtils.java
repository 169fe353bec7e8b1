package com.dalnobex.ad.service;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ToolUtils {

	/** Reads the stream to its end as UTF-8 text; the caller closes it. */
	public static String InputStream2String(InputStream is) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		int n;
		while ((n = is.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
		return out.toString("UTF-8");
	}
}
