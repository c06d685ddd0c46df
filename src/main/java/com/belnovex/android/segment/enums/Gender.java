package com.belnovex.android.segment.enums;

public enum Gender {
	NO_SELECT(-1), FEMALE(0), MALE(1), UNKNOWN(2);
	
	private final int value;
	private Gender(int value){
		this.value = value;
	}
	/**
	 * Returns null when no constant has the value, for example getGender(5).
	 */
	public static final Gender getGender(int value) {
		for(Gender g : values()) {
			if(g.getValue() == value) return g;	
		}	

		return null;
	}
	/**
	 *  NO_SELECT : 선택 안 함
	 *  FEMALE : 여성
	 *  MALE : 남성
	 *  UNKNOWN : 알수없음
	 */
	public final int getValue() {
		return value;	
	}
}
