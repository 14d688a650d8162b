/*
 * A thread that sends TetrisView.MSG_LONG_CLICK to a handler repeatedly while a press is held.
 */
package com.melvito;

import android.os.Handler;
import android.os.Message;

public class LongClickChecker  extends Thread{
	public static int CHECKER_RUN;
	public static int CHECKER_END;
	
	private int mStatus;
	private Handler mHandle;
	
	public LongClickChecker(Handler handle) {
		mHandle = handle;
		mStatus = CHECKER_RUN;
	}

	/**
	 * Sends TetrisView.MSG_LONG_CLICK to the handler every 200 ms; an interrupt ends the thread.
	 */
	public void run() {
		try {
			while(true){
				// With any other status it loops without sleeping.
				if(mStatus == CHECKER_RUN ){
					
					sleep(200); //wait 200 ms
					
					Message msg = new Message();
					msg.what = TetrisView.MSG_LONG_CLICK;
					mHandle.sendMessage(msg);
				} else if(mStatus == CHECKER_END){
					return;
				}
			}
		} catch (InterruptedException e) {
			mStatus = CHECKER_END;
		}
		
	}

}
