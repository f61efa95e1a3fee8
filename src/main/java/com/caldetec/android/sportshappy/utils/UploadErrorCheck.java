/*
 * isSuccess returns true for null or "" and false for any other text, even whitespace.
 */
package com.caldetec.android.sportshappy.utils;

/**
 * 七牛上传结果：没有错误信息即为成功
 */
public class UploadErrorCheck {

	public static boolean isSuccess(String error) {
		return error == null || error.isEmpty();
	}
}
