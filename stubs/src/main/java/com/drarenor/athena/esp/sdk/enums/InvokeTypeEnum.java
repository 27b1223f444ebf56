// Stand-in for the ESP SDK's invoke type (only synchronous calls are used).
package com.drarenor.athena.esp.sdk.enums;

public enum InvokeTypeEnum {
    SYNC
}
