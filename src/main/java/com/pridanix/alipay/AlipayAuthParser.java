package com.pridanix.alipay;

import java.util.Map;

/**
 * The same parse of a PayTask answer as AlipayResult, under the name the auth flow uses.
 */
public class AlipayAuthParser extends AlipayResult {

    public AlipayAuthParser(Map<String, String> rawResult) {
        super(rawResult, true);
    }
}
