package com.example.ipmgroup_mobile_apps

/** The method names of the Dart side's cxsense channel. */
enum class FlutterEvents(val value: String) {
    SEND_URL("sendUrl"),
    SEND_CONTENT_ID("sendContentId"),
    GET_SEGMENTS("getSegments"),
    GET_RECOMMENDATIONS("getRecommendations"),
    TRACK_CLICK("trackClick"),
    ADD_EXTERNAL_USERS("addExternalUsers")
}
