/*
 * Gathers app-wide fixed values in one companion object of an interface, read elsewhere as
 * Constants.NAME. These cover storage and preference keys, string state tags, integer request and
 * result codes, timing periods, and web or bundled-asset addresses split by region and language.
 * Most members are const val, which the language inlines into every use site, so changing one
 * means rebuilding the code that reads it. The few plain val and var members are resolved at
 * runtime, and the var ones act as process-wide mutable state that any caller can read or
 * overwrite.
 */
package com.renbevia.smartplus.utils

interface Constants {

    companion object {


        /**
         * Compile-time true, so any branch guarded by this flag is fixed when the app is built and
         * cannot be toggled at runtime.
         */
        const val isLogEnable = true
        /**
         * Lowercase flavour tags; Kotlin string equality is case-sensitive, so "EU" or "US" would
         * match neither value.
         */
        const val eu_flavour = "eu"
        const val us_flavour = "us"
        /**
         * Plain var fields in a companion object, so they live as long as the process and start
         * false on every launch. This code does not save them anywhere.
         */
        var isWorkingWithDevice = false
        var onAddDeviceScreen = false

        /**
         * Declared as val rather than const val, so this value and the next are read through the
         * companion at runtime instead of being inlined; the text is the same either way.
         */
        val RENBEVIA_NETWORK_JSON = "RenbeviaMeshNetwork.txt"
        val NETWORK_JSON = "network_json"
        /**
         * Prefixes to which a suffix is appended; for example, NETWORK_PREFIX plus "1" gives
         * "Network_1".
         */
        const val NETWORK_PREFIX = "Network_"
        const val PROVISIONER_PREFIX = "Provisioner_"

        /**
         * Help pages come in a default form and EU forms that carry a language suffix; this file
         * does not choose between them.
         */
        const val HELP = "https://consumer.ledvanceus.com/our-products/smart/getting-started/p001-microsite-content-page-32.jsp"
        const val HELP_EU = "https://www.renbevia.com/consumer/smart/faq/faq-for-smart-bluetooth-products/index.jsp"
        const val HELP_EU_DE = "https://www.renbevia.de/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte/index.jsp"
        const val ZIGBEE_URL="https://consumer.ledvanceus.com/our-products/smart/getting-started/p001-microsite-content-page-35.jsp"
        const val ZIGBEE_URL_EU_DE = "https://www.renbevia.com/consumer/smart/faq/faq-for-smart-zigbee-products"
        const val ZIGBEE_URL_EU_EN = "https://www.renbevia.com/consumer/smart/faq/faq-for-smart-zigbee-products"
        const val ZIGBEE_URL_EU_ES = "https://www.renbevia.es/consumidor/smart/faq/preguntas-frecuentes-sobre-los-productos-smart-zigbee"
        const val ZIGBEE_URL_EU_IT = "https://www.renbevia.it/consumatore-privato/smart/faq/faq-per-i-prodotti-smart-zigbee"
        const val ZIGBEE_URL_EU_FR = "https://www.renbevia.fr/particuliers/smart/faq/faq-pour-les-produits-smart-zigbee"
        const val ZIGBEE_URL_EU_JP = "https://www.renbevia.com/consumer/smart/smart-faq-jp/faq-for-smart-zigbee-products-jp"

        const val WIFI_PRODUCT="https://www.screencast.com/t/hWbvXtkgL"
        /**
         * Regular-expression character class that matches any one of the listed symbols. The
         * doubled backslash becomes a single backslash that escapes the hyphen, so the hyphen is
         * literal and does not form a range; the escaped double quote and the underscore are also
         * in the set. For example, "room#1" has a match at '#', while "room 1" has none.
         */
        const val SPECIAL_CHARCHTER = "[~@:;?'\"&^\\-_#!*()<>%$]"

        /**
         * A var rather than a const, so the base address can be replaced at runtime; the trailing
         * slash lets a relative path be appended directly.
         */
        var REGISTER_USER: String="https://api.renbevia.welvevio.cloud/v1/"
        /**
         * Key strings that name stored entries; renaming one would leave data saved under the old
         * name unread.
         */
        const val KEY_USER_ID = "user_id"
        const val KEY_PASSWORD = "password"
        const val KEY_EMAIL = "emailID"
        const val KEY_FIRST_TIME_USER = "isFirstTimeLogin"
        const val KEY_LOGIN = "key_login"
        const val KEY_URL = "key_url"
        const val KEY_ELAPSED_REAL_TIME = "elapse_real_time"
        const val KEY_SERVER_TIME = "server_time"
        const val KEY_IF_NO_CLICKED = "ifNoClicked"
        const val KEY_IS_DELETE = "isDelete"
        const val KEY_MESH_CONFIG = "mesh_configuration_file"
        const val KEY_NETWORK_VERSION = "network_version"
        const val KEY = "key"
        const val ROOM_NAME = "room_name"
        val KEY_NODE="node"
        val KEY_GROUP="group"
        val KEY_DEVICE_COUNT="deviceCount"
        val KEY_DEVICE_CLICK="deviceClick"
        /**
         * Booleans rather than strings, so they compare directly with a switch state:
         * KEY_SWITCH_ON is true and KEY_SWITCH_OFF is false.
         */
        val KEY_SWITCH_ON = true
        val KEY_SWITCH_OFF = false
        /**
         * Room display names; case and spaces count in any equality check, so "Living Room" and
         * "living room" are different values.
         */
        const val BED_ROOM = "Bedroom"
        const val STUDY_ROOM = "Office"
        const val LIVING_ROOM = "Living Room"
        const val KITCHEN = "Kitchen"
        const val DINNING_ROOM = "Dining Room"
        const val BABY_ROOM = "Baby Room"
        const val BATH_ROOM = "Bathroom"
        /**
         * NONE is the lowercase "none", unlike the capitalised room names above.
         */
        const val NONE = "none"

        const val SYLVANIA_ALL_DEVICE_GROUP = "SYLVANIA_ALL_DEVICE_GROUP"
        /**
         * A bound of 25 characters: a 25-character name sits at the limit and a 26-character one
         * exceeds it.
         */
        const val ROOM_MAX_LENGTH = 25

        /**
         * Device type identifiers, compared as exact strings.
         */
        const val OUTLET_DEVICE_TYPE_ID = "sylvania-outlet"
        const val PLUG_DEVICE_TYPE_ID = "renbevia-plug"
        const val SWITCH_DEVICE_TYPE_ID = "sylvania-switch"

        /**
         * State tags whose values equal their own names, so a logged value reads the same as the
         * constant; all ten are distinct.
         */
        const val PROVISIONING = "PROVISIONING"
        const val PROVISION_IDLE = "PROVISION_IDLE"
        const val UPGRADE = "UPGRADE"
        const val UPGRADE_IDLE = "UPGRADE_IDLE"
        const val UPGRADE_CANCEL = "UPGRADE_CANCEL"
        const val UPGRADE_DEVICE_DISCONNECTED = "UPGRADE_DEVICE_DISCONNECTED"
        const val UPGRADE_DEVICE_DISCONNECTED_RETRY = "UPGRADE_DEVICE_DISCONNECTED_RETRY"
        const val UPGRADE_DEVICE_CONNECTING = "UPGRADE_DEVICE_CONNECTING"
        const val UPGRADE_READY = "UPGRADE_READY"
        const val UPGRADE_INPROGRESS = "UPGRADE_INPROGRESS"

        /**
         * Seven distinct integer identifiers from 0 to 6. GOOGLE_ASSISTANT is 2 and ALEXA is 3
         * even though they are listed in the opposite order, so code must rely on the names, not
         * on declaration order.
         */
        const val PRIVACY_POLICY = 0
        const val TERMS_OF_USE = 1
        const val ALEXA = 3
        const val GOOGLE_ASSISTANT = 2
        const val ACKNOWLEDGEMENT = 4
        const val BEST_PRACTICES = 5
        const val IMPRINT = 6

        /**
         * Each link ends in a region or language suffix; the constants further down without a
         * suffix are the defaults.
         */
        const val LINK_IMPRINT_EU_DE = "https://www.renbevia.de/consumer/unternehmen/ueber-renbevia/impressum"
        const val LINK_IMPRINT_EU_ENG = "https://www.renbevia.com/professional/company/about-renbevia/legal-notice"
        const val LINK_IMPRINT_EU_ES = "https://www.renbevia.es/consumidor/empresa/acerca-de-renbevia/aviso-legal"
        const val LINK_IMPRINT_EU_IT = "https://www.renbevia.it/consumatore-privato/azienda/lazienda/avviso-legale"
        const val LINK_IMPRINT_EU_FR = "https://www.renbevia.fr/particuliers/entreprise/a-propos-de-renbevia/mentions-legales"
        const val LINK_IMPRINT_EU_TR = "https://www.renbevia.com.tr/sirket/renbevia-hakkinda/yasal-uyari/index.jsp"

        const val LINK_BEST_PRACTICES = "https://www.smartplusforum.community/t/best-practices-for-using-your-sylvania-smart-bluetooth-lights/117"
        const val LINK_BEST_PRACTICES_EU_ENG = "https://www.renbevia.com/consumer/smart/faq/faq-for-smart-bluetooth-products"
        const val LINK_BEST_PRACTICES_EU_DE = "https://www.renbevia.de/consumer/smart/faq/faq-fuer-smart-bluetooth-produkte"
        const val LINK_BEST_PRACTICES_EU_ES = "https://www.renbevia.es/consumidor/smart/faq/preguntas-frecuentes-sobre-los-productos-smart-bluetooth"
        const val LINK_BEST_PRACTICES_EU_FR = "https://www.renbevia.fr/particuliers/smart/faq/faq-sur-les-produits-bluetooth-smart"
        const val LINK_BEST_PRACTICES_EU_IT = "https://www.renbevia.it/consumatore-privato/smart/faq/faq-per-i-prodotti-smart-bluetooth"
        const val LINK_BEST_PRACTICES_EU_JP = "https://www.renbevia.com/consumer/smart/smart-faq-jp/faq-for-smart-bluetooth-products-jp"

        const val LINK_ACKNOWLEDGEMENT = "file:///android_asset/acknowledgements.html"
        const val LINK_ACKNOWLEDGEMENT_EU_ENG = "file:///android_asset/acknowledgements_eu_eng.html"
        const val LINK_ALEXA_EU_ENG = "file:///android_asset/Alexa_English.html"
        const val LINK_ALEXA_EU_ES = "file:///android_asset/Alexa_Spanish.html"
        const val LINK_ALEXA_EU_DE = "file:///android_asset/Alexa_German.html"
        const val LINK_ALEXA_EU_FR = "file:///android_asset/Alexa_French.html"
        const val LINK_ALEXA_EU_IT = "file:///android_asset/Alexa_Italian.html"
        const val LINK_ALEXA_EU_KO = "file:///android_asset/Alexa_Korean.html"
        const val LINK_GOOGLE_ASSISTANT_EU_ENG = "file:///android_asset/Google_English.html"
        const val LINK_GOOGLE_ASSISTANT_EU_ES = "file:///android_asset/Google_Spanish.html"
        const val LINK_GOOGLE_ASSISTANT_EU_DE = "file:///android_asset/Google_German.html"
        const val LINK_GOOGLE_ASSISTANT_EU_FR = "file:///android_asset/Google_French.html"
        const val LINK_GOOGLE_ASSISTANT_EU_IT = "file:///android_asset/Google_Italian.html"
        const val LINK_PRIVACY_POLICY_EU_EN = "https://www.renbevia.com/consumer/smart/privacy-policy-for-app"
        const val LINK_PRIVACY_POLICY_EU_DE = "https://www.renbevia.de/consumer/smart/app-datenschutzerklaerung"
        const val LINK_PRIVACY_POLICY_EU_IT = "https://www.renbevia.it/consumatore-privato/smart/politica-di-privacy-per-lapp"
        const val LINK_PRIVACY_POLICY_EU_FR = "https://www.renbevia.fr/particuliers/smart/politique-de-confidentialite-de-lapplication"
        const val LINK_PRIVACY_POLICY_EU_ES = "https://renbevia.es/consumidor/smart/pol%C3%ADtica-de-privacidad-de-la-aplicacion"
        const val LINK_PRIVACY_POLICY_EU_TR = "https://www.renbevia.com/consumer/smart/privacy-policy-for-app-tr"
        const val LINK_PRIVACY_POLICY_EU_KO = "https://www.renbevia.com/consumer/smart/privacy-policy-for-app-kr"
        const val LINK_PRIVACY_POLICY_EU_JA = "https://www.renbevia.com/consumer/smart/privacy-policy-for-app-jp"
        const val LINK_PRIVACY_POLICY_EU_ENG = "file:///android_asset/privacy_policy_eu_eng.html"
        const val LINK_TERM_OF_USE_EU_EN = "https://www.renbevia.com/consumer/smart/terms-of-use-of-app"
        const val LINK_TERM_OF_USE_EU_DE = "https://www.renbevia.de/consumer/smart/terms-of-use-of-app"
        const val LINK_TERM_OF_USE_EU_IT = "https://www.renbevia.it/consumatore-privato/smart/termini-duso-dellapp"
        const val LINK_TERM_OF_USE_EU_FR = "https://www.renbevia.fr/particuliers/smart/conditions-dutilisation-de-lapplication"
        const val LINK_TERM_OF_USE_EU_ES = "https://renbevia.es/consumidor/smart/terminos-de-uso-de-la-aplicacion"
        const val LINK_TERM_OF_USE_EU_TR = "https://www.renbevia.com/consumer/smart/terms-of-use-of-app-tr"
        const val LINK_TERM_OF_USE_EU_JA = "https://www.renbevia.com/consumer/smart/terms-of-use-of-app-jp"
        const val LINK_TERM_OF_USE_EU_KO = "https://www.renbevia.com/consumer/smart/terms-of-use-of-app-kr"
        const val LINK_TERMS_OF_USE_EU_ENG = "file:///android_asset/terms_of_use_eu_eng.html"

        const val LINK_ALEXA = "file:///android_asset/amazon_alexa.html"
        const val LINK_GOOGLE_ASSISTANT = "file:///android_asset/google_assistant.html"
        const val LINK_PRIVACY_POLICY = "file:///android_asset/privacypolicy.html"
        const val LINK_TERMS_OF_USE = "file:///android_asset/termsofuse.html"
        const val LOREM_IPSUM_HTML = "file:///android_asset/dummy.html"
        /**
         * Compile-time feature switches, two true and one false; because they are const, the
         * branches they guard cannot change without a rebuild.
         */
        const val DISABLE_APP_VERSION_CHECK = true
        const val DISABLE_SETTING_ITEMS = true
        const val DISABLE_ROOM_SCREEN = false
        /**
         * Declared as Long so it needs no conversion where a Long timeout is expected.
         */
        const val SCAN_TIME_OUT : Long = 30000
        /**
         * flexSecs is half of periodSecs: 15 out of 30 seconds.
         */
        const val periodSecs:Long = 30// This value is in seconds.
        const val flexSecs:Long = 15// This value is in seconds.


        /**
         * Worked out at compile time: 30*60 gives 1800 seconds, and half of that gives 900 seconds
         * for flexBLESecs. The integer division is exact because 1800 is even, which keeps the
         * same one-half ratio as the 30 and 15 above.
         */
        const val periodBLESecs:Long = 30*60// This value is in seconds.
        const val flexBLESecs:Long = (periodBLESecs/2)// This value is in seconds.

        const val DEFAULT_FIRMWARE_VERSION="0.0.1"

        const val RefreshListTimeout: Long = 5000
        const val REQUEST_ENABLE_BT = 5002
        /**
         * The result codes RESULT_ROOM_DELETE, RESULT_DEVICE_DELETE and RESULT_DEVICE_MOVED are
         * 5001, 5002 and 5003.
         */
        const val RESULT_DEVICE_DELETE = 5002
        const val RESULT_DEVICE_MOVED = 5003
        const val RESULT_ROOM_DELETE = 5001
        const val OTA_DEFAULT = 4

        const val HTML_URL_LINK = "https://www.renbevia.com/"
        /**
         * Category labels, each a distinct capitalised word, for grouping entries by source.
         */
        const val CATEGORY_SYSTEM = "System"
        const val CATEGORY_MESH = "Mesh"
        const val CATEGORY_APP = "App"
        const val CATEGORY_BLE = "Ble"
        const val CATEGORY_CLOUD = "Cloud"

        /**
         * Paired outcome tags for a firmware download, one for success and one for failure.
         */
        const val FIRMWARE_DOWNLOAD_SUCCESS = "FIRMWARE_DOWNLOAD_SUCCESS"
        const val FIRMWARE_DOWNLOAD_FAIL = "FIRMWARE_DOWNLOAD_FAIL"

        /**
         * Three distinct firmware kind labels.
         */
        const val APPLE_FIRMWARE = "Apple_Firmware"
        const val GOOGLE_FIRMWARE = "Google_Firmware"
        const val MESH_FIRMWARE = "Mesh_Firmware"

        /**
         * Device capability tags in lowercase snake case, kept distinct from the capitalised
         * category labels.
         */
        const val TEMPRETURE_Device = "temperature_device"
        const val RGB_Device = "colour_device"
        /**
         * Package identifiers of other apps, which can be used to look up or launch those apps by
         * exact name.
         */
        const val ALEXA_PACKAGE_NAME = "com.amazon.dee.app"
        const val GOOGLE_ASSISTANT_PACKAGE_NAME = "com.google.android.apps.chromecast.app"
        const val SYLVANIA_WIFI_PACKAGE_NAME = "com.renbevia.smart.wifi"
        const val ALEXA_INFO_URL = "https://www.smartplusforum.community/t/controlling-your-sylvania-smart-bluetooth-product-with-amazon-alexa/111 "
        const val GOOGLE_ASSISTANT_INFO_URL = "https://www.smartplusforum.community/t/connecting-your-sylvania-smart-bluetooth-product-to-the-google-assistant/109"
        /**
         * Lowercase tags for choosing which assistant-related action to take.
         */
        const val ALEXA_HERE = "alexa_here"
        const val AMAZON_ALEXA = "amazon_alexa"
        const val GOOGLE_HERE = "google_here"
        const val GOOGLE_ENABLE = "google_enable"

        /**
         * Request code 200 for a gallery pick, distinct from the 1002, 1003 and 5001 to 5003 codes
         * in this file.
         */
        const val REQUEST_CODE_GALLERY = 200
        /**
         * Message type labels, each a capitalised word.
         */
        const val TYPE_INFO = "Info"
        const val TYPE_SUCCESS = "Success"
        const val TYPE_REQUEST = "Request"
        const val TYPE_COMMAND = "Command"
        const val KEY_LATEST_FIRMWARE_PATH = "KEY_LATEST_FIRMWARE_PATH"
        const val KEY_BULB_UNPROVISIONED = "BULB_UNPROVISIONED"

        /**
         * DOWNLOAD and ENABLE are string actions, while the three download states below are the
         * integers 1, 2 and 3. Zero matches none of them, so an unset integer reads as no known
         * state.
         */
        const val DOWNLOAD = "DOWNLOAD"
        const val ENABLE = "ENABLE"
        const val DOWNLOAD_IN_PROGRESS = 1
        const val DOWNLOAD_COMPLETED = 2
        const val DOWNLOAD_FAILED = 3

        /**
         * Plain message text rather than a lookup key.
         */
        const val UNKNWN_ERROR = "Unknown Error"

        /**
         * Intent action names are matched exactly, so the sender and the receiver must both use
         * this same constant.
         */
        const val DEVICE_DELETE_INTENT = "DeviceDelete"

        /**
         * ADD_ROOM is 1002 and ADD_ROOM_MOVE is 1003: one apart, and outside the 5001 to 5003
         * range.
         */
        const val OTHER_OPTION="OTHER_OPTION"
        const val ADD_ROOM_MOVE=1003
        const val ADD_ROOM=1002

        /**
         * The key's value is identical to its name.
         */
        const val KEY_ALLOW_TO_SHOW_NETWORK_CRASHED_DIALOG = "KEY_ALLOW_TO_SHOW_NETWORK_CRASHED_DIALOG"

        // Ask location permitions
        const val KEY_USER_REJECT_LOCATION_ACCESS_COUNT = "user_reject_location_access_count"

        // Broadcast action
        const val USER_UPDATE_INTENT = "UserUpdated"

    }
}
