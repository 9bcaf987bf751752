package com.renbevia.smartplus.presentation.refactor_view.qrcode

import com.journeyapps.barcodescanner.CaptureActivity

/**
 * Scans the QR code that ShareNetworkActivity shows on another phone (zxing-android-embedded capture screen).
 */
class ImportNetworkActivity : CaptureActivity()
