/*
 * Mutable holder for two separate lists of EAI headers, one for bm and one for bmd. The getters
 * return the stored lists themselves, and the setters replace the reference.
 */
package com.drarenor.lcdp.modeldriven.customize.eai;

import com.drarenor.app.service.eai.DWEAIHeader;

import java.util.ArrayList;
import java.util.List;

public class BMEaiHeaderProvider {

    /**
     * Starts as an empty list, so the getter never returns null unless a setter passes null.
     */
    private List<DWEAIHeader> bmEaiHeaderRepository = new ArrayList<>();

    private List<DWEAIHeader> bmdEaiHeaderRepository = new ArrayList<>();

    public List<DWEAIHeader> getBmEaiHeaderRepository() { return bmEaiHeaderRepository; }

    public void setBmEaiHeaderRepository(List<DWEAIHeader> bmEaiHeaderRepository) { this.bmEaiHeaderRepository = bmEaiHeaderRepository; }

    public List<DWEAIHeader> getBmdEaiHeaderRepository() { return bmdEaiHeaderRepository; }

    public void setBmdEaiHeaderRepository(List<DWEAIHeader> bmdEaiHeaderRepository) { this.bmdEaiHeaderRepository = bmdEaiHeaderRepository; }

}
