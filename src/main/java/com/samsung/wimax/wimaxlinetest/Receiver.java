/*
 * Listens for the line-test mode broadcast and, when its integer extra equals 1, launches the
 * WiMAXLineTest activity in a new task; any other action or value only logs.
 */
package com.samsung.wimax.wimaxlinetest;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class Receiver extends BroadcastReceiver 
{
	public static final String WIMAX_LINE_TEST_NAMMODE_ACTION ="android.net.wimax.WIMAX_LINE_TEST_NAMMODE";
	public static final String NAMMODE_VALUE = "EXTRA_WIMAX_LINE_TEST_NAMMODE_VALUE";

	public static final String TAG = "WLT MSG";
	private Context mContext;
	Intent intent = new Intent();

	@Override
	public void onReceive(Context context, Intent intent) 
	{

		mContext = context;
		Log.d(TAG, "Before Start Activity   " + intent.getAction());

		if(intent.getAction().equals(WIMAX_LINE_TEST_NAMMODE_ACTION))
		{
			// A missing extra yields -1, which falls to the discard branch like any value other
			// than 1.
			int intVal = intent.getIntExtra(NAMMODE_VALUE, -1);
			Log.d(TAG, "WIMAX_LINE_TEST_NAMMODE_ACTION_Receiver");	

			if(intVal == 1)
			{
				Log.d(TAG, "ESN/NAM Mode ON");   

				Intent intentst = new Intent();
				// Starting an activity from a receiver's context, which is not an activity,
				// requires this flag.
				intentst.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intentst.setClass(context, WiMAXLineTest.class);
				context.startActivity(intentst);

			}
			else
				Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_NAMMODE_ACTION");
		}
	}

}
