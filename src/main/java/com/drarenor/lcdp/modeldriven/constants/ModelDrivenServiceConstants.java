/*
 * Holds the key for the current service name in request extras, the "self" data-permission value
 * and the field names for a service message record, namely its number and three language variants
 * of its content.
 */
package com.drarenor.lcdp.modeldriven.constants;

public class ModelDrivenServiceConstants {

    private ModelDrivenServiceConstants() {
        throw new IllegalStateException("Utility class");
    }

    public static final String EXTRA_CURRENT_SERVICE_NAME = "currentServiceName";

    public static final String MODEL_SERVICE_DATA_PERMISSION_SELF = "self";

    public static final String SERVICE_MESSAGE_KEY_NO = "message_no";
    public static final String SERVICE_MESSAGE_KEY_ENG = "en_message_content_name";
    public static final String SERVICE_MESSAGE_KEY_CHS = "chs_message_content_name";
    public static final String SERVICE_MESSAGE_KEY_CHT = "cht_message_content_name";

}
