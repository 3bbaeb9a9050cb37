/*
 * Keeps one process-wide set of session values, such as the token, roll product config, login and
 * offline flags, user name and id, and collection name and id lists, reached through getInstance.
 * It also offers a screen-size check.
 */
package com.calvolin.JSONCommunicator;

import android.content.Context;
import android.content.res.Configuration;

import java.util.ArrayList;

public class UserInfo {
	/**
	 * Created when the class loads; the private constructor keeps this the only instance, so every
	 * caller reads and writes the same fields.
	 */
	private static final UserInfo INSTANCE = new UserInfo();
	
	public String strAuthenticationToken="";
	public String strRollProductConfig="";
	public boolean isLogin = false;
	public boolean isOffline = false;
	public String strUserName="";
	public String strUserId="";
	public ArrayList<String> m_strArrayCollName;
	public ArrayList<String> m_strArrayCollIDs;
	
	private UserInfo() {
	}
		 
	/**
	 * @return The logged in users information  
	 */
	public static UserInfo getInstance() {
		return INSTANCE;
	}
	
	/**
	 * @return Find whether screen size belongs to tablet or mobile 
	 */
	public boolean isTab(Context context)
	{
		// Masks screenLayout down to its size bits and treats both LARGE and XLARGE as a tablet,
		// so NORMAL and SMALL screens give false.
		return (context.getResources().getConfiguration().screenLayout &
			    Configuration.SCREENLAYOUT_SIZE_MASK) ==
			        Configuration.SCREENLAYOUT_SIZE_LARGE || (context.getResources().getConfiguration().screenLayout &
			                Configuration.SCREENLAYOUT_SIZE_MASK) ==
			                   Configuration.SCREENLAYOUT_SIZE_XLARGE;
	}		
}
