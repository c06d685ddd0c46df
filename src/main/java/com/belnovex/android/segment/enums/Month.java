/*
 * Maps each month to the matching java.util.Calendar month constant, so getValue() can be passed
 * to Calendar.set or compared with Calendar.get(Calendar.MONTH) without offset arithmetic.
 */
package com.belnovex.android.segment.enums;

import java.util.Calendar;

public enum Month {
	JANUARY(Calendar.JANUARY), FEBRUARY(Calendar.FEBRUARY), MARCH(Calendar.MARCH), APRIL(Calendar.APRIL),
	MAY(Calendar.MAY), JUNE(Calendar.JUNE), JULY(Calendar.JULY), AUGUST(Calendar.AUGUST),
	SEPTEMBER(Calendar.SEPTEMBER), OCTOBER(Calendar.OCTOBER), NOVEMBER(Calendar.NOVEMBER), DECEMBER(Calendar.DECEMBER);
	
	private final int value;
	private Month(int value){
		this.value = value;
	}
	/**
	 *  Calendar.MONTH 값 : JANUARY 는 0, DECEMBER 는 11
	 */
	public final int getValue() {
		return value;	
	}
}
