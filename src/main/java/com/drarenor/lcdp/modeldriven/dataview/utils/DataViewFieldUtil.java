package com.drarenor.lcdp.modeldriven.dataview.utils;

import com.drarenor.lcdp.modeldriven.dataview.dto.DataViewInfoOrderConditionDTO;
import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

import org.apache.commons.lang3.StringUtils;

public class DataViewFieldUtil {
	
	private DataViewFieldUtil() {
		throw new IllegalStateException("Utility class");
	}

	/**
	 * Get order condition actual field name
	 *
	 * @param orderInfo the order condition contain field path info
	 * @return order condition actual field name
	 */
	public static String getOrderField(DataViewInfoOrderConditionDTO orderInfo) {
		final String sortType = orderInfo.getSortType();
		final String orderField;
		if (StringUtils.equals(sortType, "OPERATE")) {
			orderField = orderInfo.getSortExpression();
		} else {
			orderField = StringUtils.isNotEmpty(orderInfo.getTable_path())
					? orderInfo.getTable_path() + "." + orderInfo.getSchema() : orderInfo.getSchema();
		}

		return orderField;
	}

	/**
	 * Get search condition actual field name
	 *
	 * @param searchInfo   the search condition contain field path info
	 * @return search condition actual field name
	 */
	public static String getQueryField(QueryConditionDTO searchInfo) {
		final String searchField;
		if (StringUtils.equals(searchInfo.getSearchType(), "OPERATE")) {
			searchField = searchInfo.getSearchExpression();
		} else {
			searchField = StringUtils.isNotEmpty(searchInfo.getSearch_table_path())
					? searchInfo.getSearch_table_path() + "." + searchInfo.getSearch_field()
					: searchInfo.getSearch_field();
		}

		return searchField;
	}
}
