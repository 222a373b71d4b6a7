/*
 * Resolves the app's storage directory paths and creates missing folders. The root comes from
 * StorageLocator's primary directory, or its fallback, and is cached for the object's life. The
 * data path stays unset until setEvernoteDataPath runs, and until then getLogDir, getBackupDir,
 * getNamedDir and isExternalStorageAvailable throw FileNotFoundException. Most getters return a
 * path string and call mkdirs without checking its result, so a path can come back even when
 * creation failed.
 */
package com.evernote.util;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.Account;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.NoteCacheCleaner;
import com.evernote.client.StorageMigrationJob;

import java.io.File;
import java.io.FileNotFoundException;

import app.log.AppLogger;
import app.device.LogcatLogger;
import storage.StorageLocator;
import android.util.Log;

public class StoragePaths implements StoragePathResolver {
    protected static final AppLogger LOG = AppLogger.forClass(StoragePaths.class);
    /**
     * Holds the root path from getPrefsDir, set on its first call and never reset.
     */
    private String cachedPath;
    /**
     * Written under the lock in setEvernoteDataPath but read without it in getLogDir, so volatile
     * makes the new value visible there.
     */
    private volatile String dataPath;
    /**
     * Shared by getBaseDir and getFilesDir; whichever runs first fixes the value.
     */
    private String filesDirPath;
    /**
     * Holds the flag last passed to setEvernoteDataPath, true when dataPath is the app files
     * directory.
     */
    private boolean useFilesDir;

    @Override // com.evernote.util.StoragePathResolver
    public String getRootDir() throws FileNotFoundException {
        return getPrefsDir(Evernote.getAppContext());
    }

    @Override // com.evernote.util.StoragePathResolver
    public synchronized void prepareAccountDir(boolean useFilesDir, Account account) throws FileNotFoundException {
        AppAccountInfo appAccountInfo = account.getInfo();
        // The account is used only for its info, which setEvernoteDataPath hands to the storage
        // migration.
        setEvernoteDataPath(Evernote.getAppContext(), useFilesDir, appAccountInfo);
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getAccountDir(boolean create) throws FileNotFoundException {
        // The path is returned even when create is false and the folder does not exist.
        String path = Global.file().getBaseDir() + "/.trash";
        if (create) {
            File file = new File(path);
            if (!file.isDirectory()) {
                LOG.logInfo("Making trash directory " + file, null);
                file.mkdirs();
            }
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getTypeDir(int uid) throws FileNotFoundException {
        // Positive uids get a per-user folder under /Temp/users/ beneath the root; zero or
        // negative uids share /Temp.
        String path = new StringBuilder().append(getRootDir()).append(uid > 0 ? app.text.IntTextHelper.concatInt("/Temp/users/", uid) : "/Temp").toString();
        File file = new File(path);
        if (!file.isDirectory()) {
            LOG.logInfo("Making Evernote directory " + file, null);
            file.mkdirs();
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public synchronized boolean isExternalStorageAvailable() throws FileNotFoundException {
        // Until setEvernoteDataPath has assigned a path this throws; afterwards it reports the
        // useFilesDir flag.
        if (this.dataPath == null) {
            throw new FileNotFoundException();
        }
        return this.useFilesDir;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getTypeFile(int uid) throws FileNotFoundException {
        String path;
        if (uid > 0) {
            // The user media folder itself is not created by getMediaPath here, but mkdirs below
            // creates it along with Temp.
            path = getMediaPath(uid, false) + "/Temp";
        } else {
            path = getRootDir() + "/Temp";
        }
        File file = new File(path);
        if (!file.isDirectory()) {
            LOG.logInfo("Making evernote directory " + file, null);
            file.mkdirs();
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getTypeDirPath(int uid, boolean create) throws FileNotFoundException {
        String path;
        if (uid > 0) {
            // getTypeDir creates its folder whatever create says; create only controls the Shared
            // subfolder.
            path = getTypeDir(uid) + "/Shared";
        } else {
            path = getTypeDir(0) + "/Shared";
        }
        File file = new File(path);
        if (!file.isDirectory() && create) {
            LOG.logInfo("Making evernote directory " + file, null);
            file.mkdirs();
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getCacheDir(boolean create) throws FileNotFoundException {
        // This works the same as getAccountDir but is rooted at Global.file().getRootDir().
        String path = Global.file().getRootDir() + "/.trash";
        if (create) {
            File file = new File(path);
            if (!file.isDirectory()) {
                LOG.logInfo("Making trash directory " + file, null);
                file.mkdirs();
            }
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    @NonNull
    public String getMediaPath(int userId, boolean create) throws FileNotFoundException {
        // User 42, for example, maps to the log dir plus /user-42.
        String path = Global.file().getLogDir() + "/user-" + String.valueOf(userId);
        if (create) {
            File file = new File(path);
            if (!file.isDirectory()) {
                LOG.logInfo("getUserPath= " + file, null);
                file.mkdirs();
            }
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public boolean isTypeAvailable(int userId) throws FileNotFoundException {
        // Deletes the user's media folder with its contents and returns false in every case.
        LOG.logWarn(androidx.appcompat.view.a_2.newBuilderOfThree("deleteUserDirectory - DELETING THE USER DIRECTORY FOR ", userId, " ").append(ErrorReporter.createSuffix(8, true)).toString(), null);
        FileUtils.deleteDirectory(getMediaPath(userId, false));
        LOG.logWarn("deleteUserDirectory - DONE!", null);
        return false;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getPrefsDir(Context context) throws FileNotFoundException {
        // After the first call the cached path is returned and context is ignored.
        String cached = this.cachedPath;
        if (cached != null) {
            return cached;
        }
        File primaryDir = StorageLocator.getInstance().getPrimaryDir(context);
        if (primaryDir == null) {
            primaryDir = StorageLocator.getInstance().getFallbackDir(context);
        }
        if (!primaryDir.exists()) {
            primaryDir.mkdirs();
        }
        // The .nomedia file tells Android's media scanner to skip the folder; it is made only on
        // the uncached call.
        createNoMediaFile(primaryDir);
        String path = primaryDir.getPath();
        this.cachedPath = path;
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getTempDir() throws FileNotFoundException {
        return getTypeFile(0);
    }

    @Override // com.evernote.util.StoragePathResolver
    public void clearCache(Context context) {
        // Re-resolves the directory without touching cachedPath and only ensures the .nomedia
        // marker.
        File primaryDir = StorageLocator.getInstance().getPrimaryDir(context);
        if (primaryDir == null) {
            primaryDir = StorageLocator.getInstance().getFallbackDir(context);
        }
        createNoMediaFile(primaryDir);
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getBaseDir() {
        Context appContext = Evernote.getAppContext();
        String cached = this.filesDirPath;
        if (cached != null) {
            return cached;
        }
        String path = appContext.getFilesDir().getPath();
        this.filesDirPath = path;
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getBackupDir() throws FileNotFoundException {
        // Throws FileNotFoundException through getLogDir until a data path is set.
        String path = getLogDir() + "/unsaved_notes";
        File file = new File(path);
        if (!file.isDirectory()) {
            LOG.logInfo("Making unsaved_notes direcory " + file, null);
            file.mkdirs();
        }
        return path;
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getNamedDir(String name, boolean createIfNotFound) throws FileNotFoundException {
        StringBuilder sb = new StringBuilder();
        sb.append(getBackupDir());
        sb.append("/");
        // The first three characters of the name form a bucket folder: abcdef maps to the backup
        // dir plus /abc/abcdef, and names shorter than three characters throw
        // StringIndexOutOfBoundsException.
        sb.append(name.substring(0, 3));
        sb.append("/");
        sb.append(name);
        if (createIfNotFound) {
            File file = new File(sb.toString());
            if (!file.isDirectory()) {
                file.mkdirs();
            }
        }
        return sb.toString();
    }

    @Override // com.evernote.util.StoragePathResolver
    @NonNull
    public String getLogDir() throws FileNotFoundException {
        String path = this.dataPath;
        if (path != null) {
            return path;
        }
        throw new FileNotFoundException();
    }

    @Override // com.evernote.util.StoragePathResolver
    public String getFilesDir(Context context) {
        String cached = this.filesDirPath;
        if (cached != null) {
            return cached;
        }
        String path = context.getFilesDir().getPath();
        this.filesDirPath = path;
        return path;
    }

    public void createNoMediaFile(@Nullable File file) {
        // A null file, or any failure creating the marker, is caught here and only logged at
        // verbose level.
        try {
            File noMediaFile = new File(file.getPath(), ".nomedia");
            if (!noMediaFile.exists()) {
                noMediaFile.createNewFile();
            }
        } catch (Throwable t) {
            LogcatLogger.instance.log(Log.VERBOSE, null, t, null);
        }
    }

    public synchronized void setEvernoteDataPath(Context context, boolean useFilesDir, AppAccountInfo appAccountInfo) throws FileNotFoundException {
        // The flag is set before the path is resolved, so if getRootDir throws, useFilesDir
        // already holds the new value while dataPath keeps the old one.
        this.useFilesDir = useFilesDir;
        if (useFilesDir) {
            this.dataPath = context.getFilesDir().getPath();
        } else {
            this.dataPath = getRootDir();
        }
        LOG.logDebug("setEvernoteDataPath = " + this.dataPath + ErrorReporter.createSuffix(8, true), null);
        // Migration and the cleanup reload start only after dataPath holds the new path.
        StorageMigrationJob.startMigration(appAccountInfo);
        NoteCacheCleaner.reloadCleanupState();
    }

    // The forms that don't throw, for callers that can't handle FileNotFoundException.
    public String rootPath() { return initStorage(Evernote.getAppContext()); }
    /**
     * Returns the same cached root as getPrefsDir, rethrowing the checked exception unchecked with
     * the original as its cause.
     */
    public String initStorage(Context context) {
        try {
            return getPrefsDir(context);
        } catch (FileNotFoundException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
