/*
 * Process-wide registry that hands out one Session per non-empty id, creating and storing it on
 * the first request.
 */
package com.wellebex.message.net;

import android.content.Context;

import com.wellebex.message.HsSessionException;

import java.util.HashMap;

/**
 *  创建或管理session类。
 */
public class HsSessionManager { 
	/**
	 * Static, so every caller shares the same id-to-session map.
	 */
	private static HashMap<String, Session> sSessionMap = new HashMap<String, Session>();
	
	   public static Session createSession(String id,Context ctx)
	   throws HsSessionException{
		    if(null == id || id.isEmpty()){
		    	throw new HsSessionException("session id can't null.");
		    }
			Session aSession = null;
			// An id that is already known returns the stored session, and ctx is ignored in that
			// case.
			if(sSessionMap.containsKey(id)){
				aSession = sSessionMap.get(id);
			}else{
				aSession = new Session(ctx);
				aSession.setId(id);
				sSessionMap.put(id, aSession);
			}
			return aSession;
		}
}
