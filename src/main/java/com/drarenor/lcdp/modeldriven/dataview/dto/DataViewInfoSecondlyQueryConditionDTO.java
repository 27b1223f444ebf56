/*
 * Adds nothing to QueryConditionDTO; it only gives the parent's condition fields a separate type.
 */
package com.drarenor.lcdp.modeldriven.dataview.dto;

import com.drarenor.lcdp.modeldriven.pojo.QueryConditionDTO;

public class DataViewInfoSecondlyQueryConditionDTO  extends QueryConditionDTO {
}
