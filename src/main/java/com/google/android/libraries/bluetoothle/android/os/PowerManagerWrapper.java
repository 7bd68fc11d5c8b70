package com.google.android.libraries.bluetoothle.android.os;

import android.content.Context;

import com.google.android.libraries.bluetoothle.annotations.ApplicationContext;

import javax.inject.Inject;

/**
 * Inject wrapper around the Android OS PowerManager class.
 */
public class PowerManagerWrapper {

    /*
     * TODO: implement the class.
     */
    private final Context applicationContext;

    /**
     * The context is bound with the ApplicationContext qualifier, so Dagger supplies the
     * application-wide context and not an Activity.
     */
    @Inject
    public PowerManagerWrapper(@ApplicationContext Context applicationContext) {
        this.applicationContext = applicationContext;
    }

}
