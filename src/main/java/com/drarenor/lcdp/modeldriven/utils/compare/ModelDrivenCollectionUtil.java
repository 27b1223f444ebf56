/*
 * Reports whether two table indexes match, returning true only when actualPk.equals(expectPk); a
 * null actualPk throws NullPointerException.
 */
package com.drarenor.lcdp.modeldriven.utils.compare;

import com.drarenor.lcdp.modeldriven.model.TableIndex;

public class ModelDrivenCollectionUtil {

    /**
     * 比對兩個索引是否相等
     */
    public static boolean isEqualWithConditionOrder(TableIndex actualPk, TableIndex expectPk, boolean compareOrder) {
        boolean isEqual = false;
        if(actualPk.equals(expectPk))
            isEqual = true;

        return isEqual;
    }
}
