package com.google.googlex.pancetta.mobilehost.core.model;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Values for the Body Sensor Location Characteristic.
 */
@Retention(RetentionPolicy.SOURCE)
@SuppressWarnings("unused")
public @interface BleBodySensorLocation {}
