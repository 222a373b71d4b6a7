/*
 * Supplies detail-screen LiveData for a third-party material and turns the callback-based
 * MaterialManager download into a suspend call. downloadMaterial builds a MaterialVip bean from
 * the material and asks MaterialManager for a local copy first. Only when that lookup returns an
 * empty path does it build a service URL from the current account and start a download into a path
 * MaterialManager derives from the same bean. Callers stay suspended until onFailure or
 * onDownloaded resumes them; onStart and onProgress only log.
 */
package com.obnevio.library.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.Evernote
import com.evernote.util.Global
import com.obnevio.library.bean.ThirdPartyMaterial
import com.obnevio.material.vip.common.bean.MaterialVip
import app.http.callback.FileDownloadCallback
import kotlinx.coroutines.launch
import logging.Logger
import material.cache.MaterialManager
import repository.LibraryRepository
import app.theme.model.ThemeType
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import android.util.Log

class LibraryDetailViewModel(repository: LibraryRepository) : ViewModel() {

    val material = MutableLiveData<ThirdPartyMaterial>()

    val error = MutableLiveData<Throwable>()




    fun loadDetail(id: String) {
        viewModelScope.launch {

        }
    }

    /**
     * Returns the locally cached file of the material, or downloads it; resumes with null when the download fails.
     */
    suspend fun downloadMaterial(material: ThirdPartyMaterial): File? = suspendCoroutine {con->
        val bean= MaterialVip<Any?>().also {
            // The numeric id is the hashCode of the string id, so equal material ids give equal
            // bean ids; the string itself goes into materialCode.
            it.id = material.id.hashCode()
            it.materialCode= material.id
            // Every material is looked up as an image, whatever its own materialType, so the
            // lookup and the download target path are both built for the image type.
            it.materialType = ThemeType.IMAGE.type
            it.assetFormat = material.assetFormat
        }

        val manger = MaterialManager
        val localPath = manger.findLocalMaterialPath(bean,Evernote.getEvernoteApplicationContext())
        // A non-empty path resumes at once with the cached file and makes no network call; an
        // empty one falls through to the download.
        if (localPath.isNotEmpty()){
            con.resume(File(localPath))
        }else{
            // The query carries the id, the type id and the source. If materialType is null, the
            // string template writes the text "null" into the URL.
            val url = "${Global.accountManager().account.info().getServiceUrl()}/third/3rd-material/rest/download?id=${material.id}&materialType=${material.materialType?.id}&materialSource=${material.materialSource}"

            manger.downloadMaterial(Evernote.getEvernoteApplicationContext(),
                url,object: FileDownloadCallback(manger.getMaterialFilePath(bean, Evernote.getEvernoteApplicationContext())){
                override fun onFailure(code: Int, msg: String?) {
                    val logger = Logger.instance
                    // level 4: info
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "LibraryDetailViewModel download error ${msg}] ")
                    }
                    // A failure resumes with null instead of throwing, so callers must null-check
                    // the result; the code and message are only logged.
                    con.resume(null)
                }

                override fun onDownloaded(file: File) {
                    val logger = Logger.instance
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "LibraryDetailViewModel download complete ${file.absolutePath}] ")
                    }
                    con.resume(file)
                }

                // Progress and start events only log and never resume the coroutine, so the caller
                // waits for a final callback.
                override fun onProgress(downloadLength: Long, totalLength: Long, buf: ByteArray, len: Int) {
                    val logger = Logger.instance
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "LibraryDetailViewModel download progres downloadLength :${downloadLength}" +
                                " totalLength ${totalLength}")
                    }
                }

                override fun onStart() {
                    val logger = Logger.instance
                    if (logger.isLoggable(Log.INFO, null)) {
                        logger.log(Log.INFO, null, null, "LibraryDetailViewModel download start ")
                    }
                }

            })
        }

    }

}
