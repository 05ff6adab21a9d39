/*
 * Keeps byte arrays in a folder as one file per key, named by the key's MD5 hex digest. It tracks
 * their total length in size, so put can evict files with the oldest modification time once
 * maxSize is exceeded. open must run first: it creates the folder, wipes the entries when the
 * version file is missing or differs, and sums the existing entries. Writes go to a .tmp file that
 * is renamed into place, and get, put and removeOlderThan synchronise on the store so size stays
 * consistent across threads.
 */
package com.telbero.android.controller.image;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Files by key in one folder, at most maxSize bytes in all; the oldest written go first. A folder
 * written by another version of the store is emptied on open.
 */
final class DiskCacheStore {

	private static final String VERSION_FILE = "version";
	private static final String ENTRY_SUFFIX = ".img";

	private final File directory;
	private final long maxSize;
	private long size;

	private DiskCacheStore(File directory, long maxSize) {
		this.directory = directory;
		this.maxSize = maxSize;
	}

	static DiskCacheStore open(File directory, int version, long maxSize) throws IOException {
		// An existing folder is reused; if one can't be created, the open fails.
		if (!directory.isDirectory() && !directory.mkdirs()) {
			throw new IOException("cannot create " + directory);
		}
		DiskCacheStore store = new DiskCacheStore(directory, maxSize);
		File versionFile = new File(directory, VERSION_FILE);
		byte[] written = versionFile.exists() ? read(versionFile) : null;
		if (written == null || !String.valueOf(version).equals(new String(written, "UTF-8"))) {
			// size is still 0 here, so these deletions drive it negative, and removeOlderThan
			// clamps it back before the recount below.
			store.removeOlderThan(Long.MAX_VALUE);
			write(versionFile, String.valueOf(version).getBytes("UTF-8"));
		}
		// Only .img entries count toward size; the version file and leftover .tmp files are
		// ignored.
		for (File entry : store.entries()) {
			store.size += entry.length();
		}
		return store;
	}

	/**
	 * The stored bytes, or null when the key has none or they can't be read.
	 */
	synchronized byte[] get(String key) {
		File entry = fileFor(key);
		if (!entry.exists()) {
			return null;
		}
		try {
			return read(entry);
		} catch (IOException e) {
			return null;
		}
	}

	synchronized void put(String key, byte[] data) throws IOException {
		File entry = fileFor(key);
		File temp = new File(directory, entry.getName() + ".tmp");
		write(temp, data);
		// A missing entry has length 0, so replacing a key only subtracts what an existing file
		// held.
		size -= entry.length();
		// renameTo is not guaranteed to replace an existing file, so the old one is deleted first.
		if (entry.exists() && !entry.delete() || !temp.renameTo(entry)) {
			temp.delete();
			throw new IOException("cannot write " + entry);
		}
		size += data.length;
		// Eviction can also remove the entry just written if that entry alone is larger than
		// maxSize.
		trimToSize();
	}

	/**
	 * Deletes the entries written before the given time.
	 */
	synchronized void removeOlderThan(long time) {
		for (File entry : entries()) {
			// Long.MAX_VALUE matches every entry; a file that fails to delete stays counted in
			// size.
			if (entry.lastModified() < time) {
				long length = entry.length();
				if (entry.delete()) {
					size -= length;
				}
			}
		}
		if (size < 0) {
			size = 0;
		}
	}

	private void trimToSize() {
		if (size <= maxSize) {
			return;
		}
		File[] entries = entries();
		// Sorting by oldest modification time first means eviction removes the files written
		// longest ago.
		Arrays.sort(entries, new Comparator() {
			public int compare(Object a, Object b) {
				long left = ((File) a).lastModified();
				long right = ((File) b).lastModified();
				return left < right ? -1 : (left == right ? 0 : 1);
			}
		});
		for (int i = 0; i < entries.length && size > maxSize; i++) {
			long length = entries[i].length();
			if (entries[i].delete()) {
				size -= length;
			}
		}
	}

	private File[] entries() {
		File[] files = directory.listFiles();
		if (files == null) {
			return new File[0];
		}
		int count = 0;
		for (File file : files) {
			if (file.getName().endsWith(ENTRY_SUFFIX)) {
				// Matching files are compacted to the front of the same array, which copyOf then
				// trims.
				files[count++] = file;
			}
		}
		return Arrays.copyOf(files, count);
	}

	private File fileFor(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder name = new StringBuilder();
			for (byte b : digest) {
				// OR-ing with 0x100 forces three hex digits so that substring(1) keeps a leading
				// zero: byte 0x0a becomes 10a, then 0a. Sixteen digest bytes give a 32-character
				// name.
				name.append(Integer.toHexString((b & 0xff) | 0x100).substring(1));
			}
			return new File(directory, name + ENTRY_SUFFIX);
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			// Also reached by UnsupportedEncodingException from getBytes; both cases become
			// unchecked because Java requires MD5 and UTF-8.
			throw new IllegalStateException(e);
		}
	}

	private static byte[] read(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			// The buffer is sized from the file's length; if fewer bytes arrive, the result is cut
			// to what was read.
			byte[] data = new byte[(int) file.length()];
			int offset = 0;
			int read;
			while (offset < data.length && (read = in.read(data, offset, data.length - offset)) != -1) {
				offset += read;
			}
			return offset == data.length ? data : Arrays.copyOf(data, offset);
		} finally {
			in.close();
		}
	}

	private static void write(File file, byte[] data) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
		} finally {
			out.close();
		}
	}
}
