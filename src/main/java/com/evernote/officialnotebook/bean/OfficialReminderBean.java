/*
 * Gson-mapped, serializable flag recording whether the official notebook home side drawer is open;
 * it defaults to false.
 */
package com.evernote.officialnotebook.bean;

import androidx.annotation.Keep;

import java.io.Serializable;

import com.google.gson.annotations.SerializedName;

@Keep
public class OfficialReminderBean implements Serializable {
    /**
     * “首页”侧边栏打开标记
     * true：官方笔记本首页侧边抽屉已打开
     * false：官方笔记本首页侧边抽屉未打开（默认值）
     */
    @SerializedName("isOpenHomeDrawer")
    public boolean isOpenHomeDrawer = false;
}
