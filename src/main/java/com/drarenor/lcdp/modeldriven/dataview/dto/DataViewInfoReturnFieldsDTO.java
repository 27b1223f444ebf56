/*
 * Holds one table's slice of a data view's returned columns: the table name, its returned fields,
 * associated join fields, join entries and query conditions. It has only plain getters and setters
 * with no checks or defaults, so every list stays null until it is set.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

import java.util.List;

public class DataViewInfoReturnFieldsDTO {

	private String table;
	
	private List<DataViewInfoReturnFieldDTO> fields;

	private List<DataViewInfoTableJoinAssociatedField> associatedFields;

	/**
	 * Typed with the same element type as fields, not as this class, so each join entry is
	 * described like a returned field.
	 */
	private List<DataViewInfoReturnFieldDTO> join;

	private List<QueryConditionDTO> condition;

	public String getTable() {
		return table;
	}

	public void setTable(String table) {
		this.table = table;
	}

	public List<DataViewInfoReturnFieldDTO> getFields() {
		return fields;
	}

	public void setFields(List<DataViewInfoReturnFieldDTO> fields) {
		this.fields = fields;
	}

	public List<DataViewInfoTableJoinAssociatedField> getAssociatedFields() {
		return associatedFields;
	}

	public void setAssociatedFields(List<DataViewInfoTableJoinAssociatedField> associatedFields) {
		this.associatedFields = associatedFields;
	}

	public List<DataViewInfoReturnFieldDTO> getJoin() {
		return join;
	}

	public void setJoin(List<DataViewInfoReturnFieldDTO> join) {
		this.join = join;
	}

	public List<QueryConditionDTO> getCondition() {
		return condition;
	}

	public void setCondition(List<QueryConditionDTO> condition) {
		this.condition = condition;
	}
}
