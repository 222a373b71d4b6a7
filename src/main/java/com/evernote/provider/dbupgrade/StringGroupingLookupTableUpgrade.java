/*
 * Builds a lookup table that maps single characters to a group character, and creates it both when
 * upgrading from 118 and for a fresh install. fillInTable computes every mapping at run time from
 * the JDK's character data and the default locale, so the stored content depends on the device's
 * locale.
 */
package com.evernote.provider.dbupgrade;

import android.content.ContentValues;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import app.log.AppLogger;


import java.text.Normalizer;
import java.util.Locale;

public class StringGroupingLookupTableUpgrade {

  static final AppLogger LOGGER = AppLogger.forClass(StringGroupingLookupTableUpgrade.class);

  public static void upgrade(SQLiteDatabase database, int oldVersion) throws SQLException {

    String oldTableName = "string_grouping_lookup";

    if (oldVersion == 118) {
      createTable(database, oldTableName, oldVersion);
    }
  }

  public static void createTable(SQLiteDatabase database) throws SQLException {

    createTable(database, "string_grouping_lookup", 140);
  }

  private static void createTable(SQLiteDatabase database, String tableName, int version) throws SQLException {

    // ----
    // creating version 118
    // ----
    if (version == 118) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "start_char" + " TEXT PRIMARY KEY," +
          "group_char" + " TEXT" +
          ");");

      fillInTable(database, tableName);

    } else if (version == 140) {
      database.execSQL("CREATE TABLE IF NOT EXISTS " +
          tableName + " (" +
          "start_char" + " TEXT PRIMARY KEY," +
          "group_char" + " TEXT" +
          ");");

      fillInTable(database, tableName);

    } else {
      throw new RuntimeException("Please write the upgrade routine for version:" + version);
    }
  }


  @SuppressWarnings("unused")
  private static void migrateRows(SQLiteDatabase database, String tableName, int oldVersion) {
    if (oldVersion != 118) {
      throw new RuntimeException("Please write the upgrade routine for version:" + oldVersion);
    }
  }

  private static void fillInTable(SQLiteDatabase db, String tableName) {
    // Existing rows are cleared first so refilling gives the same content. This delete runs before
    // the transaction begins, so a later rollback leaves the table empty rather than restoring it.
    db.delete(tableName, null, null);
    long startTime = System.currentTimeMillis();
    // These are inclusive code point ranges, all below 65536, so the char cast below loses
    // nothing.
    int[][] charBlocks = new int[][]{
        {33, 126},    // Basic Latin
        {161, 255},    // Latin-1 Supplement
        {256, 383},    // Latin Extended-A
        {384, 591},    // Latin Extended-B
        {688, 767},    // Spacing Modifier Letters
        {768, 879},    // Combining Diacritical Marks
        {880, 1023},    // Greek and Coptic
        {1024, 1279},    // Cyrillic
        {1280, 1327},    // Cyrillic Supplement
        {1328, 1423},    // Armenian
        {1424, 1535},    // Hebrew
        {1536, 1791}  // Arabic
    };


    try {
      // All inserts share one transaction and are committed only if both loops finish. An
      // exception ends the transaction without setTransactionSuccessful, which rolls the inserts
      // back.
      db.beginTransaction();
      ContentValues cv = new ContentValues(2);
      Locale locale = Locale.getDefault();

      for (int[] block : charBlocks) {
        for (int i = block[0]; i <= block[1]; i++) {
          if (Character.isDefined(i)) {
            char ch = (char) i;
            String c = Character.toString(ch);
            // The group is the first char of the NFC form, uppercased with the default locale: 'a'
            // (97) gives "A", and 'ß' (223) gives "SS" because its uppercase form is two letters.
            String gc = Normalizer.normalize(c, Normalizer.Form.NFC).substring(0, 1).toUpperCase(locale);

            if (Character.isLetter(gc.charAt(0))) {
              // Letters that are already their own uppercase group, such as 'A', get no row, so a
              // lookup for them finds nothing.
              if (gc.equals(c)) {// prevent duplicates
                continue;
              }
            } else {
              // Non-letters, such as '1' (49) or the combining marks from 768 to 879, all group
              // under "#".
              gc = "#";
            }

            cv.put("start_char", c);
            cv.put("group_char", gc);
            db.insert(tableName, null, cv);
          }
        }
      }

      // inserted fast! Once you've finished, you can set the transaction as successful
      db.setTransactionSuccessful();
    } finally {
      // ending the transaction rolls it back or ends it (if it was set successful).
      db.endTransaction();
    }
    long d = System.currentTimeMillis() - startTime;
    LOGGER.logInfo("Time to build string group table: " + d, null);
  }
}
