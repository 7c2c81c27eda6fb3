/*
 * Stand-in for Crashlytics (com.crashlytics.android), the crash-reporting service's kit, which no
 * registry serves: the kit MainApplication hands to the Fabric stand-in. It reports nowhere.
 */
package com.crashlytics.android

class Crashlytics
