/*
 * Provides country data for the app: a collator-sorted list of localized country names paired with
 * ISO codes, a resolved current country code, a lookup from code to name, and a write of a note's
 * position and address into the account database. getCountryCode and setUserConfirmedCountry share
 * the default SharedPreferences key CountryUserConfirmed; getCountryCode also reads
 * CountryGuessed, which nothing here writes. Names come from the default locale at call time, so
 * results follow locale changes.
 */
package location;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;

import app.log.AppLogger;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.util.LocaleUtil;
import com.obnevio.lightnote.R;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class CountryUtils {

  public static final int NO_FLAGS = 0;
  public static int regionCode;

  protected static final AppLogger LOGGER = AppLogger.forClass(CountryUtils.class);

  public static final long TIMEOUT_MS = TimeUnit.MINUTES.toMillis(2);

  /**
   * Builds (display name, code) pairs from every ISO country code, with names in the default
   * locale, sorted with the default locale's Collator; each call returns a new list.
   */
  public static List<Pair<String, String>> getCountryList() {
    final String[] countryCodes = Locale.getISOCountries();
    // Keyed by display name rather than code, so codes that share a name collapse into one entry
    // holding the code put last; 30 is only the starting capacity.
    final Map<String, String> map = new HashMap<String, String>(30);

    for (final String code : countryCodes) {
      try {
        final String country = new Locale("", code).getDisplayCountry(Locale.getDefault());
        // Keeps only codes of exactly two characters that have a non-empty display name.
        if (!TextUtils.isEmpty(code) && !TextUtils.isEmpty(country) && code.length() == 2) {
          // CN, TW, HK and MO take their names from the app's string resources instead of the
          // platform's; all four resources are read on each pass, whatever the code.
          Context context = Evernote.getAppContext();
          String china = context.getString(R.string.locale_china_full);
          String taiwan = context.getString(R.string.locale_taiwan_full);
          String hongkong = context.getString(R.string.locale_hongkong_full);
          String macau = context.getString(R.string.locale_Macau_full);
          if (code.equals("CN")) {
            map.put(china, code);
          } else if (code.equals("TW")) {
            map.put(taiwan, code);
          } else if (code.equals("HK")) {
            map.put(hongkong, code);
          } else if (code.equals("MO")) {
            map.put(macau, code);
          } else{
            map.put(country, code);
          }

        }
      } catch (Exception e) {
        LOGGER.logWarn("Error getting country from country code:" + code, null);
        // Just skip this entry
      }
    }
    Set<Entry<String, String>> set = map.entrySet();
    final ArrayList<Pair<String, String>> sortedList = new ArrayList<Pair<String, String>>(set.size());
    final Iterator<Entry<String, String>> iterator = set.iterator();
    while (iterator.hasNext()) {
      final Entry<String, String> next = iterator.next();
      sortedList.add(new Pair<String, String>(next.getKey(), next.getValue()));
    }
    // Collator.getInstance() orders by the default locale's rules; the comparator treats null
    // pairs or null names as equal, and uses case-insensitive comparison when there is no
    // collator.
    final Collator collator = Collator.getInstance();
    Collections.sort(sortedList, new Comparator<Pair<String, String>>() {
      public int compare(final Pair<String, String> object1, final Pair<String, String> object2) {
        if (object1 == null || object2 == null || object1.first == null || object2.first == null) {
          return 0;
        }
        if (collator != null) {
          return collator.compare(object1.first, object2.first);
        }

        return object1.first.compareToIgnoreCase(object2.first);
      }
    });
    return sortedList;
  }

  /**
   * Returns the country code of the locale override if one is set, otherwise the country code the user
   * confirmed, otherwise a previously guessed one, otherwise the default locale's country code, with US
   * as the last resort.
   *
   * @param activity Context whose default shared preferences to load from
   * @return A country code
   */
  public static String getCountryCode(Context activity) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);

    // First, use the locale override if one is set
    Locale locale = LocaleUtil.getLocaleOverride();
    if (null != locale) {
      // An override with no country returns an empty string here rather than falling through to
      // the later steps.
      return locale.getCountry();
    }

    // Second, return any country code the user previously confirmed.
    String country = prefs.getString("CountryUserConfirmed", null);
    // TextUtils.isEmpty treats null and empty alike, so an empty stored value falls through to the
    // next step.
    if (!TextUtils.isEmpty(country)) {
      return country;
    }

    // Third, return a previously-guessed country code if one exists.
    country = prefs.getString("CountryGuessed", null);
    if (!TextUtils.isEmpty(country)) {
      return country;
    }

    // Fourth, use the Locale to guess.
    try {
      country = Locale.getDefault().getCountry();
    } catch (Exception e) {
      LOGGER.logError("Error getting country from locale", e);
    }

    // If getDefault() threw, country still holds the null or empty guessed value, so it ends as
    // "US".
    if (TextUtils.isEmpty(country)) {
      // Fall back to US
      country = Locale.US.getCountry();
    }
    return country;
  }

  /**
   * Scans the ISO codes for one equal to the argument ignoring case, so "fr" matches "FR", and
   * returns its name in the default locale, or null when none matches. Unlike getCountryList it
   * does not use the app's names for CN, TW, HK or MO. A null argument throws inside the try for
   * each code, so every code is logged and null is returned.
   */
  public static String getCountryName(String country) {
    final String[] countries = Locale.getISOCountries();
    for (final String c : countries) {
      try {
        Locale loc = new Locale("", c);
        if (country.equalsIgnoreCase(loc.getCountry())) {
          return loc.getDisplayCountry(Locale.getDefault());
        }
      } catch (Exception e) {
        LOGGER.logWarn("Error getting country from country code: " + c, null);
      }
    }

    return null;
  }

  /**
   * Stores the country code the user confirmed.
   */
  public static void setUserConfirmedCountry(Context activity, String newCountry) {
    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
    // apply() writes in the background; getCountryCode then prefers this value over guesses and
    // the default locale, though a locale override still wins.
    prefs.edit().putString("CountryUserConfirmed", newCountry).apply();
  }

  /**
   * Adds the position columns through Position.addToValues, plus city, state, country and a dirty
   * value of true, then updates the row with the matching guid; if no row matches, nothing
   * changes.
   */
  public static void updateNoteLocation(Account a, String noteGUID, boolean isLinked, @NonNull Position position, @NonNull Address address) {
    try {
      ContentValues cv = new ContentValues();
      position.addToValues(cv, isLinked);
      cv.put("city", address.mCity);
      cv.put("state", address.mState);
      cv.put("country", address.mCountry);
      cv.put("dirty", Boolean.TRUE);
      SQLiteDatabase db = a.getDatabaseHelper().getWritableDatabase();
      // isLinked picks both the table here and the flag given to addToValues, so the column set
      // and the table always follow the same value.
      if (!isLinked){
        db.update("notes", cv, "guid=?", new String[]{noteGUID});
      }else{
        db.update("linked_notes", cv, "guid=?", new String[]{noteGUID});
      }
    } catch (Throwable e) {
      // Swallow any problems writing the note location into the database.
      LOGGER.logError("updateNoteLocation()", e);
    }
  }
}
