package com.obvifen.commonsdk.msa;

/**
 * Holds the OAID that the app's OAID callback stores; QdDeviceInfo reads it as the "oaid" entry.
 */
public class MiitHelper {
    public static String oaid;
}
