/*
 * Keeps the page totals in public fields; the packet list starts empty, and setRedPacketList
 * replaces that instance rather than copying into it.
 */
package com.valvadex.wedoli.object;

import java.util.ArrayList;

/**
 * The red packet page: total amount and number of packets, and the listed packets.
 */
public class ObjRedPacketDetail {
	public double totalprice;
	public String totalnum;
	private ArrayList<ObjRedPacket> redPacketList = new ArrayList<ObjRedPacket>();

	public void setRedPacketList(ArrayList<ObjRedPacket> redPacketList) {
		this.redPacketList = redPacketList;
	}
}
