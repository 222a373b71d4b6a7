/*
 * Declares the lookups for the app's storage locations. Only the signatures are here, so what each
 * path is depends on the implementation.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.client.Account;

import java.io.FileNotFoundException;

/**
 * Resolves the app's storage locations. Most lookups declare FileNotFoundException, so callers
 * must handle a path that cannot be resolved. getFilesDir and clearCache declare none.
 */
public interface StoragePathResolver {

  public String getBaseDir() throws FileNotFoundException;

  public String getAccountDir(final boolean create) throws FileNotFoundException;

  /**
   * This check can still throw, so a caller must handle FileNotFoundException even just to learn
   * whether external storage is available.
   */
  public boolean isExternalStorageAvailable() throws FileNotFoundException;

  /**
   * getTypeDirPath, getTypeDir, getTypeFile, getMediaPath and isTypeAvailable all take the same
   * int type, so a type must be a valid value for each of them.
   */
  public String getTypeDirPath(int type, boolean prefer_external) throws FileNotFoundException;

  public String getRootDir() throws FileNotFoundException;

  public String getNamedDir(String dirName, boolean make_subdirs) throws FileNotFoundException;

  public String getTempDir() throws FileNotFoundException;

  public String getPrefsDir(Context context) throws FileNotFoundException;

  public String getFilesDir(Context context);

  public void clearCache(Context context);

  public String getBackupDir() throws FileNotFoundException;

  public String getLogDir() throws FileNotFoundException;

  /**
   * It returns nothing, so a failure to prepare the given account's directory shows only as the
   * thrown exception.
   */
  public void prepareAccountDir(final boolean overwrite, Account account) throws FileNotFoundException;

  public String getCacheDir(boolean preferExternal) throws FileNotFoundException;

  public String getTypeDir(int type) throws FileNotFoundException;

  public String getTypeFile(int type) throws FileNotFoundException;

  public String getMediaPath(int type, boolean withoutExt) throws FileNotFoundException;

  public boolean isTypeAvailable(int type) throws FileNotFoundException;
}
