/*
 * Common envelope of API responses read by Gson: flag and msg come from the JSON, and subclasses
 * add their own data field.
 */
package com.caldetec.android.sportshappy.entry;

/**
 * 接口返回的公共部分：flag为1表示成功，msg为提示信息
 */
public class BaseBean {

    private int flag;
    private MsgBean msg;

    public boolean isOK() {
        // Any other flag, including a missing one that stays 0, counts as failure.
        return flag == 1;
    }

    public MsgBean getMsg() {
        return msg;
    }

    public static class MsgBean {
        private String text;

        public String getText() {
            return text;
        }
    }
}
