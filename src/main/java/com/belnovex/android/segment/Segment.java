/*
 * Collects user profile attributes as strings through a set of write-only setters. Numbers and the
 * Gender enum are turned into decimal text, and dates are built with a Calendar and formatted as
 * text. Setters can be called in any order and any number of times; the last call wins. Fields
 * that are never set stay null.
 */
package com.belnovex.android.segment;

import com.belnovex.android.segment.enums.Gender;
import com.belnovex.android.segment.enums.Month;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public final class Segment {
  /**
   * Every attribute is held as a String, whatever type its setter takes. Each field name matches
   * the value of one SegmentKey constant.
   */
  private String area;
  private String name;
  private String ischild;
  private String identity;
  private String email;
  private String device_model;
  private String birth_date;
  private String extrai0;
  private String job;
  private String hp;
  private String adagtext;
  private String adagemail;
  private String adagappush;
  private String agappush;
  private String mileage;
  private String point;
  private String grade;
  private String age;
  private String extrai1;
  private String adid;
  private String url;
  private String extrai2;
  private String extrai3;
  private String signup_date;
  private String extras0;
  private String extrai4;
  private String extras1;
  private String extras2;
  private String extras3;
  private String extras4;
  private String extras5;
  private String extras6;
  private String extras7;
  private String login_date;
  private String marriage_date;
  private String buy_date;
  private String gender;
  
  
  /**
   * Consent flags are stored as the decimal text of the given int, with no range check, so 1
   * becomes "1" and -1 becomes "-1".
   */
  public void setAdAgreeEmail(int pAdagemail) {
      this.adagemail = String.valueOf(pAdagemail);
  }

  public void setAdAgreePush(int pAdAgreePush) {
      this.adagappush = String.valueOf(pAdAgreePush);
  }

  public void setAdAgreeSms(int pAdagtext) {
      this.adagtext = String.valueOf(pAdagtext);
  }

  public void setAdid(String pAdid) {
      this.adid = pAdid;
  }

  public void setAge(int pAge) {
      this.age = String.valueOf(pAge);
  }

  public void setAgreePush(int pAgappush) {
      this.agappush = String.valueOf(pAgappush);
  }

  public void setArea(int pArea) {
      this.area = String.valueOf(pArea);
  }

  public void setChild(int pIsChild) {
      this.ischild = String.valueOf(pIsChild);
  }

  /**
   * The Calendar starts at the current time and only the date parts are replaced. The time of day
   * that remains never appears in the "yyyy-MM-dd" output.
   */
  public void setDateOfBirth(int yy, Month month, int date) {
	  try {
		  Calendar calendar = new GregorianCalendar();
		  // The calendar is lenient, so an out-of-range day rolls into the next month. For
		  // example, Calendar month 0 with day 32 in 2020 formats as "2020-02-01".
		  calendar.set(yy, month.getValue(), date);
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		  this.birth_date = formatter.format(calendar.getTime());
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
	  
  }

  public void setDeviceModel(String pDeviceModel) {
      this.device_model = pDeviceModel;
  }

  public void setEmail(String pEmail) {
      this.email = pEmail;
  }

  /**
   * The int and String overloads of setExtraN write different fields, extraiN and extrasN, so
   * setExtra0(5) and setExtra0("5") do not overwrite each other.
   */
  public void setExtra0(int pExtrai0) {
      this.extrai0 = String.valueOf(pExtrai0);
  }

  public void setExtra0(String pExtra0) {
      this.extras0 = pExtra0;
  }

  public void setExtra1(int pExtrai1) {
      this.extrai1 = String.valueOf(pExtrai1);
  }

  public void setExtra1(String pExtra1) {
      this.extras1 = pExtra1;
  }

  public void setExtra2(int pExtrai2) {
      this.extrai2 = String.valueOf(pExtrai2);
  }

  public void setExtra2(String pExtra2) {
      this.extras2 = pExtra2;
  }

  public void setExtra3(int pExtrai3) {
      this.extrai3 = String.valueOf(pExtrai3);
  }

  public void setExtra3(String pExtra3) {
      this.extras3 = pExtra3;
  }

  public void setExtra4(int pExtrai4) {
      this.extrai4 = String.valueOf(pExtrai4);
  }

  public void setExtra4(String pExtra4) {
      this.extras4 = pExtra4;
  }

  public void setExtra5(String pExtra5) {
      this.extras5 = pExtra5;
  }

  public void setExtra6(String pExtra6) {
      this.extras6 = pExtra6;
  }

  public void setExtra7(String pExtra7) {
      this.extras7 = pExtra7;
  }
  
  public void setGender(Gender pGender) {
	  // A null gender is ignored and the earlier value is kept. Otherwise the enum's number is
	  // stored, so MALE becomes "1" and NO_SELECT becomes "-1".
	  if(pGender != null)
		  this.gender = String.valueOf(pGender.getValue());
  }

  public void setGrade(int pGrade) {
      this.grade = String.valueOf(pGrade);
  }

  public void setIdentity(String pIdentity) {
      this.identity = pIdentity;
  }

  public void setJob(int pJob) {
      this.job = String.valueOf(pJob);
  }

  public void setLoginDate(int yy, Month month, int date, int hh, int mm, int ss) {
	  try {
		  Calendar calendar = new GregorianCalendar();
		  // hh is set as the 24-hour hour of day and printed with HH. Milliseconds from the
		  // current time stay in the calendar but are not part of the format.
		  calendar.set(yy, month.getValue(), date, hh, mm, ss);
		  // The formatter uses the same default time zone as the calendar, so the given fields
		  // print unchanged.
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
		  this.login_date = formatter.format(calendar.getTime());
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  /**
   * Works the same way as setDateOfBirth, including the leniency and the fact that an exception
   * leaves the earlier value in place.
   */
  public void setMarriageDate(int yy, Month month, int date) {
	  try {
		  Calendar calendar = new GregorianCalendar();
		  calendar.set(yy, month.getValue(), date);
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		  this.marriage_date = formatter.format(calendar.getTime());
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  public void setMileage(int pMileage) {
      this.mileage = String.valueOf(pMileage);
  }

  public void setName(String pName) {
      this.name = pName;
  }

  public void setPhoneNumber(String pPhoneNumber) {
      this.hp = pPhoneNumber;
  }

  public void setPoint(int pPoint) {
      this.point = String.valueOf(pPoint);
  }

  /**
   * Stores buy_date in the same way as the other date-only setters.
   */
  public void setPurchasesDate(int yy, Month month, int date) {
	  try {
		  Calendar calendar = new GregorianCalendar();
		  calendar.set(yy, month.getValue(), date);
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		  this.buy_date = formatter.format(calendar.getTime());
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  public void setSignUpDate(int yy, Month month, int date) {
	  try {
		  Calendar calendar = new GregorianCalendar();
		  calendar.set(yy, month.getValue(), date);
		  SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); 
		  this.signup_date = formatter.format(calendar.getTime());
	  } catch(Exception e) {
		  e.printStackTrace();
	  }
  }

  public void setUrl(String pUrl) {
      this.url = pUrl;
  }
}
