/*
 * Groups a list of putting summary rows under one measured date for display; both fields are plain
 * references, with no copying, ordering or checks applied.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

public class PuttingLibraryViewInfo implements Serializable{
	
	private static final long serialVersionUID = 1L;

	private Date mMeasuredAt;			// 計測日時
	private List<PuttingListItem> mPuttingList;	// パッティングのリスト

	public Date getMeasuredAt() {
		return mMeasuredAt;
	}
	public void setMeasuredAt(Date measuredAt) {
		this.mMeasuredAt = measuredAt;
	}
	
	public List<PuttingListItem> getPuttingList() {
		return mPuttingList;
	}
	public void setPuttingList(List<PuttingListItem> puttingList) {
		this.mPuttingList = puttingList;
	}
		
}
