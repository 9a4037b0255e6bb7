/*
 * Holds paging figures as five ints with plain accessors. None is derived from another here, so a
 * caller that changes totalcount or numberofpage must set totalpage and start itself to keep them
 * consistent.
 */
package com.beltevan.meipobang.entity;

public class PageInfo {
	
	private int start;							//开始条数
	
	private int totalcount;						//符合条件的总数量
	
	private int numberofpage;					//每条页面数量
	
	private int totalpage;						//符合条件的分页总数量
	
	private int page;							//当前页码

	public int getStart() {
		return start;
	}

	public void setStart(int start) {
		this.start = start;
	}

	public int getTotalcount() {
		return totalcount;
	}

	public void setTotalcount(int totalcount) {
		this.totalcount = totalcount;
	}

	public int getNumberofpage() {
		return numberofpage;
	}

	public void setNumberofpage(int numberofpage) {
		this.numberofpage = numberofpage;
	}

	public int getTotalpage() {
		return totalpage;
	}

	public void setTotalpage(int totalpage) {
		this.totalpage = totalpage;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

}
