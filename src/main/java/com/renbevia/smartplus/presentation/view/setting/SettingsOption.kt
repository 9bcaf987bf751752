package com.renbevia.smartplus.presentation.view.setting

/**
 * Settings option
 */
data class SettingsOption(
    val label: String,
    val key: String,
    val desc: String
)
