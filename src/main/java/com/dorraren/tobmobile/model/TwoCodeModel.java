/*
 * QR-code response. getData returns the card code and the twocodeurl link, or null if the response
 * has no data key.
 */
package com.dorraren.tobmobile.model;

/**
 * 二维码返回
 */
public class TwoCodeModel {
	private TwoCodeData data;

	public TwoCodeData getData() {
		return data;
	}

	public static class TwoCodeData {
		private String cardCode;
		private String twocodeurl;

		public String getCardCode() {
			return cardCode;
		}

		public String getTwocodeurl() {
			return twocodeurl;
		}
	}
}
