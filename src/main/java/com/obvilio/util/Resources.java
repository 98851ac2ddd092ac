package com.obvilio.util;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * Loads the game's images and data files from the jar.
 */
public final class Resources {

	private Resources() {
	}

	/** The image at path, or null when the jar has none. */
	public static Image loadImage(String path) {
		try {
			return Image.createImage(path);
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * A data file holds an int count, then count entries, each an int length and that many bytes.
	 * Returns the bytes of the given entry, or null when the file or the entry is missing.
	 */
	public static byte[] loadData(String path, int entry) {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		DataInputStream data = new DataInputStream(in);
		try {
			int count = data.readInt();
			for (int i = 0; i < count; i++) {
				byte[] bytes = new byte[data.readInt()];
				data.readFully(bytes);
				if (i == entry) {
					return bytes;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				data.close();
			} catch (IOException e) {
			}
		}
		return null;
	}
}
