package com.evernote.ui;

import android.content.Context;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evernote.ui.avatar.AvatarInfo;
import com.evernote.util.Global;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.HashMap;

import app.log.AppLogger;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Settings for testing the app: actions on the account (dump its sizes, copy its database, reset
 * promotions, sync the business notebook again), and the test hooks the app's code reads.
 */
public class TestPreferenceActivity extends BetterFragmentActivity {

    public static final AppLogger LOG = new AppLogger(TestPreferenceActivity.class.getSimpleName(), null);

    /** Logs every request and the code of its answer, for testing against a server. */
    public static final Interceptor testInterceptor = chain -> {
        Request request = chain.request();
        Response response = chain.proceed(request);
        LOG.logDebug(request.method() + " " + request.url() + " -> " + response.code(), null);
        return response;
    };

    /** The actions of this screen, on its account. */
    public static class PreferenceActions {
        public final TestPreferenceActivity activity;

        PreferenceActions(TestPreferenceActivity activity) {
            this.activity = activity;
        }
    }

    /** Stand-in editors of a shared notebook, shown while the fake recent editors test setting is on. */
    public static class TestEditors {
        public static HashMap<Integer, AvatarInfo> build() {
            HashMap<Integer, AvatarInfo> editors = new HashMap<>();
            for (int id = 1; id <= 3; id++) {
                AvatarInfo info = new AvatarInfo();
                info.userId = id;
                info.name = "Test editor " + id;
                info.initials = "T" + id;
                editors.put(id, info);
            }
            return editors;
        }
    }

    /** The file whose server addresses the bootstrap reads before the built-in ones. */
    public static File getBootstrapFile(Context context) throws FileNotFoundException {
        return new File(Global.file().getRootDir(), "bootstrap");
    }

    public static void saveTextFile(int requestCode, File file, String text) throws IOException {
        try (FileWriter writer = new FileWriter(file)) {
            writer.write(text);
        }
        LOG.logInfo("saved " + file + " for request " + requestCode, null);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PreferenceActions actions = new PreferenceActions(this);
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                new String[]{"Dump account sizes", "Copy database", "Reset promotions", "Sync business notebook"}));
        list.setOnItemClickListener((parent, view, position, id) -> {
            switch (position) {
                case 0:
                    new DumpAccountThread(actions).start();
                    break;
                case 1:
                    new CopyDatabaseThread(actions).start();
                    break;
                case 2:
                    new ResetPromoThread(actions).start();
                    break;
                default:
                    new Thread(new SyncBusinessNotebook(actions)).start();
                    break;
            }
        });
        setContentView(list);
    }
}
