/*
 * Central store of constants for the remote programming component: tcp broker endpoints and topic
 * prefixes, login-source and model identifiers, permission and app keys, storage keys, guidance
 * video and protocol links, and numeric codes. Most members are compile-time constants. The
 * members declared var can be reassigned at runtime by any caller, so their value depends on what
 * ran before. Nested objects group service source and service type codes.
 */
package com.torvitor.pinscomponentremoteprogram.pinsModuleContext

class RemoteConfig {
    companion object {
        /**
         * Broker on a local-network address; the constant below differs from it in host and port,
         * both using the tcp scheme.
         */
        const val brokerUrlTest = "tcp://192.168.5.52:1883"
        const val brokerUrl = "tcp://service-mqtt.vendor-dev.example:18443"
        /**
         * Topic prefixes end in a slash, so appending an identifier yields a topic path without
         * adding a separator.
         */
        const val joinpins_eeg_collect_requst = "/pins/wave-control/req/"
        const val joinpins_eeg_collect_response = "/pins/wave-control/resp/"
        const val joinpins_eeg_data = "/pins/wave-data/"
        /**
         * Login source codes are var, so readers see whatever value was last assigned, not
         * necessarily these initial ones.
         */
        var login_source_remoteProgram = 5
        var login_source_joinPins = 3
        /**
         * Model and specification start equal but are separate vars, so changing one leaves the
         * other unchanged.
         */
        var android_remote_model = "S503-04-01"
        var android_remote_specification = "S503-04-01"
        /**
         * Kept as a String, so any text comparison orders "4" after "31".
         */
        var s503_publish_version = "31"
        var remoteProgram = "S503_04"
        const val CODE_YES = 1
        const val CODE_NO = 0
        /**
         * Permission names are plain lowercase strings, not Android manifest permission names such
         * as android.permission.CAMERA.
         */
        const val phone = "phone"
        const val camera = "camera"
        const val microphone = "microphone"
        const val record_audio = "record_audio"
        const val write_storage = "write_storage"
        const val read_storage = "read_storage"
        const val coarse_location = "coarse_location"
        const val fine_location = "fine_location"
        const val bluetooth_scan = "bluetooth_scan"
        const val bluetooth_connect = "bluetooth_connect"
        const val app_remote_program = "app_remote_program"
        const val app_joinpins_patient = "app_joinpins_patient"
        const val joinpins_patient = "joinpins_patient"


        /**
         * Event names are matched as exact strings, so any listener must use this spelling
         * unchanged.
         */
        const val EVENT_COMMAND_EXEC_FAILD = "CommandExecFaild"
        /**
         * Each key's value equals its name, so it reads the same wherever it is stored.
         */
        const val KEY_LOGIN_NAME = "KEY_LOGIN_NAME"
        const val KEY_USER_ID = "KEY_USER_ID"
        const val KEY_PROGRAMER_NAME = "KEY_PROGRAMER_NAME"
        const val KEY_AUTHORIZATION = "KEY_AUTHORIZATION"

        const val KEY_OSS_TOKEN = "KEY_OSS_TOKEN"
        const val KEY_APPOINTMENT_GUIDE_READ = "KEY_APPOINTMENT_GUIDE_READ"

        const val WEIXIN_APP_ID = "YOUR_WEIXIN_APP_ID"
        const val INQUIRY_PRICE = "INQUIRY_PRICE"
        /**
         * The _CHECK variants point at a separate check-page clip for the same setting.
         */
        const val BLUETOOTH_PERMISSION_ANDROID =
            "https://res.vendor-dev.example/html/description/controller_binding/bluetooth_permissions_android.mp4"
        const val BLUETOOTH_SWITCH_ANDROID =
            "https://res.vendor-dev.example/html/description/controller_binding/bluetooth_switch_android.mp4"
        const val BLUETOOTH_SWITCH_ANDROID_CHECK =
            "https://res.vendor-dev.example/html/description/controller_binding/bluetooth_switch_check_page_android.mp4"
        const val LOCATION_PERMISSION_ANDROID =
            "https://res.vendor-dev.example/html/description/controller_binding/location_permissions_android.mp4"
        const val LOCATION_PERMISSION_ANDROID_CHECK =
            "https://res.vendor-dev.example/html/description/controller_binding/location_permissions_check_page_android.mp4"
        const val LOCATION_SWITCH_ANDROID =
            "https://res.vendor-dev.example/html/description/controller_binding/location_switch_android.mp4"
        const val LOCATION_SWITCH_ANDROID_CHECk =
            "https://res.vendor-dev.example/html/description/controller_binding/location_switch_check_page_android.mp4"

        /**
         * A key name; the Int constants below are separate numeric codes in the 7xx and 8xx
         * ranges.
         */
        const val CONTROLLER_TYPE = "controller_type"
        const val CONTROLLER_701 = 701
        const val CONTROLLER_702 = 702
        const val CONTROLLER_703 = 703
        const val CONTROLLER_802 = 802
        const val CONTROLLER_803 = 803

        /**
         * "remote" is 103 here and 503 in ServerVideoType, so values from the two objects must not
         * be mixed.
         */
        object ServerSource {
            const val inquiry = 101//图文问诊
            const val video = 102//视频问诊
            const val remote = 103//远程程控（预约时的来源）
            const val directionRemote = 104//远程程控定向推荐的来源
            const val returnVisit = 105//远程程控回访来源
            const val assistantVideo = 106//辅助视频
        }
        object ServerVideoType {
            const val inquiry = 501//图文
            const val video = 502//视频
            const val remote = 503//远程程控（预约时的类型）
        }
        //隐私政策
        const val PRIVACY_PROTOCOL =
            "https://res.vendor.example/html/protocol/protocol_privacy_policy_3.3.1.html"
        //隐私政策
        var REMOTE_PRIVACY_PROTOCOL =
            "https://res.vendor-dev.example/html/protocol/protocol_privacy_policy_1.2.1.html"

        var REMOTE_PRIVACY_PROTOCOL_EN =
            "https://res.vendor-dev.example/html/protocol/protocol_privacy_policy_1.2.1_en.html"
        var REMOTE_PRIVACY_PROTOCOL_RU =
            "https://res.vendor-dev.example/html/protocol/protocol_privacy_policy_1.2.1_ru.html"

        const val URL_PROTOCOL_HOSPITAL =
            "https://res.vendor-dev.example/html/protocol/protocol_app_remotectrl_notice.html"
        const val EXTRA_DOCTOR_ID = "EXTRA_DOCTOR_ID"
        const val KEY_DOCTOR_REAL_ID = "KEY_DOCTOR_REAL_ID"
        const val QUESTION_TO_ASK = "question_to_ask"
        const val FRONREMOTENOTE = "FRONREMOTENOTE"
        const val KEY_PRODUCT_SETTING = "KEY_PRODUCT_SETTING"
        const val KEY_HOSPITAL_PROTOCOL_READ = "KEY_HOSPITAL_PROTOCOL_READ"
        /**
         * DATA_HOME + "startEndTime/main.db" equals DB_PATH; both start with "/", so they are
         * absolute paths.
         */
        const val DB_PATH = "/PINS/GardaZa/startEndTime/main.db"
        const val DATA_HOME = "/PINS/GardaZa/"
        const val REMOTESIGNIN = "REMOTESIGNIN"
        const val DIRECTREMOTEBEAN = "DirectRemoteBean"
        const val ISFRONREMOTE = "ISFRONREMOTE";

        /**
         * Declared val rather than const, and it holds the same link as BLUETOOTH_SWITCH_ANDROID.
         */
        val BINDING_MODE_VIDEO_INFO =
            "https://res.vendor-dev.example/html/description/controller_binding/bluetooth_switch_android.mp4"
        /**
         * Each controller model has a pair of links: a binding clip and a remote control clip.
         */
        const val C701_BIND_VIDEO =
            "https://res.vendor-dev.example/html/description/controller_binding/C701_binding.mp4"
        const val C701_REMOTE_CONTROL =
            "https://res.vendor-dev.example/html/description/controller_binding/C701_remotet_control.mp4"
        const val C721_BIND_VIDEO =
            "https://res.vendor-dev.example/html/description/controller_binding/C721_binding.mp4"
        const val C721_REMOTE_CONTROL =
            "https://res.vendor-dev.example/html/description/controller_binding/C721_remotet_control.mp4"
        const val R802_BIND_VIDEO =
            "https://res.vendor-dev.example/html/description/controller_binding/R802_binding.mp4"
        const val R802_REMOTE_CONTROL =
            "https://res.vendor-dev.example/html/description/controller_binding/R802_remotet_control.mp4"
        const val R811_BIND_VIDEO =
            "https://res.vendor-dev.example/html/description/controller_binding/R811_binding.mp4"
        const val R811_REMOTE_CONTROL =
            "https://res.vendor-dev.example/html/description/controller_binding/R811_remotet_control.mp4"

        /**
         * Unlike the other keys this is var; reassigning it changes the key itself, so values
         * stored under the old key are no longer found through it.
         */
        var KEY_USER_COUNT = "KEY_USER_COUNT"
        /**
         * A user-facing message held as a plain string rather than a resource, so it is not looked
         * up per locale.
         */
        val submit_appointment_error = "您已经成功预约远程程控，请重新点击远程程控或在订单中进行查看。"
        /**
         * Setup check codes run from 1 to 4.
         */
        var bluetooth_enable = 1
        var bluetooth_permission = 2
        var location_enable = 3
        var location_permission = 4
        /**
         * These reuse 1 and 2, the same values as bluetooth_enable and bluetooth_permission, so
         * the two groups cannot be told apart by value alone.
         */
        var is_controller_connect = 1
        var is_plus_connect = 2

    }
}
