/*
 * Keys for the floating layouts that FloatLayoutManager keeps in its registry.
 */
package com.zalnodex.uniplugin.floatlayout;

public enum FloatLayoutEnum {
    CALL
    ;

}
