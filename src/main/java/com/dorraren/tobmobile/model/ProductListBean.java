/*
 * Product-list response. Prices and counts are kept as strings, and ProductData is not
 * Serializable.
 */
package com.dorraren.tobmobile.model;

import java.util.List;

/**
 * 商品列表
 */
public class ProductListBean {
	public List<ProductData> data;

	public static class ProductData {
		public String productId;
		public String productName;
		public String price;
		public String priceOld;
		public String isDeleteFlag;
		public String total;
	}
}
