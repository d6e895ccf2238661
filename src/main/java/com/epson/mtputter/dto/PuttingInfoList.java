/*
 * Wraps one server response of putting records under the JSON keys total and items; the total is
 * stored as received and is not derived from the size of the items list.
 */
package com.epson.mtputter.dto;

import java.io.Serializable;
import java.util.List;

import net.arnx.jsonic.JSONHint;

public class PuttingInfoList implements Serializable {

	private static final long serialVersionUID = 1L;

	private int mTotal;
	private List<PuttingInfo> mItems;
	
	
	
	@JSONHint(name = "total")
	public int getTotal() {
		return mTotal;
	}
	@JSONHint(name = "total")
	public void setTotal(int total) {
		this.mTotal = total;
	}
	@JSONHint(name = "items")
	public List<PuttingInfo> getItems() {
		return mItems;
	}
	@JSONHint(name = "items")
	public void setItems(List<PuttingInfo> items) {
		this.mItems = items;
	}
	
}
