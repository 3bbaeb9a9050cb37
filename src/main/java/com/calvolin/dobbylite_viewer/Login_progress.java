/*
 * Runs a login against a web service in the background while a small dialog with animated dots is
 * shown. onPreExecute shows the dialog and starts the dot Runnable on a Handler. doInBackground
 * reads the login dialog's fields, validates the user and fills the shared UserInfo singleton;
 * when the user is valid, it also fetches the role's product configuration and stores it with the
 * credentials in the local database. onPostExecute stops the animation, closes the dialog, and
 * then either refreshes the activity's collection spinner or shows the server's message.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.ParseJSON;
import com.calvolin.JSONCommunicator.RollProductConfigResult;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.globalstruct.Setting;

import java.util.ArrayList;

import org.json.JSONObject;

class Login_progress extends AsyncTask<String, Void, Void> {

	DesignActivity mainContext;
	/**
	 * Set only after the server accepts the user, and onPostExecute branches on it, so a later
	 * failure in the product fetch still counts as a successful login.
	 */
	boolean bIsValidUser = false;
	int nTotalCollection = 0;
	/**
	 * Holds the server's reply text. It stays empty if an exception happens before any reply is
	 * read, and a null reply is shown as a server-not-found toast.
	 */
	String strMessage = "";
	Dialog pd;
	
	/**
	 * Created in onPreExecute on the UI thread and shared with mAction, which reposts itself
	 * through it until onPostExecute removes the callback.
	 */
	Handler mHandler;
	
	public Login_progress(DesignActivity context) {
		mainContext = context;
	}

	@Override
	protected void onPostExecute(Void result) {
		
		super.onPostExecute(result);
		try
		{
			// Stops the dot animation before the dialog it writes into is dismissed.
			mHandler.removeCallbacks(mAction);
			mHandler	=	null;
			
			if(pd	!= null)
			{
				pd.dismiss();
			}
		
			if(bIsValidUser)
			{
				Toast.makeText(mainContext, "Login Successfully..", Toast.LENGTH_LONG).show();
				
				mainContext.update_collection_spinner();
				
				// The login dialog is closed only on success, so a failed attempt leaves the
				// entered values in place for another try.
				mainContext.loginDialog.dismiss();
			}
			else
			{
				if(strMessage == null){
					Toast.makeText(mainContext, "Server Not Found...", Toast.LENGTH_LONG).show();
				}
				else{
					Toast.makeText(mainContext, strMessage, Toast.LENGTH_LONG).show();
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
	}

	@Override
	protected void onPreExecute() {

		pd = new	Dialog(mainContext);
        pd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        LayoutInflater inflater = (LayoutInflater) mainContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        
        final View dialogView = inflater.inflate(R.layout.progress_bar_non_incremental, null);
        
        pd.setContentView(dialogView);
        pd.setCanceledOnTouchOutside(false);
        Window win  = pd.getWindow();
        win.getAttributes().windowAnimations = R.style.dialog_animation;
        
        // Window size is given in pixels, not dp, so the dialog's physical size varies with screen
        // density.
        win.setLayout(360, 200);
        
        win.setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
       
        
        pd.show();
        
        mHandler = new Handler();
        // The first tick comes after 350 ms, and mAction then keeps rescheduling itself at the
        // same interval.
        mHandler.postDelayed(mAction, 350);
	}

	@Override
	protected Void doInBackground(String... params) {
	
		
		try
		{
			// Reads the fields of the activity's login dialog directly, so that dialog must still
			// exist when the task runs.
			EditText edtUser=(EditText)mainContext.loginDialog.findViewById(R.id.userNameEditText);
			EditText edtPassWord=(EditText)mainContext.loginDialog.findViewById(R.id.passwordEditText);
			
			String UserName=edtUser.getText().toString();
			String Password=edtPassWord.getText().toString();
			
			String strIPAddress;
			SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(mainContext);
			
			// The server address comes from the default shared preferences under the key
			// "IPAdress", with a fixed fallback, and is also kept in the Setting singleton for
			// later requests.
			strIPAddress	=	sp.getString("IPAdress", "203.0.113.10");
			Setting.getInstance().strIPAddress = strIPAddress;
			
			
			ParseJSON readJSON	= new ParseJSON("http://" + strIPAddress +"/SecurityService/SecurityQueryService.svc/webJson/DltValidateUser");
			readJSON.readLoginAuthJSON(UserName, Password);

			UserInfo cUserInfo	= UserInfo.getInstance();
			
			// On rejection the user is marked logged out and the server's message is kept for the
			// toast; nothing else is stored.
			if(readJSON.getIsValidUser() == false)
			{
				cUserInfo.isLogin = false;
				strMessage = readJSON.getMessage();
				return null;
			}
			
			bIsValidUser = true;
			String strAuthToken = null;
			
			strAuthToken	= readJSON.getAuthToken();
			cUserInfo.strAuthenticationToken = strAuthToken;
			cUserInfo.isLogin = true;
			cUserInfo.strUserName = UserName;
			cUserInfo.isOffline = false;
			String strUserId	=	readJSON.getUserId();
			cUserInfo.strUserId	=	strUserId;
			String rollId		=	readJSON.getRollId();
			// This address comes from the server reply, not from preferences, and it is the one
			// saved to the database below.
			String strIpAddress	= 	readJSON.getIpAddress();
			strMessage = readJSON.getMessage();
			
			try
			{
			
				readJSON	= new ParseJSON("http://" + strIPAddress + "/ProductService/ProductQueryService.svc/webJson/GetRoleProductConfigurationsForDLT");
				
				// The token and role id are inserted as raw JSON values, so parsing succeeds only
				// if each is already a JSON number or quoted string. A parse failure lands in the
				// inner catch and skips the product list and the database writes.
				String strJson	= "{\"RoleProductConfigurationFilterDto\":{\"AuthenticationToken\":" + strAuthToken + ",\"IsProductTypeGroup\":false,\"RoleId\":" + rollId + "}}" ;
				JSONObject jTxtSearchObj	= new JSONObject(strJson);
				readJSON.readRoleProductConfig(jTxtSearchObj);
				
				cUserInfo.strRollProductConfig = readJSON.getRollProductConfig(); 
				
				// An empty-URL ParseJSON serves only as a parser for the configuration text
				// already fetched.
				ParseJSON roleReader	= new ParseJSON("");
				roleReader.parseRoleProductConfig(cUserInfo.strRollProductConfig);
				ArrayList<RollProductConfigResult> cRollProductConfigResult = roleReader.getRollProductConfigResults();
				
				fillProductList(cRollProductConfigResult);
				
				DBAdapter m_myDBAdapter	= new DBAdapter(mainContext, "DobbyLiteDB");
				m_myDBAdapter.open();
				
				// Credentials and the server-reported address are saved as settings rows, with the
				// password setting passed through DBAdapter.passwordHash.
				m_myDBAdapter.insertSettinginRow("UserId",strUserId);
				m_myDBAdapter.insertSettinginRow("UserName",UserName);
				m_myDBAdapter.insertSettinginRow("Password",DBAdapter.passwordHash(Password));
				m_myDBAdapter.insertSettinginRow("IPAddress",strIpAddress);
				m_myDBAdapter.insertUserMasterRow(strUserId, UserName, Password, strIpAddress);
			}
			catch(Exception ex)
			{
				ex.toString();	
				ex.printStackTrace();
			}
			
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}
		return null;
	}
	
	// Animates the "please wait" dots while the login is running
	Runnable mAction = new Runnable() {

		@Override
		public void run() {
			TextView tView	=	(TextView)pd.findViewById(R.id.plz_weight);
			
			
			// Cycles through seven states: empty, then one to six dots. After "......" the else
			// branch clears the text and the cycle starts again.
			if(tView.getText().toString().equals(""))
			{
				tView.setText(".");
			}
			else if(tView.getText().toString().equals("."))
			{
				tView.setText("..");
			}
			else if(tView.getText().toString().equals(".."))
			{
				tView.setText("...");
			}
			else if(tView.getText().toString().equals("..."))
			{
				tView.setText("....");
			}
			else if(tView.getText().toString().equals("...."))
			{
				tView.setText(".....");
			}
			else if(tView.getText().toString().equals("....."))
			{
				tView.setText("......");
			}
			else
			{
				tView.setText("");
			}
			
			// Reschedules itself, so the animation runs until onPostExecute removes mAction from
			// mHandler.
			mHandler.postDelayed(this, 350);
		}
	};
	
	private void fillProductList(ArrayList<RollProductConfigResult> cRollProductConfigResult)
	{
		// A null or empty result list writes no rows.
		if(cRollProductConfigResult!=null && cRollProductConfigResult.size()>0)
		{
			prepareListData(cRollProductConfigResult);
		}
	}
	
	private void prepareListData(ArrayList<RollProductConfigResult> cRollProductConfigResult)
	{
		 UserInfo cUserInfo	= UserInfo.getInstance();
		 DBAdapter myDBAdapter	= new DBAdapter(mainContext, "DobbyLiteDB");
		 myDBAdapter.open();
		
		for(int k=0;k<cRollProductConfigResult.size();k++)
		{
				RollProductConfigResult RollProductConfigResultTemp = cRollProductConfigResult.get(k);
				// Writes one row per product type and group pair. For example, two types with
				// three and zero groups give three rows, and a type with no groups gives none.
				for(int j=0;j<RollProductConfigResultTemp.productGroup.size() ;j++)
				{
					myDBAdapter.insertRoleProductRow(cUserInfo.strUserId, RollProductConfigResultTemp.strProductTypeId, 
							RollProductConfigResultTemp.strProductTypeName, 
							RollProductConfigResultTemp.productGroup.get(j).strProductGroupId, 
							RollProductConfigResultTemp.productGroup.get(j).strProductGroupName);
					
				}
			}
		}

	
}
