package com.ai.bss.resource.spec.constant;

/**
 * Constants for product specs: characteristic catalog ids and the dictionary ids of reference data.
 */
public final class ResourceConsts {

    /** Catalog of a characteristic that is a command's input parameter. */
    public static final Long CATALOG_ID_COMMAND_INPUT_PARAM = 1L;

    /** Catalog of a characteristic that is an event's output parameter. */
    public static final Long CATALOG_ID_EVENT_OUTPUT_PARAM = 2L;

    /** Catalog of a characteristic that is a command's output (reply) parameter. */
    public static final Long CATALOG_ID_COMMAND_OUTPUT_PARAM = 3L;

    /** Dictionary (characteristic spec id) of units: value code to display name. */
    public static final Long CHARSPECID_FOR_UNIT = 1001L;

    /** Dictionary (characteristic spec id) of value types: value code to display name. */
    public static final Long CHARSPECID_FOR_VALUETYPE = 1002L;

    private ResourceConsts() {
    }
}
