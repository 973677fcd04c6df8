/*
 * Runs on a timer to raise one notification for customers newly returned by
 * Customer.getNewCustomers whose mobile numbers have no ArrivalCustomer record yet. When
 * ArrivalCustomer.isNotifiable allows it, run collects the mobiles, drops those already recorded,
 * and turns the rest into names from the phone's contacts. It then records the remaining numbers
 * and posts the notification. Because the numbers are recorded before the notification is posted,
 * a later run skips them. Nothing is shown when the fetch fails, or when every number is already
 * recorded.
 */
package com.norlanix.wangpu.tasks;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.norlanix.wangpu.ArrivalCustomerActivity;
import com.norlanix.wangpu.R;
import com.norlanix.wangpu.Utils;
import com.norlanix.wangpu.model.ArrivalCustomer;
import com.norlanix.wangpu.model.Customer;
import com.norlanix.wangpu.util.SystemContacts;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimerTask;

public class ArrivalCustomerCheckTask extends TimerTask {
	private Context context;

	public ArrivalCustomerCheckTask(Context context) {
		this.context = context;
	}

	public void run() {
		if (ArrivalCustomer.isNotifiable(context)) {
			List<Customer> newCustomers = new ArrayList<Customer>();
			try {
				// On any exception the list stays empty, so this run posts nothing.
				newCustomers = Customer.getNewCustomers();
			} catch (Exception e) {
				e.printStackTrace();
			} 
			if (newCustomers.size() > 0) {
				List<String> rawNotifyCustomers = new ArrayList<String>();
				for (Customer customer : newCustomers) {
					rawNotifyCustomers.add(customer.mobile);
				}
				List<String> notifyCustomers = extractNotifiableCustomers(rawNotifyCustomers);
				if (notifyCustomers.size() > 0) {
					String notifyMsg = 
							buildNotificationMsg(notifyCustomers);	
					// The count is the number of comma-separated pieces of the joined string. For
					// example, "Ann,13800000000" gives 2.
					String msg = context.getResources().getString(R.string.new_customer_notification_msg,
							notifyMsg.split(",").length, notifyMsg);
					// Recording the numbers here makes extractNotifiableCustomers leave them out
					// on every later run.
					storeArrivalCustomer(notifyCustomers);
					showNotification(msg);
				}
			}
		}
	}

	private void showNotification(String contentText){
		String title = context.getResources().getString(R.string.new_customer_notification_title);
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.new_customer_notification)
		.setContentTitle(title).setContentText(contentText);
		// Creates an Intent for the Activity
		Intent notifyIntent = new Intent(context, ArrivalCustomerActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
		// Intent each time, rather than making a new one per notification.
		PendingIntent contentIntent =
				PendingIntent.getActivity(
						context,
						0,
						notifyIntent,
						PendingIntent.FLAG_UPDATE_CURRENT);
		Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		builder.setSound(alarmSound);
		builder.setContentIntent(contentIntent);
		// Tapping the notification opens ArrivalCustomerActivity and removes the notification.
		builder.setAutoCancel(true);
		// Gets an instance of the NotificationManager service
		NotificationManager mNotifyMgr =(NotificationManager)context.
				getSystemService(Context.NOTIFICATION_SERVICE);		
		// Builds the notification and issues it.
		mNotifyMgr.notify(1, builder.build());		
	}
	
	/**
	 * Keeps every input number that ArrivalCustomer.findNotifiedCustomers does not return, in
	 * input order. Matching is exact string equality on mobile. A number listed twice and not yet
	 * recorded stays in twice. For example, [A, B, A] with B recorded gives [A, A].
	 */
	private List<String> extractNotifiableCustomers(List<String> rawNotifyCustomers) {		
		List<String> notifyCustomers = new ArrayList<String>();	
		List<String> rawNotifiedCustomers = new ArrayList<String>();
		List<ArrivalCustomer> notifiedCustomers = ArrivalCustomer.findNotifiedCustomers(rawNotifyCustomers);
		for(ArrivalCustomer customer : notifiedCustomers){
			rawNotifiedCustomers.add(customer.mobile);
		}
		for (String customer : rawNotifyCustomers) {
			if(!rawNotifiedCustomers.contains(customer)){
				notifyCustomers.add(customer);
			}
		}
		return notifyCustomers;
	}

	/**
	 * Creates one ArrivalCustomer record per number, so a number listed twice is created twice.
	 */
	private void storeArrivalCustomer(List<String> notifyCustomers) {
		for (String customer : notifyCustomers) {
			ArrivalCustomer.create(customer);
		}

	}

	/**
	 * Replaces each number with the name of the contact whose mobile matches it exactly, and keeps
	 * the raw number when nothing matches. The result is joined by Utils.listToString.
	 */
	private String buildNotificationMsg(List<String> notifyCustomers) {
		List<SystemContacts.Contact> contacts = SystemContacts.getContacts(context);
		Map<String, SystemContacts.Contact> contactMap = new HashMap<String, SystemContacts.Contact>();
		List<String> notifyContact = new ArrayList<String>();
		for (SystemContacts.Contact contact : contacts) {
			// If two contacts share a mobile, the later one overwrites the earlier, so its name is
			// shown.
			contactMap.put(contact.mobile, contact);
		}
		for (String customer : notifyCustomers) {
			if (contactMap.containsKey(customer)) {
				notifyContact.add(contactMap.get(customer).name);
			} else {
				notifyContact.add(customer);
			}
		}
		return Utils.listToString(notifyContact);
	}
}
