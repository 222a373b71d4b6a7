/*
 * Holds the theme list and current selection for the theme selector and owns the Rx subscriptions
 * that fill them. loadLocalThemes fetches the sharing-theme group info, and either of its
 * consumers calls loadThemes, which maps the cached sharing-theme materials together with two
 * default entries and delivers the result on the main thread. Every subscription goes into one
 * CompositeDisposable that is disposed in onCleared.
 */
package com.evernote.ui.long_image.theme

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import com.obnevio.material.vip.common.bean.LargeImageTheme
import com.obnevio.material.vip.common.bean.MaterialVip
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import app.theme.model.ThemeType
import material.cache.MaterialManager

internal class ThemeViewModel(application: Application) : AndroidViewModel(application) {

    private val disposables = CompositeDisposable()

    val selectedTheme = MutableLiveData<ThemeData>()
    val themeList = MutableLiveData<List<ThemeData>>()

    fun loadLocalThemes() {
        val disposable = MaterialManager.getMaterialGroupInfo(
            ThemeType.SHARING_THEMES, getApplication<Application>()
        ).subscribe(
            ThemeGroupConsumer(this),
            ThemeGroupErrorConsumer(this)
        )
        disposables.add(disposable)
    }

    /**
     * Clears the flag on the previous selection first, so selections made through here leave one
     * theme flagged.
     */
    fun selectTheme(themeData: ThemeData) {
        selectedTheme.value?.isSelected = false
        themeData.isSelected = true
        selectedTheme.value = themeData
    }

    override fun onCleared() {
        super.onCleared()
        disposables.dispose()
    }

    companion object {
        @JvmStatic
        fun loadThemes(model: ThemeViewModel, idList: ArrayList<Int>) {
            // Two entries are built up front, a VIP entry with id 0 and a plain entry with id 1,
            // and are also given to the error consumer.
            val defaultThemes = mutableListOf<ThemeData>(
                VipThemeData(MaterialVip<LargeImageTheme>().apply { id = 0 }, false),
                ThemeData(MaterialVip<LargeImageTheme>().apply { id = 1 }),
            )
            val disposable = MaterialManager
                .getMaterialsByType<LargeImageTheme>(ThemeType.SHARING_THEMES)
                .observeOn(Schedulers.io())
                .map(ThemeListMapper(model, idList, defaultThemes))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ThemeListConsumer<Any>(model), ThemeErrorConsumer<Any>(model, defaultThemes))
            model.disposables.add(disposable)
        }
    }
}
