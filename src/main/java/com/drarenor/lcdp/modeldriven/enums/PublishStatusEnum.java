package com.drarenor.lcdp.modeldriven.enums;

public enum PublishStatusEnum {
    SUCCESS, // 发布成功
    FAILURE, // 发布失败
    UNCHANGED, // 模型未变更，不进行发布
    CHANGED, // 模型有变更，需要发布
}
