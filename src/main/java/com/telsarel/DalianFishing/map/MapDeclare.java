/*
 * Serializable record of one map spot, all fields strings, passed as an Intent extra from the list
 * to the detail screen.
 */
package com.telsarel.DalianFishing.map;

import java.io.Serializable;

public class MapDeclare implements Serializable {

	private static final long serialVersionUID = 1L;
	
	public String id;
	public String type;
	public String mtype;
	public String name;
	public String tel;
	public String lat;
	public String lng;
	public String remark;
	public String cr_by;
	public String cr_date;

	public MapDeclare(){
		// Every instance gets type "mob_map"; MapActivity sets neither type nor mtype.
		type="mob_map";
	}

	
}
