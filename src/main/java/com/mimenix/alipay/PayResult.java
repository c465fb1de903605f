/*
 * Extracts the resultStatus code from an Alipay result string; with null input or no such part the
 * status stays null.
 */
package com.mimenix.alipay;

/**
 * 支付宝支付结果："resultStatus={9000};result={...};memo={...}"
 * resultStatus：9000 成功，8000 处理中，6001 用户取消，其他为失败
 */
public class PayResult {

    private String resultStatus;

    public PayResult(String rawResult) {
        if (rawResult == null) {
            return;
        }
        for (String part : rawResult.split(";")) {
            if (part.startsWith("resultStatus=")) {
                // Takes the text between the opening brace and the last closing brace, so
                // resultStatus={9000} gives 9000.
                resultStatus = part.substring("resultStatus={".length(), part.lastIndexOf("}"));
            }
        }
    }

    public String getResultStatus() {
        return resultStatus;
    }
}
