package com.renbevia.smartplus.presentation.refactor_view

import androidx.appcompat.app.AppCompatActivity

/**
 * Developer page for mesh tests (opened from the home page's test button).
 */
class MeshTestActivity : AppCompatActivity()
