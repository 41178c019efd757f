/*
 * Holds what the device keeps about one ad: its id, how many times it has been shown, a last-time
 * value and an optional package name. Plain getters and setters expose each field, and toString
 * prints all four.
 */
package com.jalladex.adwall;

public class AdLocalInfo{
	int adId;
	int showCount;
	long   lastTime;
	String packName; // maybe null
	
	/**
	 * Leaves every field at its default (0, 0, 0 and null) until the setters fill them.
	 */
	public AdLocalInfo(){
	}
	
	public AdLocalInfo(int adId,int showCount,long lastTime,String packName){
		this.adId = adId;
		this.showCount = showCount;
		this.lastTime  = lastTime;
		this.packName  = packName;
	}
	
	public int getAdId() {
		return adId;
	}
	public void setAdId(int adId) {
		this.adId = adId;
	}
	public int getShowCount() {
		return showCount;
	}
	public void setShowCount(int showCount) {
		this.showCount = showCount;
	}
	public long getLastTime() {
		return lastTime;
	}
	public void setLastTime(long lastTime) {
		this.lastTime = lastTime;
	}
	public String getPackName() {
		return packName;
	}
	public void setPackName(String packName) {
		this.packName = packName;
	}

	@Override
	public String toString() {
		return "AdLocalInfo [adId=" + adId + ", showCount=" + showCount
				+ ", lastTime=" + lastTime + ", packName=" + packName + "]";
	}
}
