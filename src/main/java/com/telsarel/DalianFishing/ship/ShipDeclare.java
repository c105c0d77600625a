/*
 * Serializable record passed as the "ShipDeclare" intent extra from the list to the detail screen.
 * Its constructor presets type to "mob_ship".
 */
package com.telsarel.DalianFishing.ship;

import java.io.Serializable;

public class ShipDeclare implements Serializable {

	private static final long serialVersionUID = 1L;
	public String type;
	public String id;
	public String cname;// 姓名
	public String tel;// 电话
	public String comment;// 条数
	public String cr_by;// 提供人
	public String cr_date;// 时间
	public String remark;//备注

	public ShipDeclare() {
		this.type = "mob_ship";
	}

}
