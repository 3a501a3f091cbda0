package com.galsaza.model;

/**
 * A network that the speaker found in its Wi-Fi scan.
 */
public class ApScanItem {

    /**
     * The SSID's bytes in hex, as the speaker reports them.
     */
    public String ssid;
}
