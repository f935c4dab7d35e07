/*
 * Counts are keyed by outcome and network name joined, e.g. add(false, "2g") increments "false2g",
 * which get(false, "2g") reads back; the map methods are synchronized since add runs on the HTTP
 * worker thread.
 */
package com.qq.wx.img.imgsearcher;

import java.util.HashMap;

//统计：各网络类型下请求成功、失败的次数，服务器要求时（cr）随请求上报
final class NetStatistics {
	private final HashMap<String, Integer> counts = new HashMap<String, Integer>();
	private boolean report = false;

	synchronized void add(boolean success, String netType) {
		counts.merge(success + netType, 1, Integer::sum);
	}

	synchronized int get(boolean success, String netType) {
		return counts.getOrDefault(success + netType, 0);
	}

	synchronized boolean hasCounts() {
		return !counts.isEmpty();
	}

	synchronized void clear() {
		counts.clear();
	}

	void setReport(boolean report) {
		this.report = report;
	}

	boolean isReport() {
		return report;
	}
}
