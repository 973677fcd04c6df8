/*
 * Stores each recorded mobile number as an ActiveAndroid row in ArrivalCustomers, with its
 * creation time in epoch milliseconds. create stamps the time and saves the row at once. The
 * finders read rows back either newest first or only those from the past week. A separate
 * notification on/off switch lives in default shared preferences and reads as on until
 * changeNotifyPreference first writes it.
 */
package com.norlanix.wangpu.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;
import com.activeandroid.query.Select;

import java.util.Date;
import java.util.List;

import org.joda.time.LocalDate;

@Table(name = "ArrivalCustomers")
public class ArrivalCustomer extends InternalModel {

  @Column(name = "mobile")
  public String mobile;
  @Column(name = "created_at")
  public Long createdAt;

  public Date getDate() {
    // Drops the time of day in the device time zone, so a createdAt at 15:30 on some day yields
    // that same day at 00:00.
    Date dateTime = new Date(createdAt.longValue());
    return new Date(dateTime.getYear(), dateTime.getMonth(), dateTime.getDate());
  }

  public boolean equals(Object o) {
    // A String argument matches when it equals mobile; any other argument falls back to Model
    // equality.
    if (o instanceof String) {
      return mobile != null && mobile.equals(o);
    }
    return super.equals(o);
  }

  public static List<ArrivalCustomer> findAllCustomers() {
    return new Select().from(ArrivalCustomer.class).orderBy("created_at DESC").execute();
  }

  public static void changeNotifyPreference(Context context, boolean value) {
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
    SharedPreferences.Editor editor = preferences.edit();
    editor.putBoolean(PREFERENCE_NOTIFY_SWITCH, value);
    editor.commit();
  }

  public static boolean isNotifiable(Context context) {
    return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(
        PREFERENCE_NOTIFY_SWITCH, true);
  }

  public static List<ArrivalCustomer> findNotifiedCustomers(List<String> customers) {
    // The cutoff is local midnight seven days before today, compared as epoch milliseconds against
    // created_at.
    Date oneWeekAgo = LocalDate.now().minusWeeks(1).toDate();
    return new Select().from(ArrivalCustomer.class).where("created_at > ?", oneWeekAgo.getTime())
        .execute();
  }

  public static final ArrivalCustomer create(String mobile) {
    ArrivalCustomer customer = new ArrivalCustomer();
    customer.mobile = mobile;
    customer.createdAt = new Date().getTime();
    customer.save();
    return customer;
  }

  public static final String PREFERENCE_NOTIFY_SWITCH = "arrival_notify_switch";
}
