/*
 * Shares the open note to Qzone as a blog post. publishWithPermission starts a background task
 * that puts a progress layout into the dialog, renders the note's ENML to HTML, uploads image
 * attachments and points each matching img at the uploaded url. It then builds the signed form
 * strings, fetches a one-time token and posts the blog; back on the main thread, showResult swaps
 * in a success or failure layout and logs the outcome. The signed strings stay on the instance so
 * that a republish after some failures skips rendering and uploading. The host is cast to
 * CeNoteFragment and NewNoteFragment throughout, and createDialog must run before publishing
 * because later layouts go into the dialog it stores.
 */
package com.evernote.sharing.qzone;

import android.app.Dialog;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import app.gate.UserAgentInterceptor;
import app.log.AppLogger;
import requests.ShareNoteEvent;
import app.requests.UserStoreClient;

import com.evernote.AppPreferences;
import com.evernote.Evernote;
import com.evernote.android.edam.AttachmentIcons;
import com.evernote.android.edam.DigestUtils;
import com.evernote.android.edam.ResourceResolver;
import com.evernote.client.Account;
import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.AnalyticsTracker;
import com.evernote.note.composer.Attachment;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.client.AccountUtils;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.TextHighlightUtil;
import com.evernote.util.ToastUtils;

import com.obnevio.lightnote.R;

import enml.AlipayCheckListener;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

/**
 * this class is the presenter in mvp pattern for sharing a note to qzone. for the view,
 * see {@link YXQzoneDialogBuilder}
 */
public class QzonePresenter implements Presenter, QzoneShareTarget {
    protected static final AppLogger log = AppLogger.forClass(QzonePresenter.class);
    /**
     * One random boundary per class load, shared by every multipart upload this process makes.
     */
    public static final String multipartBoundary = UUID.randomUUID().toString();

    /**
     * The dialog's content is replaced in turn by the progress layout and then the result layout,
     * so the same dialog lives through one whole share.
     */
    Dialog dialog;
    String openId;
    String openKey;
    /**
     * Last level passed to publishWithPermission; the republish button reads it again after a
     * failure.
     */
    int permission;
    /**
     * Cached between attempts. hasSignParams is true only while all three are non-null, and
     * clearParams nulls them together.
     */
    private String publishBody, signBase, tokenParams;
    private QzoneHost host;
    /**
     * Read on the background thread just before the blog body is written and reset to false on the
     * main thread in onPostExecute, hence volatile.
     */
    volatile boolean cancelled = false;
    /**
     * Set in publishBlog when a cancel is seen mid-send, so onPostExecute can tell that case apart
     * from an AsyncTask cancel and show the toast.
     */
    private boolean cancelPending = false;

    public QzonePresenter(QzoneHost host) {
        this.host = host;
    }

    public Dialog createDialog() {
        // The host must be a CeNoteFragment. The returned dialog is also kept in the field, and
        // the progress and result layouts depend on it.
        dialog = new YXQzoneDialogBuilder(this, ((CeNoteFragment) host).getHostActivity()).create();
        return dialog;
    }

    /*
     * relative resources
     */
    public String getNoteUrl() {
        // With no host, returns null. Otherwise the url is built from the account info and the
        // note guid, which requires the host to be a NewNoteFragment.
        if (null != host) {
            Account acct = host.getAccount();
            String guid = ((NewNoteFragment) host).getNoteGuid();
            return acct.getInfo().getNoteUrl(guid);
        }
        return null;
    }

    public String getNoteTitle() {
        if (null != host) {
            return ((CeNoteFragment) host).getTitle();
        }
        return null;
    }

    public void loadOpenIds() {
        openId = AppPreferences.getString("QZONE_OPENID_KEY", "");
        openKey = AppPreferences.getString("QZONE_OPENKEY_KEY", "");

        // Both values must be non-empty. If either preference is missing, the dialog is not shown
        // and nothing else happens.
        boolean hasopenids = !(TextHighlightUtil.isEmpty(openId) || TextHighlightUtil.isEmpty(openKey));

        //直接调出权限选择dialog
        if (hasopenids) {
            host.betterShowDialog(3440);
        }
    }

    /*
     * parts dealt with qzone server
     */


    /**
     * snapshot the note and get html to publish
     *
     * @return html string
     */
    static String getNoteHtml(QzonePresenter presenter) {
        String sourceText = null;
        String html = null;
        AlipayCheckListener converter = null;
        // If reading the ENML fails, returns null, which doInBackground turns into a failed result
        // with code -1.
        try {
            sourceText = ((CeNoteFragment) presenter.host).readEnml();
            converter = new AlipayCheckListener();
        } catch (IOException e1) {
            e1.printStackTrace();
            return null;
        }
        TodoCheckboxRenderer settings = new TodoCheckboxRenderer(new ResourceResolver
                (Evernote.getAppContext(), null, false, null), new AttachmentIcons(Evernote.getAppContext()));

        // If conversion throws, html stays null and the caller treats it the same as a read
        // failure.
        try {
            html = converter.toHtml(sourceText, null,
                    settings);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return html;
    }

    /**
     * send a event to log the success of failure of sharing
     *
     * @param success true if qzone accepted the shared note
     */
    static void logShareEvent(QzonePresenter inst, boolean success) {
        // Runs off the main thread from showResult. Any failure, including a missing session, is
        // caught and only logged, so the user-facing result is never affected.
        try {
            //build all the log parameters
            int noteOwnerId = inst.host.getAccount().getUserId();
            String authToken = EvernoteService.getSessionForAccount(inst.host.getAccount()).getAuthenticationToken();
            String noteGuid = ((NewNoteFragment) inst.host).getNoteGuid();
            String qualifier = "QZone";
            int identityId = 0;
            long timeStamp = System.currentTimeMillis();

            // noteOwnerId is an int and noteGuid a String, so every + here is string
            // concatenation. For example, owner 42, guid abc, success and timestamp 1000 give
            // 42abcQZone011000, followed by the salt string.
            String md5_src = noteOwnerId + noteGuid + qualifier + identityId + (success ? "1" : "0") + timeStamp + "YOUR_SIGN_SALT";

            // The sign is the hex digest of that string, which is sent together with the same
            // fields it was built from.
            String sign = DigestUtils.toHex(DigestUtils.digest(md5_src));
            UserStoreClient userStoreClient = AccountUtils.getUserStoreClient(inst.host.getAccount());

            ShareNoteEvent shareNoteEvent = new ShareNoteEvent();
            shareNoteEvent.setNoteOwnerId(noteOwnerId);
            shareNoteEvent.setNoteGuid(noteGuid);
            shareNoteEvent.setQualifier(qualifier);
            shareNoteEvent.setIdentityId(identityId);
            shareNoteEvent.setSuccess(success);
            shareNoteEvent.setTimeStamp(timeStamp);
            shareNoteEvent.setAuthToken(authToken);
            shareNoteEvent.setSign(sign);
            shareNoteEvent.setUserAgent(UserAgentInterceptor.buildUserAgent());
            // Sends the event through the account's user store client. Any exception is caught
            // below.
            userStoreClient.insertShareNoteEventLog(shareNoteEvent);
            log.logInfo("insert share_note_to_qqzone event log ok", null);
        } catch (Exception e) {
            e.printStackTrace();
            log.logInfo("insert share_note_to_qqzone event log failed", null);
        }
    }

    /**
     * upload the image attachments of the note to qzone.
     *
     * @return a hashmap return that contained md5 and the url pairs.
     */
    static HashMap uploadImages(QzonePresenter inst) {
        // Keys are the hex digest of each uploaded file's bytes, and values are the 640px urls.
        // doInBackground matches these keys against each img's name attribute.
        HashMap<String, String> res = new HashMap<String, String>();
        ArrayList<Attachment> attachments = ((CeNoteFragment) inst.host).getAllAttachments();
        Account account = inst.host.getAccount();
        EvernoteService.getUpdatedGuid(account,
                ((CeNoteFragment) inst.host).notebookGuid, 0);

        File cacheDir = new File(((CeNoteFragment) inst.host).getHostActivity().getCacheDir(),
                "/qzone");
        // Attachments are copied into cache/qzone. A successful publish deletes every file in this
        // folder.
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        // save the image attachments into the cache dir
        ArrayList<String> fileStoreDestination = new ArrayList<String>();
        for (Attachment a : attachments) {
            String mimeType = a.mMime;
            // Only attachments whose mime type starts with image are uploaded, so image/png is
            // kept, while application/pdf and a null or empty type are skipped.
            if (TextUtils.isEmpty(mimeType) || !mimeType.startsWith("image")) {
                continue;
            }

            String path = null;
            path = FileUtils.saveAttachment(account, ((CeNoteFragment) inst.host).getHostActivity(),
                    a.getUri().toString(), ((NewNoteFragment) inst.host).isLinkedNotebook(),
                    cacheDir.getPath());
            // The path may be null or empty when saving fails. Such paths are kept here and
            // skipped in the upload loop.
            fileStoreDestination.add(path);
        }
        // upload the images
        for (String path : fileStoreDestination) {

            if (TextUtils.isEmpty(path))
                continue;

            File file = new File(path);
            // Each upload fails on its own. An exception only leaves that image out of the map, so
            // its img keeps its original src while the others are still uploaded.
            try {
                inst.uploadImage(file, res);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return res;
    }

    /**
     * build the request parameters for the html and publish it
     */
    static QzonePublishResult buildAndPublish(QzonePresenter inst, String html, int allowLevel) {
        // Stores the three request strings on the presenter before publishing, so a retry can call
        // publishBlog without rebuilding them.
        QzonePublishResult res = null;
        String title;

        String noteBody = html;
        title = ((CeNoteFragment) inst.host).getTitle();

        // trying to get the sign string 
        StringBuffer publishBody = new StringBuffer();
        StringBuffer signBase = new StringBuffer();
        StringBuffer tokenParams = new StringBuffer();
        // signBase is the exact string that fetchTokenOnce signs with HMAC. Its keys are in
        // ascending order, the same order as publishBody.
        signBase.append("accesstoken=" + inst.openKey).append("&appid=YOUR_QQ_APP_ID").append("&format=json")
                .append("&openid=" + inst.openId)
                .append("&pf=wanba_ts")
                .append("&userip=");
        // tokenParams holds the same fields as signBase, but pf goes through UrlUtils.encode.
        // These are the query parameters sent with the token request.
        tokenParams.append("accesstoken=" + inst.openKey).append("&appid=YOUR_QQ_APP_ID").append("&format=json")
                .append("&openid=" + inst.openId)
                .append("&pf=" + UrlUtils.encode("wanba_ts"))
                .append("&userip=");
        // Newlines become spaces before the html is encoded into the form body. The html, title
        // and rightType pass through UrlUtils.encode here.
        noteBody = noteBody.replace("\n", " ");

        // assign the sign stuffs to presenter. cos we may try to retry to publish
        // the shared note.
        publishBody.append("accesstoken=" + inst.openKey).append("&appid=YOUR_QQ_APP_ID")
                .append("&category=\u4e2a\u4eba\u65e5\u5fd7")
                .append("&format=json")
                .append("&html=" + UrlUtils.encode(noteBody))
                .append("&inCharset=utf-8")
                .append("&openid=" + inst.openId)
                .append("&outCharset=utf-8")
                .append("&pf=wanba_ts")
                .append("&rightType=" + UrlUtils.encode(allowLevel + ""))
                .append("&title=" + UrlUtils.encode(title))
                .append("&userip=");

        // The fields keep these strings after publishing; only clearParams removes them.
        inst.publishBody = publishBody.toString();
        inst.signBase = signBase.toString();
        inst.tokenParams = tokenParams.toString();

        // Returns whatever publishBlog returns, including null when a cancel is seen just before
        // sending.
        res = inst.publishBlog();

        return res;
    }

    static void showProgressDialog(QzonePresenter inst) {
        LayoutInflater inflater = ((CeNoteFragment) inst.host).getHostActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.qzone_share_dialog_progress, null);
        // Replaces the current dialog content, so dialog must already exist, which means
        // createDialog has run.
        inst.dialog.setContentView(v);
        View cancel = v.findViewById(R.id.qzone_cancelsend);
        // The cancel button gets a listener bound to this presenter.
        cancel.setOnClickListener(new CancelSendListener(inst));
    }

    private void clearParams() {
        // Once any one of these is null, hasSignParams is false, so the next publish renders and
        // uploads the note again.
        publishBody = null;
        tokenParams = null;
        signBase = null;
    }

    /**
     * before we did publish we need to get a token once
     */
    private String fetchTokenOnce(String signBase, String params) {
        try {
            // The HMAC result is in URL-safe Base64. Swapping _ for / and - for + turns it into
            // the standard Base64 alphabet before it is URL-encoded as sig.
            String secret = UrlUtils.hmacBase64(signBase);
            secret = secret.replace('_', '/').replace('-', '+');
            params = params + "&sig=" + UrlUtils.encode(secret);

            URL url = new URL("https://api.urlshare.cn/v3/token/once?" + params);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setRequestMethod("GET");
            connection.connect();
            int code = connection.getResponseCode();
            // Returns null on a non-200 status, an empty body, a non-zero code, a missing
            // data.token, a JSON error or an IO error. Only a code of 0 with a token present
            // returns a value.
            if (code != HttpURLConnection.HTTP_OK) {
                return null;
            }
            String response = UrlUtils.readResponse(connection);
            log.logDebug("qzone get tokenonce result received", null);
            if (TextHighlightUtil.isEmpty(response)) {
                return null;
            }
            JSONObject r = null;
            try {
                r = new JSONObject(response);
                int retcode = r.optInt("code");
                if (retcode != 0) {
                    return null;
                } else {
                    JSONObject data = r.optJSONObject("data");
                    if (data != null && data.has("token")) {
                        return data.optString("token");
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            connection.disconnect();
            return null;
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private void publishInBackground(final int permission) {

        // The task is bound to the host activity. Its result is either a QzonePublishResult or
        // null, and null means the share was cancelled.
        EvernoteAsyncTask task = new EvernoteAsyncTask(
                ((CeNoteFragment) QzonePresenter.this.host).getHostActivity()) {

            @Override
            protected void onPostExecute(Object result) {
                // Cleared first so the next attempt does not start out cancelled.
                cancelled = false;
                // Null comes from either a cancel in publishBlog, which sets cancelPending, or
                // isCancelled() in doInBackground. The toast is shown only in the first case.
                if (result == null) {
                    log.logInfo("cancel qzone:onPostExecute get:" + cancelPending, null);
                    if (cancelPending) {
                        ToastUtils.showToast(R.string.qzone_cancelsend_msg);
                    }
                    cancelPending = false;
                    return;
                }
                super.onPostExecute(result);
                showResult((QzonePublishResult) result);
                cancelPending = false;
            }

            @Override
            protected void onPreExecute() {
                // Runs on the main thread before doInBackground and switches the dialog to the
                // progress layout.
                showProgressDialog(QzonePresenter.this);
            }

            @Override
            protected QzonePublishResult doInBackground(Object... params) {
                // When the strings kept from a previous attempt are still present, rendering and
                // uploading are skipped and only the token fetch and post are redone.
                if (hasSignParams(QzonePresenter.this)) {
                    return publishBlog();
                }
                String noteBody = getNoteHtml(QzonePresenter.this);
                // An HTML render failure is reported as code -1 without uploading anything.
                if (noteBody == null) {
                    QzonePublishResult failed = new QzonePublishResult();
                    failed.code = -1;
                    return failed;
                }
                HashMap<String, String> images = uploadImages(QzonePresenter.this);
                // Checked after the slow upload step and again before publishing, so a cancel
                // stops the task between steps.
                if (isCancelled()) {
                    return null;
                }
                if (Global.features().isDebug()) {
                    log.logDebug("qzone:html content is:" + noteBody, null);
                }
                Document document;
                try {
                    document = Jsoup.parse(noteBody);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing fails, an empty document is used instead, so the img loop finds
                    // nothing.
                    document = new Document("");//如果解析异常返回empty document
                }

                // With no uploads, noteBody keeps its original HTML text and is not re-serialized
                // by Jsoup.
                if (images.size() != 0) {
                    for (Element e : document.getElementsByTag("img")) {
                        // An img is rewritten only when its name equals the hex digest of an
                        // uploaded file. Unmatched images keep their src.
                        String key = e.attr("name");
                        String u = images.get(key);
                        if (!TextHighlightUtil.isEmpty(u)) {
                            e.attr("src", u);
                        }
                    }
                    noteBody = document.html();
                }
                log.logDebug("QzonePresenter:" + noteBody, null);
                if (isCancelled()) {
                    return null;
                }
                // Uses the permission passed to this call, not the field, so the level picked in
                // the dialog is used for this publish.
                return buildAndPublish(QzonePresenter.this, noteBody, permission);
            }
        };
        // Runs on the shared thread pool rather than the default serial executor.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    private QzonePublishResult publishBlog() {
        QzonePublishResult result = new QzonePublishResult();
        try {
            // A fresh one-time token is fetched on every publish, including republishes that reuse
            // the cached strings.
            String token = fetchTokenOnce(signBase, tokenParams);
            String postBody = publishBody + "&tokenSignature=" + UrlUtils.encode(token);

            URL url = new URL("https://api.urlshare.cn/v3/blognew/open_add_blog");
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            // Connect and read timeouts are both 60000 ms, which is 60 seconds.
            connection.setReadTimeout(60000);
            connection.setConnectTimeout(60000);
            connection.setDoInput(true);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            connection.setRequestProperty("Charset", "utf-8");
            connection.setRequestProperty("Accept-Charset", "utf-8");
            connection.setRequestProperty("connection", "keep-alive");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            // Uses the platform default charset for the bytes.
            byte[] body = postBody.getBytes();
            DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
            try {
                // The connection is already open here, but the body has not been written yet. A
                // cancel at this point closes it and returns null.
                if (cancelled) {
                    cancelPending = true;
                    log.logInfo("cancel qzone:sendBlog get:" + cancelPending, null);
                    dos.close();
                    connection.disconnect();
                    return null;
                }
                dos.write(body);
                dos.flush();
                dos.close();
            } catch (IOException e) {
                connection.disconnect();
                throw e;
            }
            // A non-200 status becomes the result code itself, for example 500. An empty 200 body
            // becomes -1.
            int code = connection.getResponseCode();
            if (code == HttpURLConnection.HTTP_OK) {
                String response = UrlUtils.readResponse(connection);
                log.logDebug("qzone: qzone publish with result:" + response, null);
                if (TextHighlightUtil.isEmpty(response)) {
                    result.code = -1;
                } else {
                    result.parseResponse(response);
                }
            } else {
                result.code = code;
            }
            connection.disconnect();
        } catch (MalformedURLException e) {
            e.printStackTrace();
            // A bad URL or any IO failure, including a write failure that was rethrown above,
            // becomes code -1.
            result.code = -1;
        } catch (IOException e) {
            e.printStackTrace();
            result.code = -1;
        }
        return result;
    }


    static boolean hasSignParams(QzonePresenter instance) {
        // True only when buildAndPublish has run and clearParams has not run since.
        return instance.publishBody != null && instance.signBase != null && instance.tokenParams != null;
    }


    public void publishWithPermission(int permission) {
        // The task gets the level directly. The field is stored for a later republish from the
        // failure screen.
        publishInBackground(permission);
        this.permission = permission;
    }

    /**
     * upload an image file to qzone; on success, put its md5 and the 640px url
     * into the map.
     */
    public void uploadImage(File f, HashMap<String, String> imgs) throws Exception {
        String url = null;
        String hash = null;
        InputStream hashInput = null;
        try {
            // If hashing fails, the error is only printed and hash stays null, and the upload
            // still goes ahead.
            hashInput = new FileInputStream(f);
            hash = DigestUtils.toHex(DigestUtils.digestStream(hashInput));
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        } catch (IOException e2) {
            e2.printStackTrace();
        } finally {
            if (hashInput != null) {
                try {
                    hashInput.close();
                } catch (IOException e2) {
                    e2.printStackTrace();
                }
            }
        }
        String uin = openId;
        String token = openKey;
        long filelen = f.length();
        String bizType = "openid_photo";
        JSONObject control = new JSONObject();
        JSONObject oauth = new JSONObject();
        JSONObject params = new JSONObject();
        try {
            // oauth and params are put into control before their own fields are set. Since control
            // holds those same objects, the later fields still appear when control is serialized.
            control.put("uin", uin);

            control.put("token", oauth);
            oauth.put("type", "8");
            oauth.put("data", token);
            oauth.put("ext_key", uin);
            oauth.put("appid", "YOUR_QQ_APP_ID");

            control.put("appid", bizType);
            control.put("checksum", hash);
            control.put("check_type", 0);
            control.put("file_len", filelen);
            control.put("env", params);
            params.put("refer", "openapi");
            control.put("albumType", 22);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // openId is appended straight after the openkey value with no separator.
        URL u = new URL("https://api.urlshare.cn/qzone/upload?pf=qzone&appid=qzone&openkey=qzone" + openId);
        HttpURLConnection connection = (HttpURLConnection) u.openConnection();
        connection.setReadTimeout(60000);
        connection.setConnectTimeout(60000);
        connection.setDoInput(true);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setUseCaches(false);
        connection.setRequestProperty("Charset", "utf-8");
        connection.setRequestProperty("connection", "keep-alive");
        connection.setRequestProperty("user-agent",
                "Mozilla/4.0 (compatible; MSIE 6.0; Windows NT 5.1; SV1)");
        connection.setRequestProperty("Content-Type",
                "multipart/form-data;boundary=" + multipartBoundary);
        DataOutputStream dos = new DataOutputStream(connection.getOutputStream());
        byte[] content = control.toString().getBytes();
        StringBuffer sb = new StringBuffer();
        // The multipart body has a control part holding the JSON, then a file part holding the raw
        // bytes, then the closing boundary.
        sb.append("--").append(multipartBoundary).append("\r\n")
                .append("Content-Disposition:form-data; name=\"control\"\r\n").append("\r\n");
        dos.write(sb.toString().getBytes());
        dos.write(content);
        sb = new StringBuffer();
        // The first placeholder in the header string is replaced with the file's name.
        sb.append("\r\n").append("--").append(multipartBoundary).append("\r\n")
                .append("Content-Disposition:form-data; name=\"file\"; filename=\"%s\"\r\n"
                        .replace("%s", f.getName()))
                .append("Content-Type:application/octet-stream\r\n").append("\r\n");
        dos.write(sb.toString().getBytes());
        InputStream is = new FileInputStream(f);
        try {
            byte[] buffer = new byte[8192];
            int len = 0;
            // Copies the file in 8192-byte chunks. The input stream is closed in finally even if a
            // write fails.
            while ((len = is.read(buffer)) != -1) {
                dos.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        dos.write("\r\n".getBytes());
        byte[] end_data = ("--" + multipartBoundary + "--").getBytes();
        dos.write(end_data);
        // Only a 200 response body is read and parsed. The method relies on its caller to catch
        // parse or network exceptions.
        String response = connection.getResponseCode() == HttpURLConnection.HTTP_OK ? UrlUtils.readResponse(connection) : url;
        JSONObject data = new JSONObject(response).optJSONObject("data");
        // The map gets an entry only when data.sAdaptUrl_640 is present, keyed by the file's hash.
        if (data != null && data.has("sAdaptUrl_640")) {
            imgs.put(hash, (data.optString("sAdaptUrl_640")));
        }
    }

    void showResult(QzonePublishResult result) {
        LayoutInflater inflater = ((CeNoteFragment) host).getHostActivity().getLayoutInflater();
        View v = inflater.inflate(R.layout.qzone_share_dialog_result, null);
        dialog.setContentView(v);
        // Code 0 means success. parseResponse reads a missing code as 0 as well.
        if (result.code == 0) {
            // The share event is logged on a separate thread because it makes a network call.
            new Thread() {
                @Override
                public void run() {
                    logShareEvent(QzonePresenter.this, true);
                }
            }.start();
            AnalyticsTracker.trackEvent("share", "share_success", "share_qzone", 1L);
            ((CeNoteFragment) host).saveQzoneShareFlag("success," + result.code + "," + result.subcode);
            v.findViewById(R.id.qzone_result_ok).setVisibility(View.VISIBLE);
            v.findViewById(R.id.qzone_result_fail).setVisibility(View.GONE);
            /*
             * clear all the cache files
             */
            File[] l = new File(((CeNoteFragment) host).getHostActivity().getCacheDir(), "/qzone")
                    .listFiles();
            // Deletes the copied attachments after a successful share. Failed shares keep them for
            // a republish.
            for (File f : l) {
                f.delete();
            }

            v.findViewById(R.id.qzone_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    dialog.dismiss();
                    // Dismissing after success also drops the cached strings, so a later share
                    // starts fresh.
                    clearParams();
                }
            });

        } else {
            new Thread() {
                @Override
                public void run() {
                    logShareEvent(QzonePresenter.this, false);
                }
            }.start();
            ((CeNoteFragment) host).saveQzoneShareFlag("fail," + result.code + "," + result.subcode);
            AnalyticsTracker.trackEvent("share", "share_failed", "share_qzone:" + result.code + "," + result.subcode, 1L);
            v.findViewById(R.id.qzone_result_ok).setVisibility(View.GONE);
            v.findViewById(R.id.qzone_result_fail).setVisibility(View.VISIBLE);
            View republish = v.findViewById(R.id.qzone_republish);
            republish.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                    // Republishes with the stored permission. Whether rendering and uploading are
                    // skipped depends on which branch below kept the cached strings.
                    publishInBackground(permission);
                }
            });

            v.findViewById(R.id.qzone_cancelfail).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    clearParams();
                }
            });
            // The subcode check comes first, so subcode -4005 shows the content-too-large message
            // and clears the strings even when code is -3000 or -4001.
            if (result.subcode == -4005) {
                TextView err = (TextView) v.findViewById(R.id.qzone_result_fail_desc);
                err.setText(R.string.qzone_pulbish_content_exceed);
                clearParams();
            } else if (result.code == -3000 || result.code == -4001) {
                // keep the parameters so that republish can reuse them
            } else {
                clearParams();
            }

        }
    }

    /**
     * Holds the outcome of one publish. -1 marks a local failure, and other values are the server
     * code or the HTTP status.
     */
    class QzonePublishResult {
        int code;
        int subcode;

        void parseResponse(String json) {
            try {
                JSONObject o = new JSONObject(json);
                // optInt returns 0 for a missing key, so JSON without code or subcode gives 0 for
                // that field. Malformed JSON sets code to -1.
                code = o.optInt("code");
                subcode = o.optInt("subcode");
                o.optString("msg");
            } catch (JSONException e) {
                e.printStackTrace();
                code = -1;
            }

        }
    }
}
