/*
 * Base for report checks that run once on a DTO and keep a pass flag, which starts true, plus
 * failure messages. Subclasses set both in process, which the one-argument constructor calls
 * immediately.
 */
package com.drarenor.lcdp.modeldriven.report.check;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractReportCheck {
    boolean checkStatus = true;
    List<String> messages = new ArrayList<>();

    protected AbstractReportCheck(){}

    protected AbstractReportCheck(Object dto) {
        this.process(dto);
    }

    public boolean getStatus(){
        return checkStatus;
    }

    public List<String> getMessages() {
        return messages;
    }

    public abstract void process(Object dto);
}
