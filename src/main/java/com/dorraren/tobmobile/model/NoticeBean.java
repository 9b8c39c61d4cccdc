/*
 * Notice-list response. Each NoticeData is Serializable, so it can be passed in an Intent extra,
 * and every value, dates included, stays a string.
 */
package com.dorraren.tobmobile.model;

import java.io.Serializable;
import java.util.List;

/**
 * 通知公告列表
 */
public class NoticeBean {
	public List<NoticeData> data;

	public static class NoticeData implements Serializable {
		public String id;
		public String title;
		public String content;
		public String isPublish;
		public String createDateTime;
	}
}
