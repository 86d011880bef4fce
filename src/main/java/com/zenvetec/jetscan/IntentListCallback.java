package com.zenvetec.jetscan;

import android.content.Intent;

import java.util.List;

/**
 * Receives the result intent along with short and full forms of the messages.
 */
public interface IntentListCallback {
	
	/**
     * this is the completion of the user's selection
     */
    public void deliverResult(Intent intent, List<String> abbrevMessages, 
    		                  List<String> fullMessages);

}
