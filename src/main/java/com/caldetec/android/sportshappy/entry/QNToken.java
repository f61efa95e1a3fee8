/*
 * Response whose data is a single string, the upload token.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 七牛上传凭证
 */
public class QNToken extends BaseBean {

    private String data;

    public String getData() {
        return data;
    }
}
