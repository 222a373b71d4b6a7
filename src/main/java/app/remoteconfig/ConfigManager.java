/*
 * Keeps a process-wide table of remote config values as strings and serves them typed through
 * getValue. fetchIfDue throttles requests using a stored last-request time and a configurable
 * interval in hours. fetchNamespace then requests a namespace on the io scheduler: a good response
 * is merged in and saved to a file named after the namespace, and a failure falls back to that
 * saved file. Keys prefixed "NameSpace_" name further namespaces to fetch. loadSavedConfigs merges
 * previously saved files from disk, and each file name is read at most once per instance.
 */
package app.remoteconfig;

import app.log.AppLogger;

import android.text.TextUtils;

import com.evernote.AppPreferences;
import com.evernote.client.BootstrapUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.google.gson.Gson;

import io.reactivex.internal.operators.single.SingleFromCallable;

import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

import io.reactivex.Single;

import io.reactivex.functions.Consumer;

import io.reactivex.plugins.RxJavaPlugins;

import io.reactivex.schedulers.Schedulers;

public class ConfigManager {

    static final AppLogger log = AppLogger.forClass(ConfigManager.class);
    /**
     * Double-checked singleton; volatile so other threads see a fully built instance.
     */
    private static volatile ConfigManager instance;
    /**
     * Time of the last fetchIfDue call in this process. It stays zero until the first call, which
     * keeps refreshIfStale inactive until then.
     */
    private static long lastFetchMillis = 0;

    private Gson gson;
    /**
     * Merged values. A later merge overwrites an earlier value for the same key, and nothing is
     * ever removed.
     */
    private ConcurrentHashMap<String, String> values;
    /**
     * Names of config files already read, guarded by this instance's lock.
     */
    private Set<String> loadedFiles;

    private ConfigManager()
    {
        gson = new Gson();
        values = new ConcurrentHashMap<>();
        loadedFiles = new HashSet<>();
    }

    public static ConfigManager getInstance() {
        if (null == instance) {
            synchronized (ConfigManager.class) {
                if (null == instance) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    private void fetchIfDue(boolean force) {
        // Updated on every call, even when the interval check skips the request.
        lastFetchMillis = System.currentTimeMillis();
        long lastRequestTime = AppPreferences.getPreferences().getLong("last_request_time", 0);
        // The interval is read from the config itself, in hours, default 24: 24 × 3,600,000 =
        // 86,400,000 ms must pass since the stored time unless force is set. The stored time is
        // written as soon as the request is started, not when it succeeds.
        if (force || System.currentTimeMillis() - lastRequestTime > getValue("config_request_interval", 24) * (60 *
                60 * 1000L)) {
            fetchNamespace("application");
            AppPreferences.getPreferences().edit().putLong("last_request_time", System.currentTimeMillis()).apply();
        }
    }

    /**
     * Forces a fetch when more than 15 minutes have passed since the last fetchIfDue in this
     * process.
     */
    public static void refreshIfStale() {
        if (lastFetchMillis > 0 && System.currentTimeMillis() - lastFetchMillis > 15 * 60 * 1000L) {
            getInstance().fetchIfDue(true);
        }
    }

    private JSONObject loadJsonFromFile(File file) {
        if (null == file) {
            return null;
        }

        /**
         * use loadedFiles to prevent duplicated read of the same configuration file
         */
        synchronized (this) {
            // The name is marked as read before the file is opened. A missing or unparseable file
            // is therefore never retried, and a later fallback for an already-read file gets null
            // and applies nothing.
            if (loadedFiles.contains(file.getName())) {
                return null;
            }
            loadedFiles.add(file.getName());
        }

        JSONObject object = null;
        if (file.exists()) {
            try {
                object = new JSONObject(FileUtils.readFile(file).toString());
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (object == null) {
            log.logDebug("loadJsonFromFile : " + file.getName() + " is not existed.", null);
        } else {
            log.logDebug("loadJsonFromFile : " + file.getName() + " loaded. " + object.toString(), null);
        }
        return object;
    }

    /**
     * Merges a response's non-empty values. When forConfigFile is false, each "NameSpace_" entry
     * starts a fetch of the namespace named by its value; for example, "NameSpace_x":"ui" fetches
     * "ui". When reading saved files, those entries are skipped, and loadSavedConfigs reads the
     * namespaces' own files directly. "NameSpace_" keys are never stored.
     */
    private void putValues(JSONObject response, boolean forConfigFile) {
        if (null == response) {
            return;
        }
        Iterator<String> keys = response.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = null;
            try {
                // optString turns numbers, booleans and nested objects into text, which getValue
                // later parses.
                value = response.optString(key);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(value)) {
                continue;
            }
            if (key.startsWith("NameSpace_")) {
                // 存在分文件的 namespace ，需要继续加载对应的namespace文件,并强制刷新
                if (!forConfigFile) {
                    fetchNamespace(value);
                }
            } else {
                values.put(key, value);
            }
        }
    }

    public void refresh()
    {
        fetchIfDue(false);
    }

    public void forceRefresh()
    {
        fetchIfDue(true);
    }

    /**
     * @param nameSpace Apollo中的命名空间
     */
    public void fetchNamespace(String nameSpace)
    {
        final String namespace = nameSpace;
        final ConfigCallback callback = new ConfigCallback() {
            @Override
            public void loadFromFile() {
                applyJsonObject(ConfigManager.this, loadConfigFile(ConfigManager.this, namespace));
            }
        };

        // An empty namespace returns here without fetching and without the file fallback.
        if (TextHighlightUtil.isEmpty(namespace)) {
            log.logError("Wrong parameters : Url might be invalid or callback is null.", null);
            return;
        }

        try {
            // The namespace becomes the last path segment; ConfigFetchTask appends the path to the
            // server URL.
            String urlString = String.format("/configfiles/json/APP_ID/default/%s", namespace);

            // The request and both handlers run on io scheduler threads. Success applies and saves
            // the response; failure loads the saved file.
            Single fetchTask = null;
            try {
                ConfigFetchTask configFetchTask = new ConfigFetchTask(this, urlString);
                fetchTask = RxJavaPlugins.onAssembly(new SingleFromCallable<>(configFetchTask));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // a task that could not be built fails here and falls back to the saved file below
            fetchTask
                    .subscribeOn(Schedulers.io())
                    .observeOn(Schedulers.io())
                    .subscribe(new ConfigSuccessHandler(ConfigManager.this, callback, namespace), new ConfigErrorHandler(ConfigManager
                            .this, callback));
        } catch (Exception e) {
            callback.loadFromFile();
            log.logError("Response json object or callback is null.", null);
        }

    }

    /**
     * Converts the stored string to the type of defaultValue. With "30" stored and default 24,
     * Gson returns the Integer 30; with "abc" stored, parsing fails and 24 is returned. String
     * defaults get the raw text. A missing key, or an unsupported default type such as Float,
     * returns the default unchanged.
     */
    public <T> T getValue(String key, T defaultValue) {
        String value = values.get(key);
        Object ret = value;
        if (ret != null) {
            Class<?> clz = null;
            if (defaultValue instanceof String) {
                clz = String.class;
            } else if (defaultValue instanceof java.lang.Integer) {
                clz = Integer.class;
            } else if (defaultValue instanceof java.lang.Boolean) {
                clz = java.lang.Boolean.class;
            } else if (defaultValue instanceof java.lang.Double) {
                clz = java.lang.Double.class;
            } else if (defaultValue instanceof java.lang.Long) {
                clz = java.lang.Long.class;
            } else {
                log.logError("unknown type:" + defaultValue.getClass(), null);
            }

            if (clz != null) {
                if (clz != String.class) {
                    try {
                        ret = gson.fromJson(value, clz);
                    } catch (Exception e) {
                        e.printStackTrace();
                        ret = defaultValue;
                    }
                    if (ret == null) {
                        return defaultValue;
                    }
                }
                defaultValue = (T)ret;
            }
        }
        return defaultValue;
    }

    /**
     * Returns null for an empty name, for a name that resolves outside the config folder, or for a
     * file already read.
     */
    static JSONObject loadConfigFile(ConfigManager owner, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        File configFile = resolveConfigFile(url);
        return owner.loadJsonFromFile(configFile);
    }

    /**
     * Maps a namespace to a file in the config_file folder. Returns null when the canonical path
     * leaves that folder (for example "../x") or cannot be resolved.
     */
    private static File resolveConfigFile(String url) {
        File dir = new File(Global.file().rootPath().concat("config_file/"));
        File target = new File(dir, url);
        try {
            String base = dir.getCanonicalPath() + File.separator;
            if (!target.getCanonicalPath().startsWith(base)) {
                log.logError("config file name outside config directory : " + url, null);
                return null;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        return target;
    }

    /**
     * Always merges with forConfigFile false, so "NameSpace_" entries start fetches even when the
     * JSON came from the saved-file fallback.
     */
    static void applyJsonObject(ConfigManager owner, JSONObject jsObj) {
        owner.putValues(jsObj, false);
    }

    /**
     * Overwrites the namespace's file with the response text, encoded in the platform default
     * charset; write errors are only printed.
     */
    static void saveConfigFile(ConfigManager owner, String url, String json) {
        File targetFile = resolveConfigFile(url);
        if (targetFile == null) {
            return;
        }
        try {
            FileUtils.writeBytes(targetFile.getAbsolutePath(), json.getBytes());
            log.logDebug("config file path : " + targetFile.getAbsolutePath(), null);
            log.logDebug("save config data to file : " + json, null);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Chooses between two fixed config hosts depending on whether the bootstrap file is absent.
     */
    static String getServerUrl(ConfigManager owner) {
        String apolloServerUrl = BootstrapUtil.isBootstrapFileAbsent()
                ? "https://config.app.notes.example" : "https://config.stage.notes.example";
        log.logInfo("apollo server url : " + apolloServerUrl, null);
        return apolloServerUrl;
    }

    /**
     * Supplies the saved-file fallback used when a fetch yields no usable response.
     */
    interface ConfigCallback {
        public void loadFromFile();
    }

    /**
     * Lists the config_file folder on an io thread and merges every file found, with "NameSpace_"
     * entries skipped. An empty or null listing does nothing, and errors are logged. Files read
     * here are marked as read, so a later fallback for the same namespace applies nothing.
     */
    public void loadSavedConfigs() {
        Callable<List<File>> observable = new Callable<List<File>>() {
            @Override
            public List<File> call() throws Exception {
                return FileUtils.listFiles(
                        Global.file().rootPath().concat("config_file/"),
                        false);
            }
        };
        RxJavaPlugins.onAssembly(new SingleFromCallable<>(observable))
                .subscribeOn(Schedulers.io())
                .observeOn(Schedulers.io())
                .subscribe(
                        new Consumer() {
                            @Override
                            public void accept(Object val) throws Exception {
                                List<File> files = (List<File>)val;
                                if (files == null || files.size() == 0) {
                                    return;
                                }
                                for (File file : files) {
                                    log.logInfo("ConfigManager : generateMapFromSavedFile " + file.getName(), null);
                                    putValues(loadJsonFromFile(file), true);
                                }
                            }
                        },
                        new Consumer() {
                            @Override
                            public void accept(Object val) throws Exception {
                                Throwable throwable = (Throwable)val;
                                log.logError(throwable.getMessage(), null);
                            }
                        });
    }

}
