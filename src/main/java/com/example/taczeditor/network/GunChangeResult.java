/*
 * Outcome of a change to one gun: failure keeps the error and zeroes every stat, while success
 * carries old and new damage and RPM with a null error.
 */
package com.example.taczeditor.network;

public record GunChangeResult(
    String gunId,
    boolean success,
    String errorMessage,
    float oldDamage,
    float newDamage,
    int oldRpm,
    int newRpm
) {
    public static GunChangeResult failure(String gunId, String error) {
        return new GunChangeResult(gunId, false, error, 0, 0, 0, 0);
    }

    public static GunChangeResult success(String gunId, float oldDamage, float newDamage, int oldRpm, int newRpm) {
        return new GunChangeResult(gunId, true, null, oldDamage, newDamage, oldRpm, newRpm);
    }
}
