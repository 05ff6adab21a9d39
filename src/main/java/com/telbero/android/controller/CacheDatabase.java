package com.telbero.android.controller;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseCorruptException;
import android.database.sqlite.SQLiteDiskIOException;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;
import android.graphics.Bitmap;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.sql.Timestamp;
import java.util.Calendar;

/**
 * Datenbankschicht für das Buffering
 */
public final class CacheDatabase extends SQLiteOpenHelper {

	/**
	 * Version der Datenbank
	 */
	private static final int DATABASE_VERSION = 2;

	/**
	 * Name der Datenbank
	 */
	private static final String DATABASE_NAME = "telbero.db";

	/**
	 * Eine Instanz.
	 */
	private static CacheDatabase instance;

	/**
	 * Returns the singleton instance of this class.
	 */
	public static synchronized CacheDatabase getInstance(Context context) {
		// Lazily created under the class lock, so every caller shares one helper and one
		// SQLiteDatabase handle.
		if (instance == null)
			instance = new CacheDatabase(context.getApplicationContext());
		return instance;
	}

	/**
	 * Die Datenbank.
	 */
	private SQLiteDatabase database;

	/**
	 * Constructor
	 *
	 * @param context
	 */
	private CacheDatabase(Context context) {
		// Raising DATABASE_VERSION triggers onUpgrade, which drops and recreates every table,
		// including favorites.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * Liefert die Größe der Datenbank in kb zurück
	 *
	 * @return Größe in kb
	 */
	public final synchronized long getSizeInKb() {
		long kb = -1;
		SQLiteDatabase db = null;
		try {
			db = getReadableDatabase();
			if (db != null) {
				long pageCount = DatabaseUtils.longForQuery(db, "PRAGMA page_count;", null);
				long pageSize = db.getPageSize();
				// Bytes to kilobytes, truncated: 10 pages of 4096 bytes give 40960 / 1024 = 40 kb.
				kb = pageCount * pageSize / 1024;
			}
		} catch (SQLException _ex) {
		} finally {
			if (db != null) {
				// Closing here also closes the handle that the store and load methods share
				// through the field.
				db.close();
			}
		}
		return kb;
	}

	/**
	 * Speichert ein Image in der Datenbank ab.
	 * <p/>
	 * Wurde der String bereits gespeichert wird das Bild überschrieben
	 *
	 * @param url
	 * @param image
	 * @return Id des neu eingefügten Images, sonst 0
	 */
	public final synchronized Long storeImage(String url, Bitmap image) {
		// Stays 0 for null input, for an update, or when any step throws.
		Long err = 0L;
		if (url != null && image != null) {
			// versuche alles
			try {
				// öffne datenbank schreibend
				database = getWritableDatabase();
				// erzeuge ein gepacktes bytearray aus dem bitmap objekt
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				// PNG is lossless, so the quality argument 0 is ignored.
				image.compress(Bitmap.CompressFormat.PNG, 0, bos);
				byte[] data = bos.toByteArray();
				// versuche vorhandenes bild zu laden
				String query = "SELECT image FROM imagebuffer WHERE url = ? ";
				String[] bind = {url};
				Cursor cr = database.rawQuery(query, bind);
				// wenn nichts gefunden wurde dann führe insert aus
				if (cr.getCount() == 0) {
					// The cursor is closed before the write so it is not left open in either
					// branch.
					cr.close();
					// bereite insert statement vor
					String sql = "INSERT INTO imagebuffer (url,image,created,validuntil) VALUES (?,?,?,?)";
					SQLiteStatement insert = database.compileStatement(sql);
					insert.bindString(1, url);
					insert.bindBlob(2, data);
					insert.bindString(3, new Timestamp(Calendar.getInstance().getTime().getTime()).toString());
					// Images stay valid for 7 days: 1000 * 60 * 60 * 24 * 7 = 604800000 ms; the
					// long literal keeps the product from overflowing int.
					insert.bindString(4, new Timestamp(Calendar.getInstance().getTime().getTime() + 1000L * 60 * 60 * 24 * 7).toString());
					// führe insert aus
					err = insert.executeInsert();
					insert.close();
				} else {
					// sonst führe update aus
					cr.close();
					// bereite update statement vor
					String sql = "UPDATE imagebuffer SET image = ?,created = ?,validuntil = ? WHERE url = ?";
					SQLiteStatement insert = database.compileStatement(sql);
					insert.bindBlob(1, data);
					insert.bindString(2, new Timestamp(Calendar.getInstance().getTime().getTime()).toString());
					insert.bindString(3, new Timestamp(Calendar.getInstance().getTime().getTime() + 1000L * 60 * 60 * 24 * 7).toString());
					insert.bindString(4, url);
					// führe update aus
					insert.executeInsert();
					insert.close();
				}
				String message = "IMAGE-WRITER: " + err;
			} catch (Exception e) {
				Log.w("ERROR ", "Bild konnte nicht in Cache geschreiben werden!");
				e.printStackTrace();
			}
		}
		return err;
	}

	/**
	 * Speichert einen String in der Datenbank ab.
	 * <p/>
	 * Wurde der String bereits gespeichert wird der String überschrieben
	 *
	 * @param url
	 * @param content
	 * @return Id des neu eingefügten Strings, sonst 0
	 */
	public final synchronized Long storeString(String url, String content) {
		// Unlike storeImage there is no null check or catch; SQL errors reach the caller.
		Long err = 0L;
		database = getWritableDatabase();
		// versuche vorhandenen eintrag zu laden
		String query = "SELECT content FROM stringbuffer WHERE url = ? ";
		String[] bind = {url};
		Cursor cr = database.rawQuery(query, bind);
		// wenn nichts gefunden wurde dann führe insert aus
		if (cr.getCount() == 0) {
			// bereite insert statement vor
			String sql = "INSERT INTO stringbuffer (url,content,created,validuntil) VALUES (?,?,?,?)";
			SQLiteStatement insert = database.compileStatement(sql);
			insert.bindString(1, url);
			insert.bindString(2, content);
			insert.bindString(3, new Timestamp(Calendar.getInstance().getTime().getTime()).toString());
			// Strings stay valid for one hour: 1000 * 60 * 60 = 3600000 ms, which fits in int.
			insert.bindString(4, new Timestamp(Calendar.getInstance().getTime().getTime() + 1000 * 60 * 60).toString());
			// führe insert aus
			err = insert.executeInsert();
			insert.close();
		} else {
			// sonst führe update aus
			// bereite update statement vor
			String sql = "UPDATE stringbuffer SET content = ?,created = ?,validuntil = ? WHERE url = ?";
			SQLiteStatement insert = database.compileStatement(sql);
			insert.bindString(1, content);
			insert.bindString(2, new Timestamp(Calendar.getInstance().getTime().getTime()).toString());
			insert.bindString(3, new Timestamp(Calendar.getInstance().getTime().getTime() + 1000 * 60 * 60).toString());
			insert.bindString(4, url);
			// führe update aus
			insert.executeInsert();
			insert.close();
		}
		cr.close();
		return err;
	}

	/**
	 * Läd ein Bild aus dem Cache
	 *
	 * @param url
	 * @return Cursor mit dem gültigen Bild oder null
	 */
	public final synchronized Cursor loadImage(String url) {
		Cursor ret = null;
		int len = -1;
		try {
			// öffne die datenbank
			database = getWritableDatabase();
		} catch (SQLException _ex) {
			_ex.printStackTrace();
			return ret;
		}
		// hole das byte array aus der datenbank
		String sql = "SELECT image FROM imagebuffer WHERE url = ? AND validuntil > ?" + "LIMIT 1";
		// Timestamps are compared as strings, which orders correctly because Timestamp.toString
		// uses a fixed yyyy-mm-dd hh:mm:ss layout.
		String[] bind = {url, new Timestamp(Calendar.getInstance().getTime().getTime()).toString()};
		if (database.isOpen()) {
			Cursor cursor = database.rawQuery(sql, bind);
			try {
				// getCount führt die abfrage aus; nur bei erfolg wird der cursor zurückgegeben
				len = cursor.getCount();
				// The caller owns the returned cursor and must close it; on failure null is
				// returned.
				ret = cursor;
			} catch (SQLiteDiskIOException _ex) {
				_ex.printStackTrace();
			} catch (IllegalStateException _ex) {
				_ex.printStackTrace();
			} catch (SQLiteDatabaseCorruptException _ex) {
				_ex.printStackTrace();
			}
		}
		return ret;
	}

	/**
	 * Läd einen String aus dem Cache
	 *
	 * @param url
	 * @return Cursor mit dem gültigen String
	 */
	public final synchronized Cursor loadString(String url) {
		Cursor ret = null;
		database = getWritableDatabase();

		// hole das Result aus der datenbank
		String sql = "SELECT content FROM stringbuffer WHERE url = ? AND validuntil > ? " + "LIMIT 1";
		String[] bind = {url, new Timestamp(Calendar.getInstance().getTime().getTime()).toString()};
		// The caller must close this cursor; it is only valid while the shared database stays
		// open.
		ret = database.rawQuery(sql, bind);
		String message = "STRING-READER: " + ret.getCount();
		return ret;
	}

	/**
	 * save an price for the key
	 *
	 * @param key
	 * @param price
	 * @return result of executeInsert
	 */
	public final synchronized Long saveFavoritePrice(String key, String price) {
		Long err = 0L;
		database = getWritableDatabase();
		String query = "SELECT  * FROM favorite_reductions WHERE id = ? ";
		Cursor cursor = database.rawQuery(query, new String[]{key});
		// if an entry was found execute update, else insert
		boolean entryExists = (cursor.getCount() != 0);
		if (entryExists) {
			String message = "update item with: id: " + key + ", price: " + price;
			// prepare update statement
			String sql = "UPDATE favorite_reductions SET price  = ? WHERE id  = ?";
			SQLiteStatement update = database.compileStatement(sql);
			update.bindString(1, price);
			update.bindString(2, key);
			// execute update
			err = update.executeInsert();
			update.close();
		} else {
			String message = "insert item with: id: " + key + ", price: " + price;
			// prepare insert statement
			String sql = "INSERT INTO favorite_reductions (id ,price ) VALUES(?, ?)";
			SQLiteStatement insert = database.compileStatement(sql);
			insert.bindString(1, key);
			insert.bindString(2, price);
			// execute insert
			err = insert.executeInsert();
			insert.close();
		}
		try {
			if (cursor != null) {
				cursor.close();
			}
			// Closes the shared handle, so a cursor returned earlier by loadImage or loadString
			// becomes unusable.
			database.close();
		} catch (RuntimeException _ex) {
			_ex.printStackTrace();
		}

		return err;
	}

	/**
	 * Reads the price that saveFavoritePrice stored for the key.
	 *
	 * @return the stored price, or "" when there is none
	 */
	public final synchronized String loadFavoritePrice(String key) {
		String price = "";
		if (key == null) {
			return price;
		}
		database = getWritableDatabase();
		Cursor cursor = database.rawQuery("SELECT price FROM favorite_reductions WHERE id = ?", new String[]{key});
		if (cursor.moveToFirst()) {
			price = cursor.getString(0);
		}
		cursor.close();
		return price;
	}

	/**
	 * Null keys are ignored; other failures are logged and the database is still closed.
	 */
	public final synchronized void removeFavorite(final String key) {
		if (null == key) {
			return;
		}

		try {

			database = getWritableDatabase();
			database.execSQL("DELETE FROM favorite_reductions WHERE id  = ?", new String[]{key});

		} catch (RuntimeException _e) {
			_e.printStackTrace();
		} finally {
			try {
				// Checks the field, which may still hold a handle from an earlier call if opening
				// failed.
				if (null != database) {
					database.close();
				}
			} catch (RuntimeException _e) {
				_e.printStackTrace();
			}
		}
	}

	/**
	 * Runs only when the database file is first created; later schema changes go through
	 * onUpgrade.
	 */
	@Override
	public final synchronized void onCreate(SQLiteDatabase database) {
		// Die Tabelle mit den Strings wird erzeugt
		database.execSQL("CREATE TABLE stringbuffer (url TEXT PRIMARY KEY," + " content TEXT,created DATETIME,validuntil DATETIME)");
		// Die Tabelle mit den images wird erzeugt
		database.execSQL("CREATE TABLE imagebuffer (url TEXT PRIMARY KEY," + " image BLOB,created DATETIME,validuntil DATETIME)");
		// Die Tabelle mit den favorite-reductions wird erzeugt
		database.execSQL("CREATE TABLE favorite_reductions (id TEXT PRIMARY KEY," + " price TEXT)");
	}

	@Override
	public final synchronized void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
		// wenn ein upgrade da ist, lösche die daten
		if (newVersion > oldVersion) {
			// The cache is disposable, so the upgrade drops old tables instead of migrating them.
			database.execSQL("DROP TABLE IF EXISTS stringbuffer");
			database.execSQL("DROP TABLE IF EXISTS imagebuffer");
			database.execSQL("DROP TABLE IF EXISTS favorite_reductions");
			// und erzeuge neue
			onCreate(database);
		}
	}

	/**
	 * Deletes the database file, which frees its space, and creates it again with empty tables.
	 */
	public final synchronized void recreate() {
		File file = new File(getWritableDatabase().getPath());
		close();
		SQLiteDatabase.deleteDatabase(file);
		database = getWritableDatabase();
	}

	/**
	 * Löscht alle gespeicherten Daten aus der Datenbank
	 */
	public final synchronized void clearAll() {
		try {
			// Each clear method opens and closes the database itself; a failure stops the
			// remaining ones.
			clearImages();
			clearStrings();
			clearFavorites();
		} catch (SQLiteDiskIOException _ex) {
			_ex.printStackTrace();
		} catch (RuntimeException _e) {
			_e.printStackTrace();
		} finally {
			// A final close in case a clear step threw after opening.
			if (database != null && database.isOpen()) {
				database.close();
			}
		}
	}

	/**
	 * Löscht alle Images aus der Datenbank.
	 */
	private synchronized void clearImages() {
		database = getWritableDatabase();
		database.execSQL("DELETE FROM imagebuffer");
		database.close();
	}

	/**
	 * Löscht alle Strings aus der Datenbank
	 */
	public final synchronized void clearStrings() {
		database = getWritableDatabase();
		database.execSQL("DELETE FROM stringbuffer");
		database.close();
	}

	/**
	 * Löscht alle Favorites aus der Datenbank
	 */
	private synchronized void clearFavorites() {
		database = getWritableDatabase();
		database.execSQL("DELETE FROM favorite_reductions");
		database.close();
	}
}
