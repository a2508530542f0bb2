// Stand-in for the P2P camera SDK's LAN search result (com.tutk.IOTC).
package com.tutk.IOTC;

/**
 * One camera found on the LAN. UID and IP are zero-padded ASCII.
 */
public class st_LanSearchInfo {

	public byte[] UID = new byte[21];
	public byte[] IP = new byte[16];
	public int port;
}
