/* Stand-in for the maker's helper library com.mofind (text file read/write). */
package com.mofind.java.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;

public class FileUtils {

	/** Whole file as text, or null when the file does not exist or cannot be read. */
	public static StringBuilder readFile(String path, String charset) {
		File file = new File(path);
		if (!file.isFile()) {
			return null;
		}
		Reader reader = null;
		try {
			reader = new InputStreamReader(new FileInputStream(file), charset);
			StringBuilder sb = new StringBuilder((int) Math.min(file.length(), 1 << 20));
			char[] buf = new char[4096];
			int n;
			while ((n = reader.read(buf)) != -1) {
				sb.append(buf, 0, n);
			}
			return sb;
		} catch (IOException e) {
			return null;
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/** Writes content as UTF-8, replacing the file and creating missing parent directories. */
	public static void writeFile(String path, String content) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists() && !parent.mkdirs()) {
			throw new IOException("cannot create " + parent);
		}
		Writer writer = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
		try {
			writer.write(content == null ? "" : content);
		} finally {
			writer.close();
		}
	}
}
