/*
 * Runs form POSTs on a cached thread pool, parses the body with Gson into the requested class, and
 * delivers the outcome on the main thread. Each call is registered in a shared list before it
 * starts. Delivery goes ahead only if the call can still be removed from that list, so cancel,
 * which removes matching calls and fires onCancel, prevents any later onSuccess, onError and
 * onFinish. onStart runs synchronously inside request.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import common.HttpTask;
import common.RequestParams;

/**
 * 接口请求：后台线程POST参数，Gson解析结果，主线程回调
 */
public class ApiRequest {

	public static final Gson GSON = new Gson();
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
	private static final Handler MAIN = new Handler(Looper.getMainLooper());
	/**
	 * Pending calls. Every access synchronizes on the list itself, because worker results, the
	 * main thread and cancel all touch it.
	 */
	private static final List<Call<?>> CALLS = new ArrayList<>();

	public interface ApiCallback<T> {
		void onStart();

		void onSuccess(T result);

		void onError(String msg);

		void onFinish();

		void onCancel();
	}

	private static class Call<T> {
		Context context;
		String tag;
		ApiCallback<T> callback;
	}

	/**
	 * method is not read here; every request is sent as a POST.
	 */
	public static <T> void request(Context context, int method,
			final String url, String tag, final Class<T> clazz, String[] keys,
			String[] values, final ApiCallback<T> callback) {
		final Map<String, Object> params = RequestParams.build(url, keys, values);
		final Call<T> call = new Call<>();
		call.context = context;
		call.tag = tag;
		call.callback = callback;
		synchronized (CALLS) {
			CALLS.add(call);
		}
		// Runs on the caller's thread before the work is queued.
		callback.onStart();
		EXECUTOR.execute(new Runnable() {

			@Override
			public void run() {
				T result = null;
				String error;
				try {
					result = GSON.fromJson(HttpTask.post(url, params), clazz);
					// Gson returns null for an empty body, and that is treated as an error.
					error = result == null ? "empty response" : null;
				} catch (Exception e) {
					// Any failure, whether network, HTTP status or parse, becomes the exception
					// text passed to onError.
					error = e.toString();
				}
				final T r = result;
				final String msg = error;
				MAIN.post(new Runnable() {

					@Override
					public void run() {
						synchronized (CALLS) {
							// Removal fails if the call was already cancelled, and then nothing is
							// delivered.
							if (!CALLS.remove(call))
								return;
						}
						if (msg == null)
							callback.onSuccess(r);
						else
							callback.onError(msg);
						callback.onFinish();
					}
				});
			}
		});
	}

	/**
	 * 取消该界面该标签下的请求，回调onCancel而不再回调结果
	 */
	public static void cancel(Context context, String tag) {
		List<Call<?>> cancelled = new ArrayList<>();
		synchronized (CALLS) {
			for (Call<?> call : CALLS) {
				// Matching requires the same Context object and an equal tag.
				if (call.context == context && call.tag.equals(tag))
					cancelled.add(call);
			}
			CALLS.removeAll(cancelled);
		}
		// onCancel runs after the lock is released, so callbacks never run while holding the list
		// lock.
		for (Call<?> call : cancelled)
			call.callback.onCancel();
	}
}
