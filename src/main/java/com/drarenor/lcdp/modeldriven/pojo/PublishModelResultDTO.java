/*
 * Collects publish statuses into success and failure lists and reports overall success when no
 * failure was recorded. It is Serializable, and the fixed serialVersionUID keeps serialized forms
 * compatible while the fields stay the same.
 */
package com.drarenor.lcdp.modeldriven.pojo;

import com.drarenor.lcdp.modeldriven.enums.PublishStatusEnum;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 发布模型结果DTO
 */
public class PublishModelResultDTO implements Serializable {
    private static final long serialVersionUID = 736257149110397609L;

    private List<PublishModelStatusDTO> successList;
    private List<PublishModelStatusDTO> failureList;

    /**
     * Both lists start empty so add and isSuccess work at once; an empty result therefore counts
     * as successful.
     */
    public PublishModelResultDTO() {
        this.successList = new ArrayList<>();
        this.failureList = new ArrayList<>();
    }

    /**
     * 判断结果是否发布成功
     * @return
     */
    public boolean isSuccess() {

        // Success depends only on the failure list; for example one success and one failure gives
        // false, and no entries at all gives true.
        boolean result = this.failureList.isEmpty();
        return result;
    }

    /**
     * 添加发布状态
     * @param publishModelStatus
     */
    public void add(PublishModelStatusDTO publishModelStatus) {

        // A null status object is ignored. A status that is neither SUCCESS nor FAILURE, including
        // a null status, goes into neither list and is dropped without notice.
        if (publishModelStatus != null) {
            if (publishModelStatus.getStatus() == PublishStatusEnum.SUCCESS) {

                this.successList.add(publishModelStatus);
            } else if (publishModelStatus.getStatus() == PublishStatusEnum.FAILURE) {
                this.failureList.add(publishModelStatus);
            }
        }
    }

    public List<PublishModelStatusDTO> getSuccessList() {
        return successList;
    }

    public void setSuccessList(List<PublishModelStatusDTO> successList) {
        this.successList = successList;
    }

    public List<PublishModelStatusDTO> getFailureList() {
        return failureList;
    }

    public void setFailureList(List<PublishModelStatusDTO> failureList) {
        this.failureList = failureList;
    }

    @Override
    public String toString() {
        return "PublishModelResultDTO{" +
                "successList=" + successList +
                ", failureList=" + failureList +
                '}';
    }
}
