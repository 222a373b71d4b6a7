/*
 * Builds new memos, either text with images or one audio recording, and stores them in the current
 * account's light-note database. createMemoAsync runs on an IO thread tied to an Activity: it
 * builds a Memo, writes its content file, and records the file's size and hash. It then stores the
 * memo directly, or first copies its images through saveMemoImages, which gives each local image
 * its own IO task and waits on a latch. saveMemoRelation inserts the memo, its resources and its
 * tag associations, and saveAudioMemo does the same on the calling thread for one recorded file.
 * When saving fails, the code deletes the content files, resource directories and database rows it
 * created.
 */
package com.obnevio.lightnote.repository.db

import android.app.Activity
import android.net.Uri
import android.webkit.MimeTypeMap
import androidx.annotation.WorkerThread
import androidx.room.Transaction
import app.util.AppUtils
import com.obnevio.lightnote.util.toBelvoRoRecords
import com.evernote.Evernote
import com.evernote.android.ce.memo.MemoEditorContentData
import com.evernote.android.edam.EDAMUtil
import com.evernote.android.room.entity.Memo
import com.evernote.android.room.entity.MemoRelation
import com.evernote.android.room.entity.MemoRes
import com.evernote.util.FileNameUtils
import com.evernote.util.FileUtils
import com.evernote.util.Global
import com.obnevio.album.bean.AlbumFile
import com.obnevio.lightnote.bean.MemoImgWrapper
import com.obnevio.lightnote.bean.MemoOperateResultBean
import com.obnevio.lightnote.repository.file.MemoResourceStorage
import com.obnevio.lightnote.util.RxUtils
import java.io.File
import java.net.URLConnection
import java.util.Collections
import java.util.concurrent.CountDownLatch

class MemoSaver : BaseMemoDatabase() {
	companion object {
		/**
		 * The singleton is created on first access to instance, through the lazy delegate.
		 */
		private val instanceLazy = lazy { MemoSaver() }
		val instance by instanceLazy
	}

	/**
	 * The DAO is looked up through the account manager on each call, so it belongs to whichever
	 * account is current at that moment.
	 */
	fun getMemoDao() = Global.accountManager().account.getLightNoteDatabase().memoDao

	/**
	 * Creation and update time both take the given time, and tags come from the editor data.
	 * Content size and hash are left unset, because callers fill them in after writing the content
	 * file.
	 */
	private fun createMemo(data: MemoEditorContentData, time: Long, isReplenish: Boolean,reference: ArrayList<String>?) =
		Memo.MemoBuilder().apply {
			setGuid(Evernote.generateUuid())
			setCreateTime(time)
			setUpdateTime(time)
			setDirty(isReplenish)
			setTags(data.toBelvoRoRecords())
			setSummary(data.snippetContent)
			setReference(reference)
		}.build().apply {
			isDirty = true
		}

	/**
	 * The hash is the hex MD5 of the file's bytes. The MIME type comes from the file name and
	 * falls back to an empty string when unknown, and the extension comes from the file URI. No
	 * memo guid is set here, so the caller must assign it.
	 */
	private fun createResFromFile(file: File,duration:Long): MemoRes {
		val uri = Uri.fromFile(file)
		val md5 = EDAMUtil.bytesToHex(FileUtils.computeMd5(file).digest())
		return MemoRes.MemoResBuilder().apply {
			setGuid(Evernote.generateUuid())
			setDuration(duration)
			setHash(md5)
			setSize(file.length())
			val mime = URLConnection.getFileNameMap().getContentTypeFor(file.name) ?: ""
			setMime(mime)
			val extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString())
			setExtension(extension)
			setCreateTime(System.currentTimeMillis())
		}.build().apply {
			isDirty = true
			isDeleted = false
		}
	}

	/**
	 * The guid and md5 are supplied by the caller. The extension is taken from the path by
	 * MimeTypeMap, with FileNameUtils used when that result is null or empty.
	 */
	fun createImageResource(
		memoGuid: String,
		resGuid: String,
		md5: String,
		order: Int,
		albumFile: AlbumFile
	): MemoRes {
		var extension = MimeTypeMap.getFileExtensionFromUrl(albumFile.path)
		if (extension.isNullOrEmpty()) {
			extension = FileNameUtils.getExtension(albumFile.path)
		}
		return MemoRes.MemoResBuilder()
			.apply {
				setGuid(resGuid)
				setMemoGuid(memoGuid)
				setHash(md5)
				setSize(albumFile.size.toLong())
				setMime(albumFile.mimeType)
				setOrder(order)
				setExtension(extension)
				setCreateTime(System.currentTimeMillis())
			}
			.build()
			.apply {
				isDirty = true
				isDeleted = false
			}
	}


	/**
	 * The memo row goes in first, then its resources, then one tag association per tag, each keyed
	 * by the memo guid. A null resource list or null tag list is skipped.
	 */
	@WorkerThread
	@Transaction
	fun saveMemoRelation(memoRelation: MemoRelation) {
		getMemoDao().insert(memoRelation.memo)
		memoRelation.resources?.let {
			MemoDatabase.instance.getMemoDao().insertAll(it)
		}
		memoRelation.memo.tags?.map {
			it.createAssociation(memoRelation.memo.guid)
		}?.toList()?.let { tagRecords ->
			Global.accountManager().account.getLightNoteDatabase().belvoRoAssociationDao.insertAll(tagRecords)
		}
		AppUtils.logInfo("新建轻记-成功:${memoRelation.memo.guid}")
	}

	fun createMemoAsync(
		context: Activity?,
		data: MemoEditorContentData,
		time: Long,
		isReplenish: Boolean,
		images: ArrayList<MemoImgWrapper>?,
		reference: ArrayList<String>?,
		callback: (MemoRelation?) -> Unit
	) {
		// Without an Activity, no work is done and the callback receives null at once.
		if (context == null) {
			callback(null)
			return
		}

		RxUtils.runOnIoForActivity(context) {
			// This is held outside runCatching so that onFailure can remove the row and content
			// file of a memo that failed partway through.
			var memoGuid: String? = null
			kotlin.runCatching {
				val memoRelation = MemoRelation()
				val memo =
					createMemo(data, time, isReplenish, reference).also {
						memoGuid = it.guid
						memoRelation.memo = it
						AppUtils.logInfo("新建轻记:${it.guid}")
					}
				// Only an empty string is replaced with the fixed empty-note document; null
				// content passes through unchanged.
				if (data.content?.isEmpty() == true) {
					data.content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><p></p></en-note>"
					AppUtils.logInfo("新建轻记 -轻记内容为空:${memo.guid},设置空enml")
				}
				memo.contentDirty = true
				memo.isDirty = true
				// The content is written before any database insert, and size and hash are
				// computed from the written bytes so they match what is stored.
				MemoResourceStorage.instance.run {
					val file = writeContentFile(memo.guid, data.content)
					memo.contentSize = file.length()
					memo.contentHash = EDAMUtil.bytesToHex(EDAMUtil.md5(file.readBytes()))
				}
				// With images, the memo row is inserted only after every image is stored. On
				// failure, the memo's resource directory is removed and a delete is issued for the
				// memo.
				val isSuccess = if (images.isNullOrEmpty()) {
					saveMemoRelation(memoRelation)
					AppUtils.logInfo("新建轻记-无资源需要同步")
					true
				} else {
					saveMemoImages(memo.guid, images).also {
						if (it.isSuccess) {
							memoRelation.resources = it.data
							saveMemoRelation(memoRelation)
						} else {
							MemoResourceStorage.instance.deleteResourceDir(memo.guid)
							getMemoDao().delete(memo)
							AppUtils.logInfo("新建失败-删除资源:${memo.guid}")
						}
					}.isSuccess
				}
				MemoOperateResultBean(isSuccess, memoRelation)
			}.onFailure { throwable ->
				memoGuid?.takeIf { it.isNotEmpty() }?.let {
					getMemoDao().deleteByGuid(it)
					MemoResourceStorage.instance.deleteContentFile(it)
				}
				AppUtils.logError("【新建轻记失败】", throwable)
			}.getOrNull() ?: MemoOperateResultBean(false)
		}.subscribe { result ->
			if (result.isSuccess) {
				callback(result.data)
			} else {
				callback(null)
			}
		}
	}

	/*
	 * 保存轻记图片
	 * */
	fun saveMemoImages(
		memoGuid: String,
		images: ArrayList<MemoImgWrapper>
	): MemoOperateResultBean<List<MemoRes>> {
		// The calling thread blocks until the latch reaches zero. Every branch below counts it
		// down, so the latch starts at images.size.
		AppUtils.logInfo("【保存轻记图片】-资源数量：${images.size}")
		var isSuccess = true
		// IO tasks add to this list concurrently, so it fills in completion order, not list order.
		// The order field, set to the index, records each image's position.
		val resources = Collections.synchronizedList(mutableListOf<MemoRes>())
		val count = CountDownLatch(images.size)
		// This one timestamp overrides the builder's createTime, so all new resources from this
		// call share the same creation time.
		val time = System.currentTimeMillis()
		images.forEachIndexed { index, albumBean ->
			if (albumBean.isLocalFile) {
				albumBean.albumFile?.let { albumFile ->
					RxUtils.runOnIo {
						val memoRes = kotlin.runCatching {
							val inputStream = Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(Uri.parse(albumFile.uriString))
							// A null stream gives a null result, which marks the whole save as
							// failed.
							if (inputStream == null) {
								AppUtils.logErrorIgnoringCode("【保存轻记图片】失败 openInputStream为空:${albumFile.uriString}")
								return@runCatching null
							}
							inputStream.use {
							// The hash is read from a second stream; the first one is stored as the resource
							val md5 = EDAMUtil.bytesToHex(
								EDAMUtil.md5FromStream(
									Evernote.getEvernoteApplicationContext().contentResolver.openInputStream(Uri.parse(albumFile.uriString))
								)
							)
							createImageResource(
								memoGuid = memoGuid,
								resGuid = albumBean.guid,
								md5 = md5,
								order = index,
								albumFile = albumFile
							).apply {
								createTime = time
								MemoResourceStorage.instance.writeResourceStream(memoGuid, this, inputStream)
								AppUtils.logInfo("【保存轻记图片】-新建:${albumFile.uriString}---${index}")
							}
							}
						}.onFailure {
							AppUtils.logError("【保存轻记图片】失败 onFailure:${albumFile.uriString}", it)
						}.getOrNull()
						if (memoRes == null) {
							isSuccess = false
						} else {
							// Marking the wrapper as stored makes a later call on the same list
							// reuse memoRes through the else branch instead of copying the image
							// again.
							albumBean.memoRes = memoRes
							albumBean.isLocalFile = false
							resources.add(memoRes)
						}
						count.countDown()
					}
						.doOnError {
							isSuccess = false
							count.countDown()
							AppUtils.logError("【保存轻记图片】失败 doOnError:${albumFile.uriString}", it)
						}
						.subscribe()
				} ?: count.countDown()
			} else {
				// An existing resource takes its current index; for example, an image moved from
				// position 2 to 0 gets order 0. Wrappers with neither albumFile nor memoRes add
				// nothing but still count down.
				albumBean.memoRes?.let {
					if (it.order != index) {
						it.order = index
						AppUtils.logInfo("【保存轻记图片】-顺序发生修改:${it.guid}---$index")
					}
					resources.add(it)
					AppUtils.logInfo("【保存轻记图片】-原有资源:${it.guid}---$index")
					count.countDown()
				} ?: count.countDown()
			}
		}
		count.await()
		AppUtils.logInfo("【保存轻记图片】结果：$isSuccess")
		// The resources collected so far are returned even when isSuccess is false;
		// createMemoAsync uses them only on success.
		return MemoOperateResultBean(isSuccess, resources)
	}

	/*
	* 保存录音
	* */
	fun saveAudioMemo(audioRecorded: Pair<File, Long>, time: Long, isReplenish: Boolean, callback: (MemoRelation?) -> Unit) {
		// An audio memo has no text, so its content is the fixed empty-note document.
		val memoEditorContentData = MemoEditorContentData().apply {
			content = "<!DOCTYPE en-note SYSTEM \"http://xml.evernote.com/pub/enml2.dtd\"><en-note><p></p></en-note>"
		}
		val memoRelation = MemoRelation()
		val memo = createMemo(memoEditorContentData, time, isReplenish = isReplenish,null)
		// The recording is copied into the memo's resource storage, and the source file is deleted
		// only after that copy. Any exception yields null, which saves nothing and sends null to
		// the callback.
		val memoRes = kotlin.runCatching {
			createResFromFile(audioRecorded.first, audioRecorded.second).also {
				val absolutePath = MemoResourceStorage.instance.copyResourceFile(memo.guid, it,audioRecorded.first).absolutePath
				AppUtils.logInfo("【保存轻记语音】-保存:$absolutePath")
				audioRecorded.first.delete()
			}
		}.onFailure {
			AppUtils.logError("【保存轻记语音】失败 onFailure:${audioRecorded.first.absolutePath}", it)
		}.getOrNull()
		memoRes?.let {
			// The resource is linked to the memo here because createResFromFile leaves memoGuid
			// unset. The content file is then written and the relation saved on the caller's
			// thread.
			it.memoGuid = memo.guid
			memoRelation.memo = memo
			AppUtils.logInfo("saveAudioMemo memo guid:${memo.guid}")
			memo.contentDirty = true
			memo.isDirty = true
			MemoResourceStorage.instance.run {
				val file = writeContentFile(memo.guid, memoEditorContentData.content)
				memo.contentSize = file.length()
				memo.contentHash = EDAMUtil.bytesToHex(EDAMUtil.md5(file.readBytes()))
			}
			memoRelation.resources = listOf(it)
			saveMemoRelation(memoRelation)
			callback(memoRelation)
		} ?: callback(null)
	}

}
