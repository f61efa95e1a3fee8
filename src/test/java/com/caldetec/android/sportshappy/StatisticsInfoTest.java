/*
 * Checks that ApiRequest.GSON fills classX from the JSON field clazz: with clazz 7 and classX 3
 * both present, getClassX() returns 7, and a flag of 1 makes isOK() true.
 */
package com.caldetec.android.sportshappy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.caldetec.android.sportshappy.entry.StatisticsInfo;
import com.caldetec.android.sportshappy.utils.ApiRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StatisticsInfoTest {

	@Test
	public void statisticsAnswerParsesWithClazzInClassX() {
		StatisticsInfo info = ApiRequest.GSON.fromJson("{\"flag\":1,\"msg\":{\"text\":\"ok\"},"
				+ "\"data\":{\"clazz\":7,\"classX\":3}}",
				StatisticsInfo.class);
		assertTrue(info.isOK());
		assertEquals(7, info.getData().getClassX());
	}
}
