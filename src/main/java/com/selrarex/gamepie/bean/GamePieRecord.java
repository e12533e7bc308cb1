/*
 * One play record, holding start time, coordinates and package name, which can be turned into a
 * sync message.
 */
package com.selrarex.gamepie.bean;

import com.selrarex.gamepie.Protocol;

public class GamePieRecord {
	public int id;
	public double longitude;
	public double latitude;
	public long starttime;
	public String packagename;
	
	
	/**
	 * Copies every field except id into the message, and starttime becomes the message time.
	 */
	public Protocol.SyncRequest.Record toRecord(){
		return Protocol.SyncRequest.Record.newBuilder().setLatitude(latitude).setLongitude(longitude).setTime(starttime).setPkgName(packagename).
				build();
	}
}
