package com.evbenia.meshenginelib.db.dao

import android.content.Context
import android.content.SharedPreferences

// the library's small store: which network configs exist and where their files are
object DaoSessionHelper {
    private const val DB_NAME = "mesh_engine_db"

    internal var session: SharedPreferences? = null
        private set

    fun init(context: Context) {
        session = context.getSharedPreferences(DB_NAME, Context.MODE_PRIVATE)
    }

    fun destroy() {
        session = null
    }
}
