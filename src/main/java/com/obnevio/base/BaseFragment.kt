/*
 * Base fragment that manages two child-fragment slots, a primary and a secondary. Each slot is
 * swapped within a container passed by the caller and tracked so the previous fragment can be
 * hidden. It also names itself for the EvernoteFragment base and offers onViewDetached as a hook
 * that runs after its view is destroyed.
 */
package com.obnevio.base

import androidx.fragment.app.Fragment
import com.evernote.ui.EvernoteFragment
import com.evernote.ui.NewNoteFragment
import org.jetbrains.anko.AnkoLogger

open class BaseFragment : EvernoteFragment(), AnkoLogger {
    
    companion object {
        /**
         * Fully qualified class name, returned as the fragment name by every subclass that does
         * not override getFragmentName.
         */
        val logTag = BaseFragment::class.java.name
    }
    
    private var primaryFragment: Fragment? = null
    @JvmField
    protected var secondaryFragment: Fragment? = null
    
    /**
     * 切换 内容区域 Fragment
     */
    fun setPrimaryFragment(targetFragment: Fragment, containerId: Int) {
        // An unadded fragment goes in with replace, which removes whatever fragments already sit
        // in that container. An added one is only shown, and containerId is then not used.
        val transaction = childFragmentManager.beginTransaction()
        if (!targetFragment.isAdded) {
            primaryFragment?.let {
                transaction.hide(it)
            }
            transaction.replace(containerId, targetFragment)
        } else {
            primaryFragment?.let {
                transaction.hide(it)
            }
            transaction.show(targetFragment)
        }
        primaryFragment = targetFragment
        transaction.commitAllowingStateLoss()
    }

    /**
     * Works like setPrimaryFragment but tracks secondaryFragment, which subclasses can also read
     * and set directly.
     */
    open fun setSecondaryFragment(fragment: Fragment,containerId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        if (!fragment.isAdded) {
            secondaryFragment?.let {
                transaction.hide(it)
            }
            transaction.replace(containerId, fragment)
        } else {
            secondaryFragment?.let {
                transaction.hide(it)
            }
            transaction.show(fragment)
        }
        secondaryFragment = fragment
        transaction.commitAllowingStateLoss()
    }
    
    fun getSecondaryFragment(): Fragment? {
        return secondaryFragment
    }
    
    /**
     * 移除二级 Fragment 及所有 NewNoteFragment
     */
    open fun clearSecondaryFragment(containerId: Int) {
        val transaction = childFragmentManager.beginTransaction()
        secondaryFragment?.let {
            if (it.isAdded) {
                transaction.remove(it)
            }
        }
        // Every NewNoteFragment among the children is removed, whichever container holds it.
        childFragmentManager.fragments?.let { fragments ->
            for(fragment in fragments){
                if(fragment is NewNoteFragment<*>){
                    transaction.remove(fragment)
                }
            }
        }

        secondaryFragment = null
        transaction.commitAllowingStateLoss()
    }

    override fun getDialogId(): Int = 0
    override fun getFragmentName(): String = logTag

    override fun onDestroyView() {
        super.onDestroyView()
        onViewDetached()
    }

    /**
     * 视图销毁后回调，子类可覆写
     */
    open fun onViewDetached() {

    }
}
