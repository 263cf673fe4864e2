package com.belrebex.framework.fragments;

/**
 * Marker type held by the calibration fragment's listener field.
 */
public interface NotchCalibrationListener {
}
