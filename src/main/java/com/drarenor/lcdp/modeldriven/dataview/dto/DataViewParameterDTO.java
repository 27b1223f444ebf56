/*
 * Carries the parameters of one data view query: paging (page number, page size and a use_has_next
 * flag), sort and search conditions, the view description, an activity id, per-request condition
 * values, a type string and a list of data view strings. Every field is a plain property with no
 * validation or defaults, and the snake_case names are used as they stand by the accessors.
 * toString prints every field for logging.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

import java.util.List;
import java.util.Map;

public class DataViewParameterDTO {

    private Boolean use_has_next;

    private Integer page_size;

    private Integer page_no;

	/**
	 * Sort entries use the Secondly subtype, while search_info below holds plain QueryConditionDTO
	 * items.
	 */
	private List<DataViewInfoSecondlySortConditionDTO> sort_info;

    private List<QueryConditionDTO> search_info;

    private DataViewInfoParameterDTO view_info;

    private String activityId;

	/**
	 * Same shape that CustomizeVariableUtil.generateQueryFieldsByCustomVariables takes as its
	 * custom values, where only the first map is read.
	 */
	private List<Map<String, Object>> queryConditionValues;

	private String type;

	private List<String> dataViewList;

	public Boolean getUse_has_next() {
        return use_has_next;
    }

    public void setUse_has_next(Boolean use_has_next) {
        this.use_has_next = use_has_next;
    }

    public Integer getPage_size() {
        return page_size;
    }

    public void setPage_size(Integer page_size) {
        this.page_size = page_size;
    }

    public Integer getPage_no() {
        return page_no;
    }

    public void setPage_no(Integer page_no) {
        this.page_no = page_no;
    }

    public DataViewInfoParameterDTO getView_info() {
        return view_info;
    }

    public void setView_info(DataViewInfoParameterDTO view_info) {
        this.view_info = view_info;
    }

    public String getActivityId() {
        return activityId;
    }

    public void setActivityId(String activityId) {
        this.activityId = activityId;
    }

    public List<Map<String, Object>> getQueryConditionValues() {
        return queryConditionValues;
    }

    public void setQueryConditionValues(List<Map<String, Object>> queryConditionValues) {
        this.queryConditionValues = queryConditionValues;
    }

    public List<DataViewInfoSecondlySortConditionDTO> getSort_info() {
		return sort_info;
	}

	public void setSort_info(List<DataViewInfoSecondlySortConditionDTO> sort_info) {
		this.sort_info = sort_info;
	}

	public List<QueryConditionDTO> getSearch_info() {
		return search_info;
	}

	public void setSearch_info(List<QueryConditionDTO> search_info) {
		this.search_info = search_info;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public List<String> getDataViewList() {
		return dataViewList;
	}

	public void setDataViewList(List<String> dataViewList) {
		this.dataViewList = dataViewList;
	}

	@Override
	public String toString() {
		// Only activityId and type are wrapped in single quotes; lists print through their own
		// toString, and null fields print as null.
		return "DataViewParameterDTO{" +
				"use_has_next=" + use_has_next +
				", page_size=" + page_size +
				", page_no=" + page_no +
				", sort_info=" + sort_info +
				", search_info=" + search_info +
				", view_info=" + view_info +
				", activityId='" + activityId + '\'' +
				", queryConditionValues=" + queryConditionValues +
				", type='" + type + '\'' +
				", dataViewList=" + dataViewList +
				'}';
	}
}
