/*
 * Plain holder for one menu's ACE settings: a catalog id, several statistics ids for page views
 * and clicks, and an empty-text resource id. ConfigManager fills one per menu code from its
 * properties and uses an empty string for any absent key, so instances built there return empty
 * strings rather than null.
 */
package com.orange.myorange.util;

public class AceConfig {

	private String catalogId;

	private String statisticsViewPageId;
	private String statisticsInterViewPageId;
	private String statisticsLeafViewPageId;
	private String statisticsButtonClicId;
	private String statisticsBannerClicId;
	private String statisticsExternalLaunchClicId;

	/**
	 * Held as a string name, not a numeric resource id; turning it into a resource is up to the
	 * caller.
	 */
	private String emptyTextResId;

	public String getCatalogId() {
		return catalogId;
	}

	public void setCatalogId(String catalogId) {
		this.catalogId = catalogId;
	}

	public String getStatisticsViewPageId() {
		return statisticsViewPageId;
	}

	public void setStatisticsViewPageId(String statisticsViewPageId) {
		this.statisticsViewPageId = statisticsViewPageId;
	}

	public String getStatisticsInterViewPageId() {
		return statisticsInterViewPageId;
	}

	public void setStatisticsInterViewPageId(String statisticsInterViewPageId) {
		this.statisticsInterViewPageId = statisticsInterViewPageId;
	}

	public String getStatisticsLeafViewPageId() {
		return statisticsLeafViewPageId;
	}

	public void setStatisticsLeafViewPageId(String statisticsLeafViewPageId) {
		this.statisticsLeafViewPageId = statisticsLeafViewPageId;
	}

	public String getStatisticsButtonClicId() {
		return statisticsButtonClicId;
	}

	/**
	 * The parameter name differs from the field, but the value is stored in
	 * statisticsButtonClicId.
	 */
	public void setStatisticsButtonClicId(String statisticsUserClicId) {
		this.statisticsButtonClicId = statisticsUserClicId;
	}

	public String getStatisticsExternalLaunchClicId() {
		return statisticsExternalLaunchClicId;
	}

	public void setStatisticsExternalLaunchClicId(
			String statisticsExternalLaunchClicId) {
		this.statisticsExternalLaunchClicId = statisticsExternalLaunchClicId;
	}

	public String getStatisticsBannerClicId() {
		return this.statisticsBannerClicId;
	}

	/**
	 * Likewise stores into statisticsBannerClicId, whatever the parameter is called.
	 */
	public void setStatisticsBannerClicId(String statisticsPageClicId) {
		this.statisticsBannerClicId = statisticsPageClicId;
	}

	public String getEmptyTextResId() {
		return emptyTextResId;
	}

	public void setEmptyTextResId(String emptyTextResId) {
		this.emptyTextResId = emptyTextResId;
	}
}
