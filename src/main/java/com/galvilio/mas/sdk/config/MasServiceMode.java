package com.galvilio.mas.sdk.config;

/**
 * How app traffic reaches the MAS tunnel: Virtual through MAS sockets (the vtun socket), Vpn
 * through a VpnService tun device.
 */
public enum MasServiceMode {
    Virtual,
    Vpn
}
