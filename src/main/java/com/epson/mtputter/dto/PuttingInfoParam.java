/*
 * Holds the request parameters for fetching putting records: which elements to include, a date
 * range, and paging by limit and offset.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.Date;

public class PuttingInfoParam implements Serializable {
	
	private static final long serialVersionUID = 1L;

	// 取得データ要素のフィルタ
	private PuttingInfoParamFilter mFilter;
	
	// 日時の範囲
	private Date mFromDate;
	private Date mToDate;
	
	// 最大取得件数
	private int mLimit;
	
	// 取得するレコードのオフセット
	private int mOffset;
	
	public PuttingInfoParamFilter getFilter() {
		return mFilter;
	}

	public void setFilter(PuttingInfoParamFilter filter) {
		this.mFilter = filter;
	}
	
	public Date getFromDate() {
		return mFromDate;
	}
	public void setFromDate(Date fromDate) {
		this.mFromDate = fromDate;
	}
	
	public Date getToDate() {
		return mToDate;
	}
	public void setToDate(Date toDate) {
		this.mToDate = toDate;
	}
	
	public int getLimit() {
		return mLimit;
	}
	public void setLimit(int limit) {
		this.mLimit = limit;
	}
	
	public int getOffset() {
		return mOffset;
	}
	public void setOffset(int offset) {
		this.mOffset = offset;
	}
	
}
