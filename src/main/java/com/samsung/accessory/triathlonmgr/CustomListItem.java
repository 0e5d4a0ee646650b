/*
 * Data record for one list entry: type, name and summary are fixed at construction, while the
 * checked flag can be changed later through setChecked.
 */
package com.samsung.accessory.triathlonmgr;

public class CustomListItem	{
    
	/**
	 * Boxed Boolean, so null is accepted by the constructor and setter and returned as is.
	 */
	private Boolean checked;
	private int type;
	private String name;
	private String summary;
    
	public CustomListItem(Boolean checked_, int type_, String name_, String summary_) {
		this.checked = checked_;
		this.type = type_;
		this.name = name_;
		this.summary = summary_;
	}
	
	public void setChecked(Boolean checked_) {
		this.checked = checked_;
	}
	public Boolean getChecked() {
		return checked;
	}
	
	public int getType()	{
		return this.type;
	}
	
	public String getName()	{
		return this.name;
	}
	
	public String getSummary()	{
		return this.summary;
	}
}
