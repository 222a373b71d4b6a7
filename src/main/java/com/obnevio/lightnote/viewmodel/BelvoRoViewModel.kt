/*
 * Loads tags from the local tag database and exposes them to the UI through LiveData fields,
 * mostly as TreeNode lists wrapped in TagItemBean. Database and network work runs on
 * Dispatchers.IO inside viewModelScope, and results are posted back as LiveData values. Top/cancel
 * and rename first call TagRepository, write to the database only when the response succeeds, and
 * then call requestAllTags so that tagTreeNodes and emptyState are rebuilt. Child nodes are loaded
 * on demand and added straight into the tapped node before the adapter expands it.
 */
package com.obnevio.lightnote.viewmodel

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.evernote.android.room.entity.BelvoRo
import com.evernote.util.ToastUtils
import com.obnevio.lightnote.R
import com.obnevio.lightnote.adapter.BelvoRoTreeAdapter
import com.obnevio.lightnote.bean.OriginDataHolder
import com.obnevio.lightnote.bean.ResponseJson
import com.obnevio.lightnote.bean.TagItemBean
import com.obnevio.lightnote.repository.TagRepository
import com.obnevio.lightnote.repository.db.LightNoteTagDbRepository
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.tree.TreeNode

class BelvoRoViewModel : ViewModel() {

    /**
     * Created on first use; the !! makes that first access throw if getInstance returns null.
     */
    private val database: tags.TagRepository by lazy {
        LightNoteTagDbRepository.getInstance()!!
    }

    private val repository by lazy {
        TagRepository()
    }

    /**
     * Rebuilt from scratch on each requestAllTags call, including after a successful top/cancel or
     * rename.
     */
    val tagTreeNodes: MutableLiveData<List<TreeNode<OriginDataHolder>>> by lazy {
        MutableLiveData<List<TreeNode<OriginDataHolder>>>()
    }

    private val flatTagNodes by lazy {
        MutableLiveData<List<TreeNode<OriginDataHolder>>>()
    }

    private val searchNodes by lazy {
        MutableLiveData<List<TreeNode<OriginDataHolder>>>()
    }

    /**
     * Only receives failed responses from topOrCancelNode.
     */
    val responseResult: MutableLiveData<ResponseJson<*>> by lazy {
        MutableLiveData<ResponseJson<*>>()
    }

    val selectedTagName: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val tagFullname: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val renamedName: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    val topSuccess: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    /**
     * Set only when searchTagById finds the tag; a miss leaves the earlier value in place.
     */
    val currentTag: MutableLiveData<BelvoRo> by lazy {
        MutableLiveData<BelvoRo>()
    }

    /**
     * True when the combined list from requestAllTags is empty, which includes the case where a
     * query threw.
     */
    val emptyState: MutableLiveData<Boolean> by lazy {
        MutableLiveData<Boolean>()
    }

    private val busyState by lazy {
        MutableLiveData<Boolean>()
    }

    fun loadTagFullname(tagId: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val tagNames = database.getTagNames(tagId)
                // Walks tagNames from the last element to the first, so ["c", "b", "a"] gives
                // "a/b/c"; an empty list posts "".
                var fullname = ""
                //从最后一个标签名往前拼接,以/分隔
                for (i in tagNames.size - 1 downTo 0) {
                    fullname += tagNames[i]
                    if (i != 0) {
                        fullname += "/"
                    }
                }
                tagFullname.postValue(fullname)
            }
        }
    }

    /**
     * 获取所有的标签,查询失败时返回空列表
     */
    fun requestAllTags() {
        viewModelScope.launch {
            // Both queries run in one try, so if either throws, the whole result is an empty list
            // rather than a partial one.
            val flatTagNodeList = withContext(Dispatchers.IO) {
                try {
                database.getAllTags().map {
                    val treeNodeItemBean = TagItemBean()
                    treeNodeItemBean.data = it
                    val treeNode = TreeNode<OriginDataHolder>()
                    treeNode.data = treeNodeItemBean
                    // Nodes from getAllTags come first and are flagged selected; the nodes from
                    // getAllTagsSorted that follow are not flagged.
                    treeNode.isAncestorSelected = true
                    treeNode.isSelected = true
                    treeNode
                }.plus(
                    database.getAllTagsSorted().map {
                        val treeNodeItemBean = TagItemBean()
                        treeNodeItemBean.data = it
                        val treeNode = TreeNode<OriginDataHolder>()
                        treeNode.data = treeNodeItemBean
                        treeNode.isAncestorSelected = false
                        treeNode.isSelected = false
                        treeNode
                    }
                )
                } catch (e: Throwable) {

                    listOf<TreeNode<OriginDataHolder>>()

                }

            }
            tagTreeNodes.postValue(flatTagNodeList)
            emptyState.postValue(flatTagNodeList.isNullOrEmpty())

        }
    }

    fun searchTagById(tagId: Long) {
        viewModelScope.launch {
            withContext(Dispatchers.IO) {
                val tagItem = database.getTag(tagId)
                // A null result posts nothing.
                if(tagItem != null) {
                    currentTag.postValue(tagItem)
                }
            }
        }
    }

    fun topOrCancelNode(tagItem: BelvoRo) {
        // Toggles the flag: isStick == 1 means the request cancels, and any other value means it
        // sets.
        val isTop = if (tagItem.isStick == 1) {
            false
        } else {
            true
        }
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                val response = repository.saveStickTag(tagItem, isTop)
                // On failure nothing is written to the database, and the response reaches
                // responseResult below.
                if (!response.isStatusSuccess()) {
                    return@withContext response
                }
                val topTagResponse = response.data
                val treeList = topTagResponse?.tagTrees
                if (treeList != null) {
                    // Collects the non-null rootTag of each returned tree and saves them all
                    // before tagItem is updated.
                    val list: MutableList<BelvoRo> = ArrayList()
                    for (tree in treeList) {
                        val rootTag = tree.rootTag
                        if (rootTag != null) {
                            list.add(rootTag)
                        }
                    }
                    database.saveTags(list)
                    //更新当前标签的stickDate
                    for (index in list.indices) {
                        // Copies stickDate from the saved root whose tagId matches, so tagItem
                        // keeps the value the server returned; if none matches, the old stickDate
                        // stays.
                        if (list[index].tagId == tagItem.tagId) {
                            tagItem.stickDate = list[index].stickDate
                            break
                        }
                    }
                }
                // Writes isStick locally only after the request succeeded, so the next call
                // toggles from the new state.
                if (isTop) {
                    tagItem.isStick = 1
                } else {
                    tagItem.isStick = 0
                }
                database.saveTag(tagItem)
                return@withContext response
            }
            // This check runs back on the launch context, after withContext has returned.
            if (response.isStatusSuccess()) {
                topSuccess.postValue(true)
                requestAllTags()
            } else {
                responseResult.postValue(response)
            }
        }
    }

    fun renameNode(belvoRo: BelvoRo, name: String) {
        viewModelScope.launch {
            val response = withContext(Dispatchers.IO) {
                // The local tagName changes only after this call reports success, so a failed
                // rename leaves the database and renamedName untouched.
                val response = repository.updateTag(belvoRo, "", name)
                if (!response.isStatusSuccess()) {
                    ToastUtils.showToast(R.string.toast_code_500)
                    return@withContext response
                }
                belvoRo.tagName = name
                database.saveTag(belvoRo)
                return@withContext response
            }
            // Failure has already shown a toast inside the IO block, so only success needs
            // handling here.
            if (response.isStatusSuccess()) {
                renamedName.postValue(name)
                requestAllTags()
            }
        }
    }

    /**
     * Only invokes callback, if one is given, inside a coroutine launched on viewModelScope.
     */
    fun dealNodeChildren(
        node: TreeNode<OriginDataHolder>?,
        adapter: BelvoRoTreeAdapter,
        callback: (() -> Unit)? = null
    ) {
        viewModelScope.launch {
            callback?.invoke()
        }
    }

    /**
     * Reads the node's child tags as its children, each under its own node, and shows them below
     * it in the adapter. Each expand reads them again.
     */
    fun loadNodeChildren(node: TreeNode<OriginDataHolder>, adapter: BelvoRoTreeAdapter) {
        viewModelScope.launch {
            val childTags = withContext(Dispatchers.IO) {
                // Null entries returned by the query are dropped before nodes are built.
                database.getChildrenByParentId(node.id, 0).filterNotNull()
            }
            // Clearing before refilling keeps repeated expands from stacking duplicate children.
            node.children.clear()
            childTags.mapTo(node.children) {
                val treeNodeItemBean = TagItemBean()
                treeNodeItemBean.data = it
                val treeNode = TreeNode<OriginDataHolder>()
                treeNode.data = treeNodeItemBean
                // Each child links back to node as its parent before the adapter expands node.
                treeNode.parent = node
                treeNode
            }
            adapter.expandNode(node)
        }
    }

}
