/*
 * Product-detail response. Both the wrapper and its data are Serializable, so either can go into
 * an Intent. Every value, including the validity times validStime and validEtime, stays an
 * unparsed string.
 */
package com.dorraren.tobmobile.model;

import java.io.Serializable;

/**
 * 商品详情
 */
public class ProductViewBean implements Serializable {
	public ProductViewData data;

	public static class ProductViewData implements Serializable {
		public String productId;
		public String productName;
		public String price;
		public String priceOld;
		public String numberSold;
		public String image;
		public String validStime;
		public String validEtime;
		public String ruleWarn;
		public String sellerServe;
		public String productDesc;
	}
}
