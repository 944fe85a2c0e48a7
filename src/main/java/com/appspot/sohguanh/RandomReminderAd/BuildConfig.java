package com.appspot.sohguanh.RandomReminderAd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
