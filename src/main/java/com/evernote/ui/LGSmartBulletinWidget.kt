package com.evernote.ui

import android.appwidget.AppWidgetProvider

/** The widget of LG's Smart Bulletin panel; the app turns it off on every other maker's device. */
class LGSmartBulletinWidget : AppWidgetProvider()
