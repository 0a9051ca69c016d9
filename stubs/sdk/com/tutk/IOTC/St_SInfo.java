package com.tutk.IOTC;

/**
 * Stand-in for the TUTK P2P SDK's St_SInfo (session information filled by IOTC_Session_Check).
 * Mode: 0 P2P, 1 relay, 2 LAN.
 */
public class St_SInfo {

    public byte Mode;
}
