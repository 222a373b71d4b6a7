/*
 * Turns a note's attachments into materials on an IO thread and hands the list to
 * MaterialSaveConsumer on the main thread, with failures going to MaterialErrorConsumer.
 * AttachmentMaterialSource does the conversion using the account's maximum resource size. cancel
 * disposes the running subscription and clears the held callback.
 */
package com.evernote.ui.note

import android.annotation.SuppressLint

/**
 * 从当前的附件列表生成素材列表后会保存到本地数据库
 */
@SuppressLint("CheckResult")
object AttachmentMaterialLoader {

    /**
     * Holds only the latest load's subscription; cancel disposes it so that neither consumer runs
     * afterwards.
     */
    private var disposable: io.reactivex.disposables.Disposable? = null

    private var callback: MaterialLoadCallback? = null

    /**
     * 将当前附件列表转换成素材列表
     */
    fun load(mAttachments: java.util.ArrayList<com.evernote.note.composer.Attachment>, account: com.evernote.client.Account, callback: MaterialLoadCallback) {
        if (app.device.LogcatLogger.isLoggable(android.util.Log.INFO, null)) {
            app.device.LogcatLogger.log(
                android.util.Log.INFO,
                null,
                null,
                StringBuilder("NoteTools_")
                    .append("uriAndMimes.size = ").append(mAttachments.size).toString()
            )
        }
        val info = account.info()
        // Limit passed to the source; files above it are left out of the list.
        val maxFileSize: Long =  info.resourceSizeMax
        callback.let { this.callback = it }

        //转换
        val source: io.reactivex.ObservableOnSubscribe<MutableList<com.obnevio.library.bean.Material>> =
            com.evernote.ui.note.AttachmentMaterialSource(mAttachments, account, maxFileSize)
        // Equivalent to Observable.create, so a throw inside the source's subscribe reaches
        // MaterialErrorConsumer as onError.
        val observable: io.reactivex.Observable<MutableList<com.obnevio.library.bean.Material>> =
            io.reactivex.plugins.RxJavaPlugins.onAssembly(io.reactivex.internal.operators.observable.ObservableCreate(source))

        //保存
        disposable = observable.subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(
                MaterialSaveConsumer(callback),
                MaterialErrorConsumer(callback),
                io.reactivex.internal.functions.Functions.EMPTY_ACTION,
                io.reactivex.internal.functions.Functions.emptyConsumer()
            )
    }

    /**
     * 上下文数据执行过程中清理
     */
    fun cancel() {
        disposable?.dispose()
        callback = null
    }
}
