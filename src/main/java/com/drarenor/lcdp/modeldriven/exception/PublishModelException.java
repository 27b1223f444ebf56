/*
 * Checked exception for a failed model publish. It keeps the model code and name, the target
 * tenant, the draft and current schemas, and a short summary. The constructor builds both a
 * detailed message and the summary from the caller's message plus the cause's message. toString
 * prints the stored fields instead of that message.
 */
package com.drarenor.lcdp.modeldriven.exception;

import com.drarenor.lcdp.modeldriven.model.ModelSchemaDTO;

/**
 * 发布模型异常（不可恢复）。
 */
public class PublishModelException extends Exception {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 9133935440671227403L;

    /**
     * 模型代號。
     */
    private String code;

    /**
     * 模型名称。
     */
    private String codeName;

    /**
     * 目标租户ID。
     */
    private String targetTenantId;

    /**
     * 草稿结构。
     */
    private ModelSchemaDTO draftModelSchema;

    /**
     * 现行结构。
     */
    private ModelSchemaDTO publishedModelSchema;

    /**
     * 异常摘要
     */
    private String summary;

    /**
     * 异常构造。
     *
     * @param formId             表单ID。
     * @param formName           表单名称。
     * @param targetTenantId     目标租户ID。
     * @param draftFormSchema    草稿结构。
     * @param publishedFormSchema 现行结构。
     * @param message            异常讯息。
     * @param cause              根因。
     */
    public PublishModelException(String formId,
                                 String formName,
                                 String targetTenantId,
                                 ModelSchemaDTO draftFormSchema,
                                 ModelSchemaDTO publishedFormSchema,
                                 String message,
                                 Throwable cause) {
        // The cause must be non-null, because its message is read here and again for the summary.
        // Example: message "publish failed", cause message "timeout" and code "M01" give "[publish
        // failed] timeout -> code = M01, modelName = ...", with the schemas rendered by their own
        // toString.
        super(
                String.format(
                        "[%s] %s -> code = %s, modelName = %s, targetTenantId = %s, draftModelSchema = %s, publishedModelSchema = %s",
                        message,
                        cause.getMessage(),
                        formId,
                        formName,
                        targetTenantId,
                        draftFormSchema,
                        publishedFormSchema
                ),
                cause
        );
        this.code = formId;
        this.codeName = formName;
        this.targetTenantId = targetTenantId;
        this.draftModelSchema = draftFormSchema;
        this.publishedModelSchema = publishedFormSchema;
        // With the same example the summary is "publish failed, timeout"; a cause without a
        // message yields "publish failed, null".
        this.summary = String.format("%s, %s", message, cause.getMessage());
    }

    /**
     * Getter.
     *
     * @return 表单ID。
     */
    public String getCode() {
        return code;
    }

    /**
     * Getter.
     *
     * @return 表单名称。
     */
    public String getCodeName() {
        return codeName;
    }

    /**
     * Getter.
     *
     * @return 目标租户ID。
     */
    public String getTargetTenantId() {
        return targetTenantId;
    }

    /**
     * Getter.
     *
     * @return 草稿结构。
     */
    public ModelSchemaDTO getDraftModelSchema() {
        return draftModelSchema;
    }

    /**
     * Getter.
     *
     * @return 现行结构。
     */
    public ModelSchemaDTO getPublishedModelSchema() {
        return publishedModelSchema;
    }

    /**
     * Getter.
     *
     * @return 异常摘要。
     */
    public String getSummary() {
        return summary;
    }

    /**
     * Replaces Throwable's version, so neither the class name nor the detailed message is printed.
     * Fields appear in declaration order, and null fields print as null.
     */
    @Override
    public String toString() {
        return "PublishModelException{" +
                "code='" + code + '\'' +
                ", codeName='" + codeName + '\'' +
                ", targetTenantId='" + targetTenantId + '\'' +
                ", draftModelSchema=" + draftModelSchema +
                ", publishedModelSchema=" + publishedModelSchema +
                ", summary='" + summary + '\'' +
                '}';
    }
}
