/*
 * Holder for merchant details: a wrapper with one data object of public String fields. Only the
 * inner class is Serializable, so only it can be put whole into an Intent extra or a Bundle.
 */
package com.dorraren.tobmobile.model;

import java.io.Serializable;

/**
 * 商家详情
 */
public class BusinessInfoDetailBean {
	public BusinessInfoData data;

	public static class BusinessInfoData implements Serializable {
		public String name;
		public String loginName;
		public String province;
		public String city;
		public String area;
		public String areaName;
		public String areaName1;
		public String areaName2;
		public String officeAddr;
		public String img;
		public String img2;
		public String phone;
		public String tel;
		public String category;
		public String sellersign;
		public String charterCode;
		public String orgCode;
		public String remark;
	}
}
