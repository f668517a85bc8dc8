/*
 * Assigns a fixed integer to each bindable property name used by the app's layouts and models,
 * with the names after _all numbered in name order from 1 to 30. InnerBrLookup in
 * DataBinderMapperImpl maps the same numbers back to these names, so adding or renumbering a
 * constant needs the matching entry there.
 */
package com.beltador.fitnesscentral;

public class BR {
  /**
   * 0 is kept for _all, which stands for a change to every property at once.
   */
  public static final int _all = 0;

  public static final int activate_membership = 1;

  public static final int address = 2;

  public static final int available = 3;

  public static final int checkins = 4;

  public static final int color = 5;

  public static final int count = 6;

  public static final int dashboard = 7;

  public static final int dob = 8;

  public static final int email = 9;

  public static final int end_date = 10;

  public static final int firstName = 11;

  public static final int full_name = 12;

  public static final int gender = 13;

  public static final int gym_id = 14;

  public static final int gym_member_no = 15;

  public static final int gym_plan_id = 16;

  public static final int id = 17;

  public static final int is_recurring = 18;

  public static final int lastName = 19;

  public static final int next_billing = 20;

  public static final int phone = 21;

  public static final int picture_url = 22;

  public static final int plan = 23;

  public static final int plan_name = 24;

  public static final int profile = 25;

  public static final int recurring_amount = 26;

  public static final int referral_code = 27;

  public static final int reserved = 28;

  public static final int status = 29;

  public static final int token = 30;
}
