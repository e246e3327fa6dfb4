/*
 * Public-field product record with no behavior. It is Serializable, so it can be stored in an
 * Intent or Bundle.
 */
package com.torvitor.gardaza.component.device.business;

import java.io.Serializable;
import java.util.Date;

public class ProductBean implements Serializable {
	public int id;
	public int type;
	public String model;
	public String name;
	public String icon_url;
	public String manual_images;
	public int rank;
	public int invalid;
	public Date updatedate;
	public String updateuserid;
	public Date createdate;
	public String createuserid;
}
