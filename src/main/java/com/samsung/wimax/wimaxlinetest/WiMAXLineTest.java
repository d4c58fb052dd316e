/*
 * Runs a WiMAX factory line test as an activity: it takes power, NAM mode, EEPROM write, MAC
 * read/write and certificate check requests as broadcasts, performs each through WiMAXNative, and
 * answers by broadcasting the same action with a return-value extra. Because each reply reuses its
 * request's action, Receiver_LT also receives its own replies and drops any intent that already
 * carries a return extra. MAC jobs run on the single-thread executor and share m_bpower and the
 * static m_ret with the button handlers. A MAC read only sends a request packet. The answer comes
 * back through mWiMAXNative.qCTMsg, which thr polls, and is handed to doUpdateGUI and ProcessData
 * on the main thread, which broadcast the READMAC reply. onCreate registers the receiver and
 * acquires a partial wake lock, and onDestroy undoes both, stops thr and powers the device off if
 * it is still marked on.
 */
package com.samsung.wimax.wimaxlinetest;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wimax.WimaxManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiMAXLineTest extends Activity implements CTMsgDefine, View.OnClickListener {
	
    /**
     * wmxopen result that means the device is open; m_ret is compared against it both to skip the
     * open loop and to keep thr running.
     */
    private final static int HIM_MNG_RET_SUCCESS = 0;
    
    /*WIMAX_LINE_TEST_POWER*/
	public static final String WIMAX_LINE_TEST_POWER_ACTION = "android.net.wimax.WIMAX_LINE_TEST_POWER";
    /**
     * Any value other than 1 or 0 is answered with POWER_RETURNVAL set to 0.
     */
    public static final String POWER_VALUE = "EXTRA_WIMAX_LINE_TEST_POWER_VALUE";/*1:power on, 0: power off*/
    /**
     * The three power reply extras; an incoming power intent carrying any of them is treated as a
     * reply, logged and dropped.
     */
    public static final String POWER_ON_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_POWER_ON_RETURNVAL"; /*1: power on complite, 0: power on fail*/
    public static final String POWER_OFF_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_POWER_OFF_RETURNVAL"; /*1: power off complite, 0: power off fail*/
    public static final String POWER_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_POWER_RETURNVAL"; /*invalid data*/
    
    /*WIMAX_LINE_TEST_NAMMODE*/
	public static final String WIMAX_LINE_TEST_NAMMODE_ACTION = "android.net.wimax.WIMAX_LINE_TEST_NAMMODE" ;
    /**
     * A missing extra reads as -1 and takes the invalid path, which replies with NAMMODE_RETURNVAL
     * 0.
     */
    public static final String NAMMODE_VALUE = "EXTRA_WIMAX_LINE_TEST_NAMMODE_VALUE"; /*1: nam mode on, 0: nam mode off, other: invalid*/
    public static final String NAMMODE_ON_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_NAMMODE_ON_RETURNVAL"; /*1:nam mode cmd is running*/
    public static final String NAMMODE_OFF_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_NAMMODE_OFF_RETURNVAL"; /*1:nam mode cmd is terminated */
    public static final String NAMMODE_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_NAMMODE_RETURNVAL"; /*invalid data*/
    
    /*WIMAX_LINE_TEST_EEPROMWRITE*/
	public static final String WIMAX_LINE_TEST_EEPROMWRITE_ACTION = "android.net.wimax.WIMAX_LINE_TEST_EEPROMWRITE";
    /**
     * Write_EEPROM sets 1 when the native write returns true and 0 otherwise.
     */
    public static final String EEPROMWRITE_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_EEPROMWRITE_RETURNVAL";/*0 or 1*/
    
    /*WIMAX_LINE_TEST_READMAC*/
	public static final String WIMAX_LINE_TEST_READMAC_ACTION = "android.net.wimax.WIMAX_LINE_TEST_READMAC";
    /**
     * The request value must equal SOutdata exactly; anything else gets READMAC_RETURNVAL 0
     * without touching the device.
     */
    public static final String READMAC_ADDRESS = "EXTRA_WIMAX_LINE_TEST_READMAC_ADDRESS";/* always "READMAC" */
    /**
     * On success ProcessData puts a String here: retdata followed by the MAC data, so device data
     * "001122334455" gives "1001122334455". Failures put the int 0 instead.
     */
    public static final String READMAC_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_READMAC_RETURNVAL";/*0 : Device Open fail, Other : mac value*/
    
    /*WIMAX_LINE_TEST_WRITEMAC*/
	public static final String WIMAX_LINE_TEST_WRITEMAC_ACTION = "android.net.wimax.WIMAX_LINE_TEST_WRITEMAC";
    /**
     * Accepted only if it is 12 characters and each one is a hex digit of either case; otherwise
     * the reply is 0.
     */
    public static final String WRITEMAC_ADDRESS = "EXTRA_WIMAX_LINE_TEST_WRITEMAC_ADDRESS";/* "mac address(12asci)" */
    public static final String WRITEMAC_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_WRITEMAC_RETURNVAL";/*0 : fail, 1 : success*/
	
    /*WIMAX_LINE_TEST_CHECKCER*/
	public static final String WIMAX_LINE_TEST_CHECKCER_ACTION = "android.net.wimax.WIMAX_LINE_TEST_CHECKCER";
    public static final String CHECKCER_RETURNVAL = "EXTRA_WIMAX_LINE_TEST_CHECKCER_RETURNVAL";/*0 : fail, 1 : success*/
    
    /*held by the factory test host, which alone may send the line-test broadcasts*/
    public static final String LINE_TEST_PERMISSION = "com.samsung.wimax.wimaxlinetest.permission.LINE_TEST";
    
	/**
	 * Static, and null until onCreate builds it; a partial lock keeps the CPU running for the
	 * activity's whole life, until onDestroy releases it.
	 */
	private static PowerManager.WakeLock sWakeLock;
	private static final String WAKELOCK_TAG = "WiMAXLineTest";
	/**
	 * True while this class believes it has powered the device on. Successful power-on paths set
	 * it, PowerOnOff(false) and failed power-ons in Write_Read_MAC clear it, and onDestroy powers
	 * off only when it is true.
	 */
	private boolean m_bpower = false;
	/**
	 * Expected READMAC_ADDRESS value that triggers a real MAC read.
	 */
	String SOutdata = "READMAC";
    private Context mContext;
    /**
     * Prefix placed before the MAC data in a successful READMAC reply.
     */
    private String retdata = "1";
    private WimaxManager mWimaxManager;
    /**
     * Created during field initialisation on the main thread, so doUpdateGUI posted through it
     * runs where views may be touched.
     */
    protected Handler mHandler = new Handler();
    WiMAXNative mWiMAXNative = new WiMAXNative();
    Receiver mReceiver = new Receiver();
    /*MAC read and write power on and open the device, which takes seconds: not on the main thread*/
    ExecutorService mMacWorker = Executors.newSingleThreadExecutor();
    IntentFilter mWimaxintent;
    /**
     * -1 until the first wmxopen. Once it reaches 0, later MAC operations skip the open loop, and
     * mTask keeps looping only while it stays 0.
     */
    public static int m_ret = -1;
	/**
	 * Set by the receiver from WRITEMAC_ADDRESS before the write job is queued; the job reads the
	 * field when it runs, not when it was queued.
	 */
	String sInmacdata;
	private static final String TAG = "WLT MSG";
	
	/**
	 * Runs on the main thread and dispatches on the action. Each branch first tells requests from
	 * the class's own replies, because both use the same action string.
	 */
	private BroadcastReceiver Receiver_LT = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
			Log.d(TAG,"onReceive");
            if (intent.getAction().equals(WIMAX_LINE_TEST_NAMMODE_ACTION)) {
            	Log.d(TAG, "WIMAX_LINE_TEST_NAMMODE_ACTION_Receiver");
            	if(intent.hasExtra(NAMMODE_ON_RETURNVAL) 
            			|| intent.hasExtra(NAMMODE_OFF_RETURNVAL) 
            			|| intent.hasExtra(NAMMODE_RETURNVAL)){
        			Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_NAMMODE_ACTION");
            	}else{
	        		// Mode 0 finishes the activity and replies OFF 1; mode 1 replies ON 1, since a
	        		// running receiver already means NAM mode is on.
	        		int namMode = intent.getIntExtra(NAMMODE_VALUE,-1);
	        		if(namMode == 0){//nam mode off
	        			Log.d(TAG, "WIMAX_LINE_TEST_NAMMODE_ACTION : ESN/NAM Mode OFF");
	        			// finish() only schedules the activity's end, so the reply below is still
	        			// sent; onDestroy later unregisters this receiver.
	        			finish();		
		        		Intent recintent = new Intent(WIMAX_LINE_TEST_NAMMODE_ACTION);
		    			recintent.putExtra(NAMMODE_OFF_RETURNVAL, 1);
		    			if(mContext != null){
			    			mContext.sendBroadcast(recintent);
			    			Log.d(TAG, "NAMMODE_OFF_RETURNVAL : sendBroadcast (1) !!!!!");
		    			}else{
		    				Log.d(TAG, "NAMMODE_OFF_RETURNVAL :  mContext = null!!!!!");
		    			}
	        		}else if(namMode == 1){//nam mode on
	        			Intent recintent = new Intent(WIMAX_LINE_TEST_NAMMODE_ACTION);
		    			recintent.putExtra(NAMMODE_ON_RETURNVAL, 1);
	        			Log.d(TAG, "WIMAX_LINE_TEST_NAMMODE_ACTION : already running...");
		            	if(mContext != null) {
		            		mContext.sendBroadcast(recintent);
		    				Log.d(TAG, "NAMMODE_ON_RETURNVAL  : sendBroadcast  (1)!!!!!");
		            	} else {
		                   Log.d(TAG, "NAMMODE_ON_RETURNVAL :  mContext = null!!!!!");
		            	}		                        		 
	        		}else{
	        			Intent recintent = new Intent(WIMAX_LINE_TEST_NAMMODE_ACTION);
	                	recintent.putExtra(NAMMODE_RETURNVAL, 0);
	                	Log.d(TAG, " WIMAX_LINE_TEST_NAMMODE_ACTION : invalid data");
		            	if(mContext != null) {
		            		mContext.sendBroadcast(recintent);
		    				Log.d(TAG, "NAMMODE_RETURNVAL  : sendBroadcast (0)!!!!!");
		            	} else {
		                   Log.d(TAG, "NAMMODE_RETURNVAL :  mContext = null!!!!!");
		            	}		                		                		 
	        		}            	
            	}  
            } else if (intent.getAction().equals(WIMAX_LINE_TEST_POWER_ACTION)) {
            	Log.d(TAG, "WIMAX_LINE_TEST_POWER_ACTION Receiver");
            	// Reply path: only the ON or OFF value is logged, and nothing is sent back.
            	if(intent.hasExtra(POWER_ON_RETURNVAL) 
            			|| intent.hasExtra(POWER_OFF_RETURNVAL) 
            			|| intent.hasExtra(POWER_RETURNVAL)){
        			int RetOn, RetOff;
            		if(intent.hasExtra(POWER_ON_RETURNVAL)){
            			RetOn = intent.getIntExtra(POWER_ON_RETURNVAL,-1);
            			Log.d(TAG, "POWER_ON_RETURNVAL : " +RetOn);
            		}
            		else if(intent.hasExtra(POWER_OFF_RETURNVAL)){
            			RetOff = intent.getIntExtra(POWER_OFF_RETURNVAL,-1);
            			Log.d(TAG, "POWER_OFF_RETURNVAL : " +RetOff);
            		}
        			Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_POWER_ACTION");
            	}else{
	        		// Default here is 0, unlike NAM mode's -1, so a power request with no
	        		// POWER_VALUE is treated as power off: missing extra → 0 → PowerOnOff(false).
	        		int powerValue = intent.getIntExtra(POWER_VALUE,0);
	        		Log.d(TAG, "EXTRA_WIMAX_LINE_TEST_POWER_VALUE : " + powerValue);
	        		// Power requests run synchronously on the receiver's thread, unlike MAC
	        		// requests, and include PowerOnOff's 5-second wait after a successful
	        		// power-on.
	        		if(powerValue == 1)
	        			PowerOnOff(true);
	        		else if(powerValue == 0)
	        			PowerOnOff(false);
	        		else{
	        			Intent recintent = new Intent(WIMAX_LINE_TEST_POWER_ACTION);
	                	recintent.putExtra(POWER_RETURNVAL, 0);
	                	Log.d(TAG, " WIMAX_LINE_TEST_POWER_ACTION : invalid data");
		            	if(mContext != null) {
		            		mContext.sendBroadcast(recintent);
		    				Log.d(TAG, "POWER_RETURNVAL  : sendBroadcast (0)!!!!!");
		            	} else {
		                   Log.d(TAG, "POWER_RETURNVAL :  mContext = null!!!!!");
		            	}		                	
	        		}
            	}
            } else if (intent.getAction().equals(WIMAX_LINE_TEST_EEPROMWRITE_ACTION)) {
            	// An EEPROM request must carry no extras bundle at all; any bundle, including the
            	// class's own reply with EEPROMWRITE_RETURNVAL, is discarded.
            	if(intent.getExtras() != null)
            			Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_EEPROMWRITE_ACTION");
            	else{
            		Log.d(TAG, "WIMAX_LINE_TEST_EEPROMWRITE_ACTION Receiver");
            		Write_EEPROM();
            	}
            } else if (intent.getAction().equals(WIMAX_LINE_TEST_WRITEMAC_ACTION)) {
            	Log.d(TAG, "WIMAX_LINE_TEST_WRITEMAC_ACTION Receiver");
            	// An intent with neither the reply extra nor an address is ignored without any
            	// reply.
            	if(intent.hasExtra(WRITEMAC_RETURNVAL))
        			Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_WRITEMAC_ACTION");
            	else if(intent.hasExtra(WRITEMAC_ADDRESS)){
            		Log.d(TAG, "get WRITEMAC_ADDRESS");
            		sInmacdata = intent.getStringExtra(WRITEMAC_ADDRESS);
            		mMacWorker.execute(new Runnable() {
            			@Override
            			public void run() {
            				Write_Read_MAC(true);
            			}
            		});
                }          		
            } else if (intent.getAction().equals(WIMAX_LINE_TEST_READMAC_ACTION)) {
            	Log.d(TAG, "WIMAX_LINE_TEST_READMAC_ACTION Receiver");
            	// A success reply holds a String and a failure reply holds the int 0, so for a
            	// failure reply this lookup does not yield the 0.
            	if(intent.hasExtra(READMAC_RETURNVAL)){
            		String test = intent.getStringExtra(READMAC_RETURNVAL);
            		Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_READMAC_ACTION, data :  " + test);
            	}else if(intent.hasExtra(READMAC_ADDRESS)){
            		String readmac = intent.getStringExtra(READMAC_ADDRESS);
            		Log.d(TAG, "READMAC_ADDRESS : " + readmac);            		
            		// A match queues the read on mMacWorker; the reply itself is sent later, by
            		// ProcessData.
            		if(readmac.equals(SOutdata)){
            			mMacWorker.execute(new Runnable() {
            				@Override
            				public void run() {
            					Write_Read_MAC(false);
            				}
            			});
            		}else{
            			Intent macintent = new Intent(WIMAX_LINE_TEST_READMAC_ACTION);
                    	macintent.putExtra(READMAC_RETURNVAL, 0);
                    	Log.d(TAG, " WIMAX_LINE_TEST_READMAC_ACTION : invalid data");
		            	if(mContext != null) {
		            		mContext.sendBroadcast(macintent);
		    				Log.d(TAG, "READMAC_RETURNVAL : sendBroadcast (0)!!!!!");
		            	} else {
		                   Log.d(TAG, "READMAC_RETURNVAL :  mContext = null!!!!!");
		            	}            			
            		}
                }            		
            } else if(intent.getAction().equals(WIMAX_LINE_TEST_CHECKCER_ACTION)) {
               	// Same no-extras rule as the EEPROM branch; CheckCertification runs synchronously
               	// on this thread.
               	if(intent.getExtras() != null)
            		Log.d(TAG, "-----discard-----WIMAX_LINE_TEST_CHECKCER_ACTION");
               	else{
               		Log.d(TAG, "WIMAX_LINE_TEST_CHECKCER_ACTION Receiver");
               		CheckCertification();
               	}
            }
		}
	};
	 
	@Override    
	public void onCreate(Bundle savedInstanceState) {    
		// The layout must be set before findViewById, and mContext must be assigned before any
		// broadcast below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		mContext = getApplicationContext();
		
		Button Button01 = (Button)findViewById(R.id.Button01);
		Button01.setOnClickListener(this);
		Button Button02 = (Button)findViewById(R.id.Button02);
		Button02.setOnClickListener(this);
		Button Button03 = (Button)findViewById(R.id.Button03);
		Button03.setOnClickListener(this);		
		Button Button04 = (Button)findViewById(R.id.Button04);
		Button04.setOnClickListener(this);
		Button Button05 = (Button)findViewById(R.id.Button05);
		Button05.setOnClickListener(this);
		Button Button06 = (Button)findViewById(R.id.Button06);
		Button06.setOnClickListener(this);
		Log.d(TAG, "onCreate");
		
		// Lists the six actions Receiver_LT dispatches on; requests and replies share these
		// strings.
		mWimaxintent = new IntentFilter();
		mWimaxintent.addAction(WIMAX_LINE_TEST_NAMMODE_ACTION);
		mWimaxintent.addAction(WIMAX_LINE_TEST_POWER_ACTION);	    	  
		mWimaxintent.addAction(WIMAX_LINE_TEST_EEPROMWRITE_ACTION);    		  
		mWimaxintent.addAction(WIMAX_LINE_TEST_READMAC_ACTION);    		 
		mWimaxintent.addAction(WIMAX_LINE_TEST_WRITEMAC_ACTION);
		mWimaxintent.addAction(WIMAX_LINE_TEST_CHECKCER_ACTION);
		// Registered on the application context, so onDestroy must unregister it on that same
		// context.
		getApplicationContext().registerReceiver(Receiver_LT, mWimaxintent, LINE_TEST_PERMISSION, null);
		
    	// Announces at startup that NAM mode is on, with the same ON 1 reply the receiver gives to
    	// a mode-1 request.
    	Intent intent = new Intent(WIMAX_LINE_TEST_NAMMODE_ACTION);
		intent.putExtra(NAMMODE_ON_RETURNVAL, 1);
    	if(mContext != null) {
            mContext.sendBroadcast(intent);
    		Log.d(TAG, "NAMMODE_ON_RETURNVAL : sendBroadcast (1)!!!!!");
    	} else {
           Log.d(TAG, "NAMMODE_ON_RETURNVAL :  mContext = null!!!!!");
    	}
        // mContext is used here without the null check applied to the broadcasts. The lock is
        // acquired now and held until onDestroy.
        PowerManager pm = (PowerManager)mContext.getSystemService(Context.POWER_SERVICE);
        sWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, WAKELOCK_TAG);
        acquire_WakeLock(sWakeLock);
	}
	
    @Override
    public void onDestroy(){
    	// Interrupting thr ends mTask's loop at its next check. shutdown lets already queued MAC
    	// jobs finish but accepts no new ones.
    	Log.d(TAG, "onDestroy");
    	thr.interrupt();
    	mMacWorker.shutdown();
    	release_sWakeLock();
    	if(m_bpower){
        	// The power-off result is not checked, and the flag is cleared either way.
        	mWiMAXNative.WiMAXPowerOff();
        	m_bpower = false;
    	}
		// Unregistered last, after hardware cleanup, so requests can still arrive during the steps
		// above.
		getApplicationContext().unregisterReceiver(Receiver_LT);
    	super.onDestroy();
    }
   
	/**
	 * Acquires only when the lock is not held; wake locks are reference counted by default, so a
	 * second acquire would need a second release.
	 */
	private void acquire_WakeLock(PowerManager.WakeLock wl) {
		if (wl.isHeld()) {
			Log.d(TAG, "------already acquired----------------");
		}else {
			Log.d(TAG, "------will be acquired----------------");
			wl.acquire();
		}
	}
	    
	/**
	 * Releases only when held, because releasing a reference-counted lock that is not held throws.
	 */
	public void release_sWakeLock(){
		if(sWakeLock.isHeld()){
			Log.d(TAG, "release sWakeLock------release_sWakeLock----------------");
			sWakeLock.release();
		}
	}
	
	/**
	 * Reports through POWER_ACTION with POWER_ON_RETURNVAL or POWER_OFF_RETURNVAL set to 1 or 0.
	 * After a successful power-on it sleeps 5 seconds before marking m_bpower and replying, so the
	 * host gets 1 only after that wait. A failed power-on leaves m_bpower as it was.
	 */
	public void PowerOnOff(boolean bpower){
        Intent intent = new Intent(WIMAX_LINE_TEST_POWER_ACTION);
		if(bpower){/** WIMAX_LINE_TEST_POWER_ACTION */
			Log.d(TAG, "Power ON >>> start !!!!!");
		    if(mWiMAXNative.WiMAXPowerOn()){
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
				Log.d(TAG, "Power On >>> success!!!!!");
				m_bpower = true;
				intent.putExtra(POWER_ON_RETURNVAL, 1);
            	if(mContext != null) {
                    mContext.sendBroadcast(intent);
            		Log.d(TAG, "POWER_ON_RETURNVAL : sendBroadcast (1)!!!!!");
            	} else {
                   Log.d(TAG, "POWER_ON_RETURNVAL :  mContext = null!!!!!");
            	}
		    }
		    else{
		    	Log.d(TAG, "Power On >>> fail!!!!!");
		    	intent.putExtra(POWER_ON_RETURNVAL, 0);
            	if(mContext != null) {
                    mContext.sendBroadcast(intent);
            		Log.d(TAG, "POWER_ON_RETURNVAL : sendBroadcast (0)!!!!!");
            	} else {
                   Log.d(TAG, "POWER_ON_RETURNVAL :  mContext = null!!!!!");
            	}
		    }
		}else{
			Log.d(TAG, "Power OFF >>> start !!!!!");
		    if(mWiMAXNative.WiMAXPowerOff()){
				Log.d(TAG, "Power Off >>> success!!!!!");
				m_bpower = false;
				intent.putExtra(POWER_OFF_RETURNVAL, 1);
            	if(mContext != null) {
                    mContext.sendBroadcast(intent);
            		Log.d(TAG, "POWER_OFF_RETURNVAL : sendBroadcast (1)!!!!!");
            	} else {
                   Log.d(TAG, "POWER_OFF_RETURNVAL >>> mContext != null!!!!!");
            	}		    			    		
		    }
		    else{
		    	Log.d(TAG, "Power Off >>> fail !!!!!");
		    	intent.putExtra(POWER_OFF_RETURNVAL, 0);
            	if(mContext != null) {
                    mContext.sendBroadcast(intent);
            		Log.d(TAG, "POWER_OFF_RETURNVAL : sendBroadcast! (0)!!!!");
            	} else {
                   Log.d(TAG, "POWER_OFF_RETURNVAL Off >>> mContext = null!!!!!");		        		    	
            	}
		    }
		}
	}
   
    /**
     * Runs in three phases: power on unless m_bpower is set, open the device unless m_ret is
     * already 0, then write (bmac true, using sInmacdata) or read (bmac false). It is called from
     * mMacWorker for broadcasts and directly on the main thread from Button05. A failure reply
     * goes out on WRITEMAC or READMAC to match bmac.
     */
    public void Write_Read_MAC(boolean bmac) {
    	/** WIMAX_LINE_TEST_READMAC_ACTION */
    	Log.d(TAG, "Read / Write MAC >>> start !!!!!");
        //power on
    	Log.d(TAG, "Power ON>>>>>>");

   		if(m_bpower){
        	Log.d(TAG, "Already power on!!!!!");
   		}
        else{
        	// A failed power-on here only clears the flag; the open loop below tries to power on
        	// again.
        	if(mWiMAXNative.WiMAXPowerOn()){
        		m_bpower = true;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        		Log.d(TAG, "Power On >>> success!!!!!");
        	}
        	else{
        		m_bpower  = false;
        		Log.d(TAG, "Power On >>> fail!!!!!");        		
        	}
        }
		//Open device
        if(m_ret != HIM_MNG_RET_SUCCESS) {
        	// Up to five open tries with 200 ms between failures. Power is applied again whenever
        	// m_bpower is false, and once more on the third try (i == 2) even if it is on. A
        	// failed power-on sets i to 5, but the open still runs once in that pass. Example:
        	// power fails at i = 0 → i = 5 → one wmxopen → sleep → i = 6 ends the loop.
        	for(int i=0; i<5; i++){ 
            	Log.d(TAG, "Device Open >>> start !!!!!");
            	if(m_bpower != true || i == 2){//power on again if off, and once more on the third try
        			if(mWiMAXNative.WiMAXPowerOn()){
        				m_bpower = true;
        				try {
        					Thread.sleep(4000);
        				} catch (InterruptedException e1) {
        					e1.printStackTrace();
        				}
        				Log.d(TAG, "Power On >>> success!!!!!");
        			}
        			else{
        				m_bpower  = false;
        				Log.d(TAG, "Power On >>> fail!!!!!");
        				i = 5;
        			}        				
            	}
            	//Open
        		m_ret = mWiMAXNative.wmxopen();
        		if(m_ret == HIM_MNG_RET_SUCCESS) 
        			break;     	
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

        	}
    		Log.d(TAG, "OpenDevice : " + m_ret);
        
        }

        // m_ret stays non-zero here, so the next MAC call runs the whole open loop again.
        if(m_ret != HIM_MNG_RET_SUCCESS) {
    		Log.d(TAG, "Device Open >>> fail!!! : " +m_ret);
    		if(bmac){//write mac
    	        Intent wmacintent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
    	    	wmacintent.putExtra(WRITEMAC_RETURNVAL, 0);
            	if(mContext != null) {
            		mContext.sendBroadcast(wmacintent);
            		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
            	} else {
                   Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
            	}
    		}else{//read mac
    	        Intent rmacintent = new Intent(WIMAX_LINE_TEST_READMAC_ACTION);
    	    	rmacintent.putExtra(READMAC_RETURNVAL, 0);
            	if(mContext != null) {
            		mContext.sendBroadcast(rmacintent);
            		Log.d(TAG, "READMAC_RETURNVAL : sendBroadcast (0)!!!!!");
            	} else {
                   Log.d(TAG, "READMAC_RETURNVAL :  mContext = null!!!!!");
            	}
    		}        	
        }
        else{
        	if(bmac){/** WIMAX_LINE_TEST_WRITEMAC_ACTION */
        		// Any length other than 12 fails, which also covers the empty string; the reply is
        		// 0 and nothing is sent to the device.
        		if((sInmacdata == null) || (sInmacdata.length() == 0  || sInmacdata.length() != 12)){
        			Log.d(TAG, "WriteMAC : invalid data");
        	        Intent intent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
        	    	intent.putExtra(WRITEMAC_RETURNVAL, 0);
                	if(mContext != null) {
                		mContext.sendBroadcast(intent);
                		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
                	} else {
                       Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
                	}        			
        			return;
        		}else
            		Log.d(TAG, "Write MAC >>> start !!!");

                String t1, t2, t3, t4,t5, t6, t7, t8, t9, t10, t11, t12;
                String r1, r2, r3, r4, r5, r6;
                // Each class [[A-F][a-f][0-9]] is a union that matches exactly one hex digit of
                // either case.
                t1 = "[[A-F][a-f][0-9]]";
                t2 = "[[A-F][a-f][0-9]]";
                t3 = "[[A-F][a-f][0-9]]";
                t4 = "[[A-F][a-f][0-9]]";
                t5 = "[[A-F][a-f][0-9]]";
                t6 = "[[A-F][a-f][0-9]]";
                t7 = "[[A-F][a-f][0-9]]";
                t8 = "[[A-F][a-f][0-9]]";
                t9 = "[[A-F][a-f][0-9]]";
                t10 = "[[A-F][a-f][0-9]]";
                t11 = "[[A-F][a-f][0-9]]";
                t12 =  "[[A-F][a-f][0-9]]";
                
                r1 = t1+t2;
                r2 = t3+t4;
                r3 = t5+t6;
                r4 = t7+t8;
                r5 = t9+t10;
                r6 = t11+t12;
            	Log.d(TAG, "Input MACaddr : " +sInmacdata);
        		/** check WRITEMAC_ADDRESS */
        		Pattern p = Pattern.compile(r1+r2+r3+r4+r5+r6);
        		Matcher m = p.matcher(sInmacdata);
        		Intent intent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
	            if(m.matches()){
	            	// thr is started only if not already running, before the device traffic
	            	// begins; it keeps polling qCTMsg for as long as m_ret stays 0.
	            	if(thr.isAlive())
	            		Log.d(TAG, "---------thread is alive--------");
	            	else{
	            		thr.start();
	            		Log.d(TAG, "---------thread start--------");
	            	}
	            	Log.d(TAG, "m.matches() true !");
	            	// Sends the MAC write packet, then the NVRAM update command, then waits a
	            	// fixed 700 ms. The reply of 1 follows that wait; the results of these two
	            	// calls are not read here.
	            	mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_SYS_INFO, CT_SYS_INFO_MAC_ADDR, sInmacdata);
	            	mWiMAXNative.SendCTCmd(CT_CMD_NVRAM_UPDATE);
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	intent.putExtra(WRITEMAC_RETURNVAL, 1);
	            	if(mContext != null) {
	            		mContext.sendBroadcast(intent);
	            		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (1)!!!!!");
	            	} else {
	                   Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
	            	}	            	
	            }else{
	            	Log.d(TAG, "m.matches() false !");
	            	intent.putExtra(WRITEMAC_RETURNVAL, 0);
	            	if(mContext != null) {
	            		mContext.sendBroadcast(intent);
	            		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
	            	} else {
	                   Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
	            	}
    			}            
        	}else{/** WIMAX_LINE_TEST_READMAC_ACTION */
            	// Sends only a read request with empty data; the MAC reaches the host later, when
            	// ProcessData handles the device's data message.
            	Log.d(TAG, "Read MAC >>> start !!!");
        		if(thr.isAlive()){
        			Log.d(TAG, "---------thread is alive--------");
        		}
        		else{
        			thr.start();
            		Log.d(TAG, "---------thread start--------");        			
        		}
        		mWiMAXNative.ManageTxPkt(CT_CODE_CT_READ, CT_GID_SYS_INFO, CT_SYS_INFO_MAC_ADDR, "");
        	}
        }
    }
    
    /**
     * Button version of the MAC write. It takes the MAC from EditText01 instead of sInmacdata,
     * runs on the main thread including all its waits, and does not start thr. A failed first
     * power-on leaves m_bpower unchanged, and the open loop then decides whether to power on
     * again. Results are still broadcast on WRITEMAC_ACTION.
     */
    public void WriteMAC() {
    	/** Write MAC */
    	Log.d(TAG, "Button : write mac>>>>>>");

    	//Power On
    	Log.d(TAG, "Power ON>>>>>>");

   		if(m_bpower){
        	Log.d(TAG, "Already power on!!!!!");
   		}
        else{
        	if(mWiMAXNative.WiMAXPowerOn()){
        		m_bpower = true;
				try {
					Thread.sleep(5000);
				} catch (InterruptedException e1) {
					e1.printStackTrace();
				}
        		Log.d(TAG, "Power On >>> success!!!!!");
        	}
        	else{
        		Log.d(TAG, "Power On >>> fail!!!!!");        		
        	}
        }
		//Open device
        if(m_ret != HIM_MNG_RET_SUCCESS) {
        	for(int i=0; i<5; i++){ 
            	Log.d(TAG, "Device Open >>> start !!!!!");
            	if(m_bpower != true || i == 2){//power on again if off, and once more on the third try
        			if(mWiMAXNative.WiMAXPowerOn()){
        				m_bpower = true;
        				try {
        					Thread.sleep(4000);
        				} catch (InterruptedException e1) {
        					e1.printStackTrace();
        				}
        				Log.d(TAG, "Power On >>> success!!!!!");
        			}
        			else{
        				m_bpower  = false;
        				Log.d(TAG, "Power On >>> fail!!!!!");
        				i = 5;
        			}        				
            	}        		
        		m_ret = mWiMAXNative.wmxopen();
        		if(m_ret == HIM_MNG_RET_SUCCESS) 
        			break;     	
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
        	}
    		Log.d(TAG, "OpenDevice : " + m_ret);
        }

        if(m_ret != HIM_MNG_RET_SUCCESS) {
    		Log.d(TAG, "Device Open >>> fail!!! : " +m_ret);
	        Intent intent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
	    	intent.putExtra(WRITEMAC_RETURNVAL, 0);
        	if(mContext != null) {
        		mContext.sendBroadcast(intent);
        		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
        	} else {
               Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
        	}        	
        }
        else{
        	// Read from the screen at call time; the same 12-character and hex-digit checks as the
        	// broadcast path apply.
        	EditText eTxt = (EditText)findViewById(R.id.EditText01);
    		String strdata =  eTxt.getText().toString();
        	
        	//Write MAC
        	if(strdata != null &&  strdata.length() != 0  && strdata.length() == 12){            	    
            	Log.d(TAG, "Write MAC >>> start !!!");

                String t1, t2, t3, t4,t5, t6, t7, t8, t9, t10, t11, t12;
                String r1, r2, r3, r4, r5, r6;
                
                t1 = "[[A-F][a-f][0-9]]";
                t2 = "[[A-F][a-f][0-9]]";
                t3 = "[[A-F][a-f][0-9]]";
                t4 = "[[A-F][a-f][0-9]]";
                t5 = "[[A-F][a-f][0-9]]";
                t6 = "[[A-F][a-f][0-9]]";
                t7 = "[[A-F][a-f][0-9]]";
                t8 = "[[A-F][a-f][0-9]]";
                t9 = "[[A-F][a-f][0-9]]";
                t10 = "[[A-F][a-f][0-9]]";
                t11 = "[[A-F][a-f][0-9]]";
                t12 =  "[[A-F][a-f][0-9]]";
                
                r1 = t1+t2;
                r2 = t3+t4;
                r3 = t5+t6;
                r4 = t7+t8;
                r5 = t9+t10;
                r6 = t11+t12;
            	Log.d(TAG, "Input MACaddr : " +strdata);
        		//check WRITEMAC_ADDRESS
        		Pattern p = Pattern.compile(r1+r2+r3+r4+r5+r6);
        		Matcher m = p.matcher(strdata);

		        Intent intent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
	            if(m.matches()){
	            	Log.d(TAG, "m.matches() true !");
	            	mWiMAXNative.ManageTxPkt(CT_CODE_CT_WRITE, CT_GID_SYS_INFO, CT_SYS_INFO_MAC_ADDR, strdata);
	            	mWiMAXNative.SendCTCmd(CT_CMD_NVRAM_UPDATE);
					try {
						Thread.sleep(700);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
	            	intent.putExtra(WRITEMAC_RETURNVAL, 1);
	            	if(mContext != null) {
	            		mContext.sendBroadcast(intent);
	            		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (1)!!!!!");
	            	} else {
	                   Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
	            	}        		        		
	            }else{
	            	Log.d(TAG, "m.matches() false !");
	            	intent.putExtra(WRITEMAC_RETURNVAL, 0);
	            	if(mContext != null) {
	            		mContext.sendBroadcast(intent);
	            		Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
	            	} else {
	                   Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
	            	}
    			}
        	}else{
        		Log.d(TAG, "WriteMAC : invalid data");
        	        Intent intent = new Intent(WIMAX_LINE_TEST_WRITEMAC_ACTION);
        	    	intent.putExtra(WRITEMAC_RETURNVAL, 0);
    	        	if(mContext != null) {
    	        		mContext.sendBroadcast(intent);
            			Log.d(TAG, "WRITEMAC_RETURNVAL : sendBroadcast (0)!!!!!");
    	        	} else {
    	               Log.d(TAG, "WRITEMAC_RETURNVAL :  mContext = null!!!!!");
    	        	}
        	}        	
        }
    }
    
	/**
	 * Polls without sleeping for as long as the device stays open and thr is not interrupted. Each
	 * pass that finds qCTMsg non-empty posts doUpdateGUI, so one waiting message can queue several
	 * posts; the emptiness check in doUpdateGUI turns the extra posts into no-ops.
	 */
	private Runnable mTask = new Runnable() {
		@Override
		public void run() {
			Log.d(TAG, "Thread Start >>>>");
	        while (m_ret == HIM_MNG_RET_SUCCESS && !thr.isInterrupted()) {
	       		// Holds the queue's monitor only while checking emptiness; the message is removed
	       		// later, on the main thread.
	       		synchronized ( mWiMAXNative.qCTMsg ) {
	            	if( !mWiMAXNative.qCTMsg.isEmpty() ) { 			
	                	mHandler.post( doUpdateGUI );
	            	}
	        	}
	    	}
	        Log.d(TAG, "Thread stop.");
	    }
	};

    /**
     * Runs on the main thread through mHandler. It takes the head message with peek then poll,
     * sends data messages to ProcessData, and only logs acknowledgements and other codes.
     */
    private Runnable doUpdateGUI = new Runnable() {
        @Override
        public void run() {
           	if( !mWiMAXNative.qCTMsg.isEmpty()) {
        		WiMAXNative.CTMsgPkt msgPkt = mWiMAXNative.qCTMsg.peek();
        		mWiMAXNative.qCTMsg.poll();

        		if(msgPkt.code == CT_CODE_CT_DATA) {
        			Log.d(TAG, "<<< CT_CODE_CT_DATA");
        			ProcessData(msgPkt);
        		} else if(msgPkt.code == CT_CODE_CT_ACK) {
        			Log.d(TAG, "<<< CT Ack");
        		} 
        		else{
        			Log.d(TAG, "msgPkt.code : " + msgPkt.code);
        		}
        	}
        }
    };
    
    /**
     * Reader thread named "RecvCTMsg" running mTask. Write_Read_MAC starts it, and onDestroy
     * interrupts it.
     */
    Thread thr = new Thread(null, mTask, "RecvCTMsg");

    /**
     * Acts only on data messages in the system-info group with the MAC-address id; everything else
     * is logged. A match shows the data in TextView01 and broadcasts READMAC_RETURNVAL as retdata
     * plus the data, e.g. "1" + "001122334455".
     */
    private void ProcessData(WiMAXNative.CTMsgPkt msgPkt)
    {
        Log.d(TAG, "<<<< ProcessData");
        if(msgPkt.code == CT_CODE_CT_DATA){
        	if(msgPkt.gId == CT_GID_SYS_INFO){
        		if(msgPkt.msgId == CT_SYS_INFO_MAC_ADDR){
        		     String data = msgPkt.data;
        		     Log.d(TAG, "[CT_SYS_INFO_MAD_ADDR]"+data);

        		     TextView eTxt = (TextView)findViewById(R.id.TextView01);
        		     eTxt.setText(data);
        		     String retmacdata = retdata+data;
        		     Intent intent = new Intent(WIMAX_LINE_TEST_READMAC_ACTION);
        		     intent.putExtra(READMAC_RETURNVAL, retmacdata);
                   	if(mContext != null) {
                		mContext.sendBroadcast(intent);
                		Log.d(TAG, "READMAC_RETURNVAL : sendBroadcast : " + retmacdata);
            	} else {
                   Log.d(TAG, "READMAC_RETURNVAL :  mContext = null!!!!!");
                	}        		     
                   	}else{
            			Log.d(TAG, "msgPkt.msgId : " + msgPkt.msgId);        				
        		}
        	}else{
        		Log.d(TAG, "msgPkt.gId : " + msgPkt.gId);
        	}
        }else{
        	Log.d(TAG, "msgPkt.code : " + msgPkt.code);
        }
    }
    
    /**
     * Runs a single native EEPROM write with no power-on or open step, and replies with 1 or 0 on
     * EEPROMWRITE_ACTION.
     */
    public void Write_EEPROM(){
    	/** WIMAX_LINE_TEST_EEPROMWRITE_ACTION */
    	Log.d(TAG, "Write EEPROM >>> start !!!!");
    	boolean ret = mWiMAXNative.WiMAXEEPROMWrite();

        Intent intent = new Intent(WIMAX_LINE_TEST_EEPROMWRITE_ACTION);
        if(ret){
        	Log.d(TAG, "Writing EEPROM >>> success!!!!!");
        	intent.putExtra(EEPROMWRITE_RETURNVAL, 1);
        }
        else{
        	Log.d(TAG, "Writing EEPROM >>> fail !!!!!");
        	intent.putExtra(EEPROMWRITE_RETURNVAL, 0);
        }
    	if(mContext != null) {
            mContext.sendBroadcast(intent);
    		Log.d(TAG, "EEPROMWRITE_RETURNVAL : sendBroadcast (success : 1, fail : 0)!!!!!");
    	} else {
           Log.d(TAG, "EEPROMWRITE_RETURNVAL :  mContext = null!!!!!");
    	}
    }
    
    /**
     * Runs a single native certificate check and replies with 1 for true or 0 for false on
     * CHECKCER_ACTION.
     */
    public void CheckCertification(){
    	/** WIMAX_LINE_TEST_CHECKCER_ACTION */
    	Log.d(TAG, "Check Certification >>> start !!!!");
    	boolean ret = mWiMAXNative.WiMAXCheckCer();

        Intent intent = new Intent(WIMAX_LINE_TEST_CHECKCER_ACTION);

        if(ret){
        	Log.d(TAG, "Check Certification >>> success!!!!!");
        	intent.putExtra(CHECKCER_RETURNVAL, 1);
        }
        else{         
        	Log.d(TAG, "Check Certification >>> fail !!!!!");
        	intent.putExtra(CHECKCER_RETURNVAL, 0);
        }
    	if(mContext != null) {
            mContext.sendBroadcast(intent);
    		Log.d(TAG, "CHECKCER_RETURNVAL : sendBroadcast!!!!!");
    	} else {
           Log.d(TAG, "CHECKCER_RETURNVAL :  mContext = null!!!!!");
    	}	
    }
    
	
	@Override
	public void onClick(View v) {
		// Every handler runs on the main thread, including the power, open and write waits.
		// Button05 performs a read, and its MAC appears in TextView01 only once thr is running.
		switch (v.getId()) {
		case R.id.Button01:
			Write_EEPROM();
			break;
		case R.id.Button02:
			PowerOnOff(true);
			break;
		case R.id.Button03:
			PowerOnOff(false);
			break;			
		case R.id.Button04:
			WriteMAC();
			break;
		case R.id.Button05:
			Write_Read_MAC(false);//true : write mac, false : read mac
			break;
		case R.id.Button06:
			// Falls through to default, which only breaks.
			CheckCertification();
		default:
			break;
		}
	}
}
