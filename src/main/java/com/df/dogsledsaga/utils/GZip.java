/*
 * Round-trips text through gzip in memory. compress encodes the string as UTF-8 and deflates it,
 * and decompress inflates and decodes it back. I/O errors come out unchecked.
 */
package com.df.dogsledsaga.utils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

public class GZip {
	public static byte[] compress(String string) {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// The try-with-resources closes the stream before toByteArray, which writes the gzip
		// trailer. Bytes read any earlier would be incomplete.
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write(string.getBytes(StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
		return bytes.toByteArray();
	}

	public static String decompress(byte[] compressed) {
		// Input that is not gzip fails here, and the exception is rethrown as an
		// UncheckedIOException.
		try (GZIPInputStream gzip = new GZIPInputStream(new ByteArrayInputStream(compressed))) {
			return new String(gzip.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}
}
