/*
 * Holds a list of BMTargetProdProperties; targets stays null until setTargets assigns one.
 */
package com.drarenor.lcdp.modeldriven.customize.pojo;

import java.util.List;

public class BMTargetProdsProperties {

    List<BMTargetProdProperties> targets;

    public List<BMTargetProdProperties> getTargets() {
        return targets;
    }

    public void setTargets(List<BMTargetProdProperties> targets) {
        this.targets = targets;
    }
}
