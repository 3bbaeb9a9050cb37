/*
 * Shows a dialog for saving the current design into a collection, or for adding a new collection
 * first. onCreateView fills the product type, product group and collection spinners, from the role
 * product config or from the local database. Their listeners keep m_strPdTypeID, m_strPdGroupID,
 * m_strCollectionID and m_strCollName in step with what is selected. The OK button and the
 * add-collection dialog both start SaveDesignDltInCollection, and bSaveCollection chooses its
 * mode: design or collection. That task posts JSON to the server when a network is active,
 * otherwise writes files and database rows locally, and onPostExecute reports the outcome.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Base64;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.JSONCommunicator.ParseJSON;
import com.calvolin.JSONCommunicator.RollProductConfigResult;
import com.calvolin.JSONCommunicator.SearchResult;
import com.calvolin.JSONCommunicator.UserInfo;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.globalstruct.Setting;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;

import org.json.JSONObject;

/**
 * The dialog fragment must be hosted by a DesignActivity that also implements SaveAs_Communicator,
 * because both casts are made on the host activity.
 */
public class SaveAs extends DialogFragment
{
	// Communicator Interface to transfer info from Activity to Fragment
	interface SaveAs_Communicator
	{
		/**
		 * Returns the path of the design file whose bytes are uploaded or copied into the
		 * collection folder; the PNG beside it is found by replacing "dlt" with "png" in this
		 * path.
		 */
		String getFilePath();
	}
	
	/**
	 * Set in onAttach from the host activity; a host that does not implement the interface throws
	 * ClassCastException there.
	 */
	SaveAs_Communicator SaveAsCommu;
	
	/**
	 * ID of the selected product type, seeded in onCreateView and updated by the spinner
	 * listeners; it goes into collection lookups, local collection rows and every JSON body.
	 */
	String 			  	 m_strPdTypeID;
	/**
	 * ID of the selected product group, kept together with m_strPdTypeID.
	 */
	String 			  	 m_strPdGroupID;
	/**
	 * ID of the chosen collection, looked up by name in m_cCollectionID_NAME when a collection is
	 * selected; it names the local collection folder.
	 */
	String 				 m_strCollectionID;
	String 				 m_strCollName;
	/**
	 * Inflated layout, kept so the listeners and the background task can find the spinners and the
	 * design-name field later.
	 */
	View 				 rootView;
	/**
	 * Collection names shown in the collection spinner, in the same order as its items. The
	 * adapters wrap this list itself, so a refill changes what they show.
	 */
	List<String>    	 listCollectionName;
	/**
	 * Maps each collection name to its ID. Equal names collapse to one key, and the last put wins.
	 */
	HashMap<String,String> m_cCollectionID_NAME;
	/**
	 * True while a new collection is being saved, false while a design is saved; the task and its
	 * progress title branch on it.
	 */
	boolean				 bSaveCollection=false;
	/**
	 * Name field of the add-collection dialog, assigned each time that dialog opens; the offline
	 * collection save reads it directly.
	 */
	EditText			 edtColl_Name;
	
	
	//Activity Context Assign to Interface
	@Override
	public void onAttach(Activity activity) 
	{
		// The framework's attach work runs first, then the host is kept as the communicator.
		super.onAttach(activity);
		SaveAsCommu = (SaveAs_Communicator) activity;
	}
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		// Inflated with attachToRoot false, so the returned view becomes the dialog's content.
		rootView = inflater.inflate(R.layout.new_save_design_dialog, container, false);
		
		// The title feature is removed here, before the dialog's content view is set, which is
		// when the window accepts feature requests.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		getDialog().getWindow().setGravity(Gravity.CENTER);
		
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
		
		// FLAG_NOT_TOUCH_MODAL lets touches outside the dialog reach the window behind it.
		getDialog().getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		
		
		ImageView addDesign = (ImageView) rootView.findViewById(R.id.add_design_img);
		
		// Tapping the add image opens a second, separate dialog that asks for a new collection
		// name.
		addDesign.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				final Dialog Save_Coll_dialog = new Dialog(getActivity(),R.style.FullHeightDialog);
				Save_Coll_dialog.getWindow().setGravity(Gravity.CENTER);
				Save_Coll_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
				Save_Coll_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
				WindowManager.LayoutParams wmlp = Save_Coll_dialog.getWindow().getAttributes();
				wmlp.width  = ViewGroup.LayoutParams.WRAP_CONTENT;
				wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
				Save_Coll_dialog.setContentView(R.layout.save_collection_to_phone);
				Save_Coll_dialog.show();
				// Removes the dim so the screen behind stays undimmed.
				Save_Coll_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				Save_Coll_dialog.getWindow().setAttributes(wmlp);
				
				edtColl_Name = (EditText) Save_Coll_dialog.findViewById(R.id.edtTxtNewColl);
				
				
				Button save_collection_ok       = (Button) Save_Coll_dialog.findViewById(R.id.save_ok);
				save_collection_ok.setBackgroundColor(Color.LTGRAY);
				// Saves the new collection under the typed name; an empty name only shows a toast
				// and leaves the dialog open.
				save_collection_ok.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						String strCollName=edtColl_Name.getText().toString();
						// Set before the empty check, so onPreExecute and doInBackground take the
						// collection path; the name reaches the task as params[0].
						bSaveCollection=true;
						if(strCollName.isEmpty())
						{
							Toast.makeText(getActivity(), "Please Enter Collection Name",Toast.LENGTH_LONG).show();
						}
						else
						{
							// The dialog closes right after the task starts, since the task
							// reports its result through toasts and spinner updates.
							SaveDesignDltInCollection cSaveDesignDltInCollection=new SaveDesignDltInCollection((DesignActivity) getActivity());      
							cSaveDesignDltInCollection.execute(strCollName);
							Save_Coll_dialog.dismiss();
						}	
					}
				});
				
				Button save_collection_cancel    = (Button) Save_Coll_dialog.findViewById(R.id.save_cancel);
				save_collection_cancel.setBackgroundColor(Color.LTGRAY);
				save_collection_cancel.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						Save_Coll_dialog.dismiss();
					}
				});
			}
		});

		// Locals below build listPDType (type names in order) and listProductRole (type name to
		// its group names), which drive the two product spinners.
		UserInfo cUserInfo=UserInfo.getInstance();
		ParseJSON readJSON;
		List<String> listPDGroup   = null;
		HashMap<String,List<String>> listProductRole = new HashMap<String,List<String>>();
		m_cCollectionID_NAME = new HashMap<String,String>();
		listCollectionName=new ArrayList<String>();
		DBAdapter m_myDBAdapter;
		List<String> listPDType=new ArrayList<String>();
		final ArrayList<RollProductConfigResult> cFinalRollProductConfigResult;
		ArrayList<RollProductConfigResult> cRollProductConfigResult=null;
		RollProductConfigResult RollProductConfigResultTemp;
		
		//Build Product Type and Product Group lists from role config or local database
		
		m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
		m_myDBAdapter.open();
		
		// This branch builds the lists from the role product config parsed by ParseJSON; the else
		// branch builds them from the local product table.
		if(cUserInfo.strRollProductConfig!="")
		{
			readJSON = new ParseJSON("");
			readJSON.parseRoleProductConfig(cUserInfo.strRollProductConfig);
			cRollProductConfigResult=readJSON.getRollProductConfigResults();
			
			if(cRollProductConfigResult!=null)
			{
				// One pass per config entry: its type name goes into listPDType and its group
				// names become the list stored under that type in listProductRole.
				for (int k = 0; k < cRollProductConfigResult.size(); k++) 
				{
					RollProductConfigResultTemp=cRollProductConfigResult.get(k);
					listPDType.add(RollProductConfigResultTemp.strProductTypeName);
					listPDGroup=new ArrayList<String>();
					for (int j = 0; j < RollProductConfigResultTemp.productGroup.size(); j++) 
					{
						listPDGroup.add(RollProductConfigResultTemp.productGroup.get(j).strProductGroupName);
					}
					listProductRole.put(listPDType.get(k), listPDGroup);
				}
				
				// Seeds the selection with the first type and its first group. This needs at least
				// one entry, and the first entry needs at least one group.
				m_strPdTypeID=cRollProductConfigResult.get(0).strProductTypeId;
				m_strPdGroupID=cRollProductConfigResult.get(0).productGroup.get(0).strProductGroupId;
			}
		}
		else
		{
			// Each row of this cursor carries the type ID in column 1, the type name in 2 and the
			// group ID in 3; several rows can share a type.
			Cursor productTypeCur = m_myDBAdapter.getProductGroupName();
			String strProductType;
			int nKey=0;
			
			if (productTypeCur.getCount() >= 1) 
			{ // if there is at least one row then put the names in array
				if (productTypeCur.moveToFirst()) 
				{
					// The type ID comes from the first row only; the type listener replaces it
					// later.
					m_strPdTypeID=productTypeCur.getString(1);
		            do 
		            {
		            	strProductType=productTypeCur.getString(2);
		            
		            	// The first type always gets added; later rows are added only if their
		            	// type name is new, so listPDType holds each type once.
		            	if(listPDType.size() == 0)
		            	{  
		            		listPDType.add(strProductType); 
		            		// Collects that type's product names from column 4 of the second
		            		// cursor, skipping names already in the list.
		            		Cursor productCur = m_myDBAdapter.getProductName(strProductType);
		            		listPDGroup=new ArrayList<String>();
		            		if (productCur.moveToFirst()) 
		            		{
					            do 
					            {
					            	m_strPdGroupID=productTypeCur.getString(3);
					            	String strProduct=productCur.getString(4);
					            	if(listPDGroup.size() == 0)
					            		listPDGroup.add(strProduct);
					            	else if(!listPDGroup.contains(strProduct))
					            		listPDGroup.add(strProduct);
					            }while (productCur.moveToNext());
		            		}
		            		// nKey counts the types added so far, so listPDType.get(nKey) is the
		            		// type just added. For type rows A, A, B the keys go A then B, with
		            		// nKey ending at 2.
		            		listProductRole.put(listPDType.get(nKey), listPDGroup);
		            		nKey++;
		            	}
		            	else
		            	{
		            		if(!listPDType.contains(strProductType) )
			            	{
		            			listPDGroup=new ArrayList<String>();
				            	listPDType.add(strProductType);
				            	Cursor productCur = m_myDBAdapter.getProductName(strProductType);
				            	if (productCur.moveToFirst()) 
				            	{
						            do 
						            {
						            	String strProduct=productCur.getString(4);
						            	if(listPDGroup.size() == 0)
						            		listPDGroup.add(strProduct);
						            	else if(!listPDGroup.contains(strProduct))
						            		listPDGroup.add(strProduct);
						            	
						            }while (productCur.moveToNext());
				            	}
				            	listProductRole.put(listPDType.get(nKey), listPDGroup);
				            	nKey++;
			            	}	
		            	}
		            }while (productTypeCur.moveToNext());
		        }
			} 
		}
		
		// A final copy of the config results, so the anonymous listeners below can read it; it is
		// null when the database branch ran.
		cFinalRollProductConfigResult=cRollProductConfigResult;
		Spinner sPDType = (Spinner)rootView.findViewById(R.id.product_type_spinner);
       
        // Application of the Array to the Spinner Adapter.
		ArrayAdapter<String> adpPDType = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listPDType);
		// The group spinner starts with the groups of the first type, or with an empty list when
		// no type was found.
		sPDType.setAdapter(adpPDType);
		
		if(listPDType.size() > 0)
			listPDGroup = listProductRole.get(listPDType.get(0));
		
		Spinner sPDGroup =(Spinner) rootView.findViewById(R.id.product_group_spinner);           
		if(listPDGroup == null)
        	listPDGroup = new ArrayList<String>();
		
        ArrayAdapter<String> adpPDGroup = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listPDGroup);
        sPDGroup.setAdapter(adpPDGroup);
        
        Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);           
        // Fills listCollectionName and m_cCollectionID_NAME for the seeded IDs before the adapter
        // wraps that list.
        getCollectionByPDTypeAndGroup(m_strPdTypeID,m_strPdGroupID);
        ArrayAdapter<String> adpCollName = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listCollectionName);
        sCollectionName.setAdapter(adpCollName);
        
        // Keeps the chosen collection's name and ID in sync. For example, position 2 picks the
        // third name, and its ID comes from the map.
        sCollectionName.setOnItemSelectedListener(new OnItemSelectedListener() 
        {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				m_strCollName = listCollectionName.get(arg2);
				m_strCollectionID=m_cCollectionID_NAME.get(m_strCollName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
        
        // On a group change, works out the type and group IDs, then reloads the collections for
        // them and rebinds the collection spinner.
        sPDGroup.setOnItemSelectedListener(new OnItemSelectedListener() 
        {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				RollProductConfigResult RollProductConfigResultTemp;
				if(cFinalRollProductConfigResult!=null)
				{
					// Config mode: the type comes from the type spinner's position and the group
					// from this spinner's position, both used as indexes into the config results.
					RollProductConfigResultTemp=cFinalRollProductConfigResult.get(sPDType.getSelectedItemPosition());
					if(RollProductConfigResultTemp!=null)
					{
						m_strPdTypeID=RollProductConfigResultTemp.strProductTypeId;
						m_strPdGroupID=RollProductConfigResultTemp.productGroup.get(arg2).strProductGroupId;
						getCollectionByPDTypeAndGroup(m_strPdTypeID,m_strPdGroupID);
						Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
						ArrayAdapter<String> adpCollName = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listCollectionName);
						sCollectionName.setAdapter(adpCollName);
					}
				}
				else
				{
					// Database mode: the IDs come from the product rows by matching the selected
					// type name (column 2) and group name (column 4).
					DBAdapter m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
					m_myDBAdapter.open();
					Cursor productTypeCur = m_myDBAdapter.getProductGroupName();
					// nIndex makes only the first matching row set the IDs; later matches are
					// skipped.
					int nIndex=0;
					if (productTypeCur.moveToFirst()) 
					{
			                do 
			                {
			                	if(nIndex==0 && productTypeCur.getString(2).equals(sPDType.getSelectedItem()) && productTypeCur.getString(4).equals(arg0.getItemAtPosition(arg2)))
			                	{
			                		m_strPdTypeID=productTypeCur.getString(1);
			                		m_strPdGroupID=productTypeCur.getString(3);
			                		nIndex++;
			                	}
			                }while (productTypeCur.moveToNext());
			        }
					// listCollectionName is refilled in place, and a new adapter is set so the
					// spinner shows the new contents and selection.
					getCollectionByPDTypeAndGroup(m_strPdTypeID,m_strPdGroupID);
					Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
					ArrayAdapter<String> adpCollName = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listCollectionName);
					sCollectionName.setAdapter(adpCollName);
				}    	
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
        
        // On a type change, selects that type's first group and shows that type's groups in the
        // group spinner.
        sPDType.setOnItemSelectedListener(new OnItemSelectedListener() 
		{
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,int arg2, long arg3) 
			{
				List<String> listPDGroup = listProductRole.get(listPDType.get(arg2));
				RollProductConfigResult RollProductConfigResultTemp;
				if(cFinalRollProductConfigResult!=null)
				{
					// Config mode: the type's ID and its first group's ID are taken by the same
					// position.
					RollProductConfigResultTemp = cFinalRollProductConfigResult.get(arg2);
					m_strPdTypeID=RollProductConfigResultTemp.strProductTypeId;
					m_strPdGroupID=RollProductConfigResultTemp.productGroup.get(0).strProductGroupId;
				}
				else
				{
					DBAdapter m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
					m_myDBAdapter.open();
					Cursor productTypeCur = m_myDBAdapter.getProductGroupName();
					int nIndex=0;
					if (productTypeCur.moveToFirst()) 
					{
			                do 
			                {
			                	// Database mode: the first row whose type name matches sets both
			                	// IDs, so the group ID is that of the type's first product row.
			                	if(nIndex==0 && productTypeCur.getString(2).equals(listPDType.get(arg2)))
			                	{
			                		m_strPdTypeID=productTypeCur.getString(1);
			                		m_strPdGroupID=productTypeCur.getString(3);
			                		nIndex++;
			                	}
			                }while (productTypeCur.moveToNext());
			        }
				}
				// A type with no entry in listProductRole leaves the group spinner as it was.
				if(listPDGroup!=null)
				{
					ArrayAdapter<String> adpPDGroup = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listPDGroup);
					sPDGroup.setAdapter(adpPDGroup);
				}
			}
			@Override
			public void onNothingSelected(AdapterView<?> arg0) 
			{
			}
		});
		//Cancel Button Action if User Cancel Save As Action
		Button cancelButton = (Button) rootView.findViewById(R.id.save_cancel);
		cancelButton.setOnClickListener(new OnClickListener()
		{
			@Override
			public void onClick(View v) 
			{
					// Closes the dialog without saving and turns the activity's action bar back
					// on.
					getDialog().dismiss();
					DesignActivity.m_bEnableActionBar=true;
					// Rebuilds the options menu so the re-enabled action bar state takes effect.
					getActivity().invalidateOptionsMenu();
			}
		});
		
		//OK Button Action saves the design into the selected collection
		Button okButton = (Button) rootView.findViewById(R.id.save_ok);
		okButton.setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				// getSelectedItemPosition returns a negative position when the collection spinner
				// is empty, so a design cannot be saved without a collection.
				if(((Spinner) rootView.findViewById(R.id.collection_name)).getSelectedItemPosition() < 0)
				{
					Toast.makeText(getActivity(), "Please Enter Collection Name",Toast.LENGTH_LONG).show();
					return;
				}
				// Clears the flag so the task saves a design, even if a collection was added
				// before in this dialog.
				bSaveCollection=false;
				SaveDesignDltInCollection cSaveDesignDltInCollection=new SaveDesignDltInCollection((DesignActivity) getActivity());      
				// The design path ignores params, so an empty string is passed.
				cSaveDesignDltInCollection.execute("");
				DesignActivity.m_bEnableActionBar=true;
				getActivity().invalidateOptionsMenu();
			}
		});
		
		return rootView;
	}
	
	//Load Collection Name w.r.t Product Type and Product Group
	public void getCollectionByPDTypeAndGroup(String m_strPdTypeID, String m_strPdGroupID) 
	{
		// The parameters shadow the fields with the same names; the caller's values are used, not
		// the fields.
		DBAdapter m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
		m_myDBAdapter.open();
		String strCollectionID,strCollectionName;
		Cursor cursor = m_myDBAdapter.getCollectionFORProductRole(m_strPdTypeID,m_strPdGroupID);
		// Both structures are cleared together so names and IDs stay paired; an empty cursor
		// leaves both empty.
		m_cCollectionID_NAME.clear();
		listCollectionName.clear();
		if(cursor.moveToFirst())
		{
			do
			{
				// Column 0 holds the collection ID and column 1 its name.
				strCollectionID = cursor.getString(0);
				strCollectionName = cursor.getString(1);
				listCollectionName.add(strCollectionName);
				m_cCollectionID_NAME.put(strCollectionName, strCollectionID);
			} while (cursor.moveToNext());
			
		}
	}
	
	//Create JSON String for saving a newly added Collection through Services
	public String createJsonstrNewCollection(String[] strColName)
	{
		// Only strColName[0] is used. The body has one collection entry with the selected type and
		// group IDs, and is built as text for the caller to parse.
		UserInfo cUserInfo = UserInfo.getInstance();
		String strProductTypeId = ":\"" + m_strPdTypeID + "\"";
		String strProductGrpId  = ":\"" + m_strPdGroupID + "\"";
		// JSONObject.quote adds the surrounding quotes and escapes the name, so a name such as a"b
		// stays valid JSON.
		String strCollectionName = JSONObject.quote(strColName[0]);
		
		String strAuthToken = cUserInfo.strAuthenticationToken;
		String strCreatedBy = cUserInfo.strUserId;
		 
		// The token and user ID are placed with no added quotes, so they must already be JSON
		// values for the JSONObject parse in doInBackground to accept this text.
		String strJson = "{\"AuthenticationToken\":" + strAuthToken + ",\"CollectionMasters\":[{\"OrderNo\":1,\"State\":0,\"CollectionImage\":null,\"CollectionMasterId\":\"00000000-0000-0000-0000-000000000000\"," +
							"\"CollectionName\":" + strCollectionName + ",\"CreatedBy\":" + strCreatedBy + ",\"DesignMasters\":null";
		
						   strJson += ",\"IsDeleted\":false,\"ProductGroupId\"" + strProductGrpId + ",\"ProductTypeId\"" + strProductTypeId + "}]}";	  	
		
		return strJson;
	}
	
	/**
	 * Runs a design or collection save off the UI thread. onPreExecute shows progress,
	 * doInBackground does the file, network and database work, and onPostExecute dismisses the
	 * progress and reports the result.
	 */
	class SaveDesignDltInCollection extends AsyncTask<String, Void, Void> 
    {
		/**
		 * Becomes true only after a successful offline insert or when the server reports success;
		 * it stays false otherwise, including when an exception cuts the work short.
		 */
		boolean bIsSaved = false;
		/**
		 * True once a non-empty design name was read; onPostExecute uses it to tell a missing name
		 * apart from a failed save.
		 */
		boolean m_bHasDsnName = false;
		/**
		 * Kept so the result toasts and the design and collection refresh calls reach the
		 * DesignActivity that started the task.
		 */
		DesignActivity mainContext ;
		public SaveDesignDltInCollection(DesignActivity context) 
        {
			mainContext = context;
        }
		
		@Override
        protected void onPostExecute(Void result) 
		{
            super.onPostExecute(result);
            try
            {
            			// Connectivity is queried again here, so the branch below matches the
            			// state when the task finishes, which can differ from the one
            			// doInBackground saw.
            			ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            			NetworkInfo info = connectivityManager.getActiveNetworkInfo();
            			    
            			if(info == null) // No Internet Connectivity 
            			{
            				// Offline collection save: the spinner gets a new adapter because
            				// doInBackground appended the new name to listCollectionName.
            				if (bSaveCollection) 
    			            {
    			            	Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
    							ArrayAdapter<String> adpCollName = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listCollectionName);
    							sCollectionName.setAdapter(adpCollName);
    							Toast.makeText(mainContext, "Collection Added Successfully...", Toast.LENGTH_LONG).show();
    			            	mainContext.update_collection_spinner();
    			            	pd.dismiss();
    			            }
    			            else if(!bIsSaved)
    			            {
    			            	// Offline design save did not finish: with a name present it
    			            	// counts as a save error and closes the dialog; without a name the
    			            	// dialog stays open.
    			            	if (m_bHasDsnName) 
		            			{
						            Toast.makeText(mainContext, "Offline Saving Error..", Toast.LENGTH_LONG).show();
						            pd.dismiss();
						            getDialog().dismiss();
		            			}
    			            	else 
    	            			{
    						        Toast.makeText(getActivity(), "Please Enter Design Name",  Toast.LENGTH_LONG).show();
    						        pd.dismiss();
    	            			}
    			        } 
            				else
            				{
            					// Offline design save done: the activity's design list for the
            					// selected collection is refreshed and both dialogs close.
            					if (m_bHasDsnName) 
    			            {
            						Toast.makeText(mainContext, "Design Saved Offline Successfully...", Toast.LENGTH_LONG).show();
            						Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
	    			            	// The selected position indexes listCollectionName, so the
	    			            	// spinner and the list must still match here.
	    			            	int nSelCollection=sCollectionName.getSelectedItemPosition();
	    			            	String strColName=listCollectionName.get(nSelCollection);
    			            		mainContext.update_designs(strColName);
	    			            	pd.dismiss();
	    			           	 	getDialog().dismiss();
    			            }
    			            else
    			            {
    			            	Toast.makeText(getActivity(), "Please Enter Design Name",  Toast.LENGTH_LONG).show();
    			            	pd.dismiss();
    			            }
            				}   
	            		        
	        	    }
            		else
            		{	
		            	// Online collection save: the toast depends on bIsSaved, and the spinner
		            	// and the activity's collection spinner are refreshed in either case.
		            	if (bSaveCollection) 
		            	{
		            		Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
							ArrayAdapter<String> adpCollName = new ArrayAdapter<String>(getActivity(),android.R.layout.simple_spinner_item, listCollectionName);
							sCollectionName.setAdapter(adpCollName);
		            		// bIsSaved picks the toast: success when the server saved the
		            		// collection, a service error otherwise.
		            		Toast.makeText(mainContext, bIsSaved ? "Collection Added Successfully..." : "Service Error...", Toast.LENGTH_LONG).show();
		            		mainContext.update_collection_spinner();
		            		pd.dismiss();
		            	}
		            	else if(bIsSaved)
		            	{
		            		// Online design save done: same refresh and close steps as the offline
		            		// success path.
		            		if(m_bHasDsnName) 
		            		{
		            		   Toast.makeText(mainContext, "Design Saved Successfully...", Toast.LENGTH_LONG).show();
		            		   Spinner sCollectionName =(Spinner) rootView.findViewById(R.id.collection_name);
		            		   int nSelCollection=sCollectionName.getSelectedItemPosition();
		            		   String strColName=listCollectionName.get(nSelCollection);
		            		   mainContext.update_designs(strColName);
		            		   pd.dismiss();
		            		   getDialog().dismiss();
		            		}
		            		else 
            				{
		            		   Toast.makeText(getActivity(), "Please Enter Design Name",  Toast.LENGTH_LONG).show();
		            		   pd.dismiss();
            				}
		            	} 
		            	else
		            	{
		            		// Online design save failed: with a name it reports a service error
		            		// and closes; without one it asks for a name and stays open.
		            		if (m_bHasDsnName) 
		            		{
		            			Toast.makeText(mainContext, "Service Error...", Toast.LENGTH_LONG).show();
		            			pd.dismiss();
		            			getDialog().dismiss();
		            		}
            				else 
            				{
            					Toast.makeText(getActivity(), "Please Enter Design Name",  Toast.LENGTH_LONG).show();
            					pd.dismiss();
            				}
		            		
		            	}
		            	
            		}
		        }
            
            catch(Exception e) 
            {
                e.printStackTrace();
            }
        }
        /**
         * Progress dialog created in onPreExecute and dismissed in every onPostExecute branch that
         * does not throw.
         */
        private ProgressDialog pd;
        		
        @Override
        protected void onPreExecute() 
        {
              pd = new ProgressDialog(getActivity());
              // The title is chosen from bSaveCollection, which the click handler set before
              // calling execute.
              if (bSaveCollection) 
	            	pd.setTitle("Saving Collection...");
              else
            	    pd.setTitle("Saving Design...");
              pd.setMessage("Please wait.");
              // Not cancelable and indeterminate, so the user waits until onPostExecute dismisses
              // it.
              pd.setCancelable(false);
              pd.setIndeterminate(true);
              pd.show();

        }
        
       
		@Override
		protected Void doInBackground(String... params) 
		{
			// Every branch below opens its own adapter on the local database.
			DBAdapter m_myDBAdapter ;
			try
			{
				UserInfo cUserInfo=UserInfo.getInstance();
				ParseJSON readJSON;
				NetworkInfo info; 
				String strColl = "";
				String strDesMaster="";
				Setting cSetting=Setting.getInstance();		
				String strIPAddress=cSetting.strIPAddress;
				String strJson;
				JSONObject jTxtSearchObj;
				// Design mode: builds the save request, then saves locally when offline or posts
				// when connected.
				if(!bSaveCollection)
				{
					String strCreatedBy=cUserInfo.strUserId;
					// The endpoint is built from the host address in Setting.
					readJSON = new ParseJSON("http://"+strIPAddress+ "/ProductService/ProductPersistService.svc/webJson/SaveDesignCollectionForDltAndroid");
					strColl="";
					String strAuthToken = cUserInfo.strAuthenticationToken;
			
					// The design name is read from the dialog's field; the same text names the
					// saved .dlt and .png files.
					String strDesName=((EditText) rootView.findViewById(R.id.edtDesName)).getText().toString();
					String strDesignName=strDesName;
					if(strDesName.length()!=0 && strDesignName.length()!=0)
					{
						m_bHasDsnName = true;
						// Turns the name into a JSON fragment with a leading colon and a trailing
						// comma, so it can follow the "DesignAdvName" and "DesignName" keys
						// directly.
						strDesName = ":" + JSONObject.quote(strDesName) + ",";
						String strStartColl = "{\"AuthenticationToken\":" + strAuthToken + ",\"CollectionMaster\":{\"OrderNo\":0,\"State\":2,\"CollectionImage\":null,\"CollectionMasterId\":" + 
								                     m_strCollectionID + ",\"CollectionName\":" + JSONObject.quote(m_strCollName) + ",\"Count\":0,\"CreatedBy\":" + strCreatedBy + ",\"DesignMasters\":" +
								                     "[{\"OrderNo\":0,\"State\":0,\"ArticleId\":null,\"ArticleMaster\":null,\"BestFit\":null,\"ColorWayNo\":0,\"ColorWayThumbs\":null," +
								                     "\"ColorwayXML\":null,\"DesignAdvName\"" + strDesName + "\"DesignCreatedBy\":null,\"DesignCreatedOn\":null,\"DesignData\":null," +
								                     "\"DesignDeletedBy\":null,\"DesignDeletedOn\":null,\"DesignDescription\":null,";
					
						// The whole file is read into one array sized by file.length(); these
						// bytes are also what the offline and online copy branches write.
						String strFilePath = SaveAsCommu.getFilePath();
						File file     = null;
						byte[] bytes  = null;
						String strDltFile = null;
						file = new File(strFilePath);
						try 
						{
					        bytes = new byte[(int) file.length()];
					        FileInputStream fin= new FileInputStream(file);
					        fin.read(bytes);
					        // NO_WRAP leaves out line breaks so the Base64 text fits in a single
					        // JSON string. If the read fails, the exception is printed and
					        // strDltFile stays null.
					        strDltFile=Base64.encodeToString(bytes, Base64.NO_WRAP); 
					        fin.close();			    
					    } 
						catch (FileNotFoundException e)
					    {
					        System.out.println("File not found" + e);
					    }
					    catch (IOException e)
					    {
					        System.out.println("Exception while reading file " + e);
					    }
					    
					    // DesignDetail object, sent with the .dlt design type and the selected
					    // group and type IDs.
					    String strDesDetails = "\"DesignDetail\":{\"OrderNo\":0,\"State\":0,\"DesignAvgDent\":null,\"DesignDetailId\":\"00000000-0000-0000-0000-000000000000\",\"DesignDraftMasterId\"" +
					    					   ":null,\"DesignFinishEpi\":null,\"DesignFinishPpi\":null,\"DesignFinishWidth\":null,\"DesignGlm\":null,\"DesignGreyEpi\":null,\"DesignGreyPpi\":null," +
					    					   "\"DesignGreyWidth\":null,\"DesignGsm\":null,\"DesignId\":\"00000000-0000-0000-0000-000000000000\",\"DesignMonoDent\":null,\"DesignMonoEnds\":null," +
					    					   "\"DesignNoOfShaft\":0,\"DesignPegMasterId\":null,\"DesignReedCount\":null,\"DesignReedSpace\":null,\"DesignSelvDent\":null,\"DesignSelvEnd\":null," +
					    					   "\"DesignSizeWarp\":null,\"DesignSizeWeft\":null,\"DesignTotalDents\":null,\"DesignTotalEnds\":null,\"DesignTotalSelvEnd\":null," +
					    					   "\"DesignType\":\".dlt\",\"DesignUnit\":null,\"DesignWarpCount\":null,\"DesignWarpCountType\":null,\"DesignWarpMasterId\":null," +
					    					   "\"DesignWarpPly\":null,\"DesignWeftCount\":null,\"DesignWeftCountType\":null,\"DesignWeftMasterId\":null,\"DesignWeftPly\":null," +
					    					   "\"DesignerName\":null,\"ImageType\":14,\"IsDobChanged\":true,\"NoOfColorWay\":0,\"NumberOfColorWarp\":0,\"NumberOfColorWeft\":0," +
					    					   "\"ProductGroupId\":\"" + m_strPdGroupID + "\",\"ProductTypeId\":\"" + m_strPdTypeID + "\"},";
					
					    // Runs exactly once; the body finishes the design entry and closes the
					    // DesignMasters array with "}],".
					    for(int nInd=0;nInd<1;nInd++)
					    {
					    	strDesMaster = "\"DesignForApproval\":false," + 
					    						"\"DesignGreyFinishDetail\":null," +
					    						"\"DesignId\":\"00000000-0000-0000-0000-000000000000\"," +
					    						"\"DesignImage\":null," +
					    						"\"DesignMatchingSvs\":[]," +
					    						"\"DesignMatchings\":null," +
					    						"\"DesignModifiedBy\":null," +
					    						"\"DesignModifiedOn\":null," +
					    						"\"DesignName\"" + strDesName +
					    						"\"DesignSample\":false," +
					    						"\"DesignType\":\".dlt\"," +
					    						"\"DesignVariantName\":null," +
					    						"\"DisplayId\":null," +
					    						"\"DriveLetter\":null," +
					    						"\"FabricReference\":null," +
					    						"\"FolderId\":\"00000000-0000-0000-0000-000000000000\"," +
					    						"\"IsAddColorWay\":false," +
					    						"\"IsApproved\":null," +
					    						"\"IsDeleted\":false," +
					    						"\"IsDobby\":false,\"" +
					    						"IsLatest\":null," +
					    						"\"IsMatch\":false," +
					    						"\"IsMove\":false," +
					    						"\"IsNewDesign\":false," +
					    						"\"MainImage\":null," +
					    						"\"NoOfColorWay\":0," +
					    						"\"ProductFeatures\":null," +
					    						"\"ProductGroupId\":\"" + m_strPdGroupID + "\"," +
					    						"\"ProductTypeId\":\"" + m_strPdTypeID + "\"," +
					    						"\"ThumbImage\":null," +
					    						"\"Version\":null," +
					    						"\"WeaveImage\":null," +
					    						"\"ZoomImage\":null," +
					    						"\"dltFile\":null," +
					    						"\"strDltFile\":\"" + strDltFile + "\"," +
					    						"\"strThumbFile\":null}],";
					    }

					    // A null active network means offline. Then the design is stored in the
					    // local collection folder and database, and the method returns before the
					    // online branch.
					    info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					    if(info == null) // No Internet Connectivity
					    {
					    	DobbyLiteDoc dobbyliteDoc = ((DesignActivity)getActivity()).getDobbyLiteDoc();
					    	// When the open document was changed, it is written to the collection
					    	// folder through DobbyLiteDoc and its thumbnail is saved as PNG;
					    	// otherwise the source files are copied.
					    	if(dobbyliteDoc.m_bIsDobModify)
					    	{
					    		AssetManager asm = getActivity().getAssets();
					    		// Files live under the app's files directory in
					    		// DobbyCollection/<collection ID>/<design name>.dlt.
					    		String strDLTFilePath = getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID + "/" + strDesignName +".dlt";
					    		dobbyliteDoc.read_writeDLTFile(asm, strDLTFilePath, false);
					    		
					    		// The thumbnail comes from the active colorway of the document's
					    		// cloth data.
					    		Bitmap thumbBMP = dobbyliteDoc.getClothData().getActiveColorway().getThumbDesign();
					    	
					    		// mkdir creates only the last folder, so DobbyCollection must
					    		// already exist.
					    		File myDir = new File(getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID);
					    		myDir.mkdir();
					    	
					    		String fname= strDesignName +".png";
					    		File myBmpFile = new File (myDir, fname);
					    		if (myBmpFile.exists ()) 
					    			myBmpFile.delete (); 
					    		try 
					    		{
					                FileOutputStream out = new FileOutputStream(myBmpFile);
					                // PNG is lossless, so the quality value 100 has no effect on
					                // the output.
					                thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
					                out.flush();
					                out.close();
					    		} 
					    		catch (Exception e) 
					    		{
					    			e.printStackTrace();
					    		}

					    	}
					    	else
					    	{
					    		// Copy the passed DLT file and its PNG into the collection directory
					    		File collectionDir = new File(getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID);
					    	
					    		String strDLTFilePath = collectionDir.getAbsolutePath() +"/"+strDesignName+".dlt";
					    		FileOutputStream outStream = new FileOutputStream(strDLTFilePath);
					    		DataOutputStream outFile = new DataOutputStream (outStream);
					    		outFile.write(bytes, 0, bytes.length);
					    		outFile.close();
					    	
					    		String strPNGFileSource = strFilePath;
				    			// String.replace swaps every "dlt", not just the extension; for
				    			// example ".../dlt/a.dlt" becomes ".../png/a.png".
				    			strPNGFileSource        = strPNGFileSource.replace("dlt","png");
				    			file = new File(strPNGFileSource);
				    			bytes = new byte[(int) file.length()];
				    			FileInputStream fin= new FileInputStream(file);
				    			fin.read(bytes);
				    			fin.close();
				    			String strPNGFileDest   = collectionDir.getAbsolutePath() + "/" +strDesignName+".png";
				    			FileOutputStream outStream1 = new FileOutputStream(strPNGFileDest);
								DataOutputStream outFile1 = new DataOutputStream (outStream1);
								outFile1.write(bytes, 0, bytes.length);
								outFile1.close();
								// The same PNG bytes are also written into the BestFit and
								// ZoomImage subfolders, which mkdirs creates when they are
								// missing.
								for (String strImgDir : new String[] {"BestFit", "ZoomImage"})
								{
									new File(collectionDir, strImgDir).mkdirs();
									FileOutputStream outImg = new FileOutputStream(new File(collectionDir, strImgDir + "/" + strDesignName + ".png"));
									outImg.write(bytes);
									outImg.close();
								}
					    	}
						
						
						    	// Records the design in the collection-design and design tables
						    	// under a new random UUID.
						    	m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
								m_myDBAdapter.open();
								
								String strFabricID=UUID.randomUUID().toString();
								String strFabricName = ((EditText) rootView.findViewById(R.id.edtDesName)).getText().toString();
								// Flag values passed as strings: "1" for the local argument, "0"
								// for the new and deleted arguments.
								String strLocal=String.valueOf(1);
								String strNew = String.valueOf(0);
								String strDel = String.valueOf(0);
								//Saving Design in collection-design table offline
								m_myDBAdapter.insertCollDesignRow(strFabricID, strFabricName, m_strCollectionID, m_strCollName, strLocal);
								//Saving Design in design table offline
								m_myDBAdapter.insertDesignRow(strFabricID, strFabricName, strNew,strDel, strLocal);
								// Offline success is set without any server call; returning here
								// skips the online branch.
								bIsSaved = true;
								return null;
					    }
					    else if(info.isConnectedOrConnecting())
					    {
					    	// A network that is present but neither connected nor connecting skips
					    	// both branches, so bIsSaved stays false.
					    	strColl = strColl + strDesMaster;
					    	String strCollMaster = "\"IsDeleted\":false,\"ProductGroupId\":\"" + m_strPdGroupID + "\",\"ProductTypeId\":\"" + m_strPdTypeID + "\"},";
					    	String strEndColl = "\"IsAddColorWay\":false,\"IsMove\":false,\"RejectedDesignIds\":null}";
					    	// Order matters: opening fields, DesignDetail, the design entry
					    	// closing the array, the collection's closing fields, then the root's
					    	// closing fields.
					    	strColl   = strStartColl +  strDesDetails + strColl + strCollMaster + strEndColl;
					    
					    	strJson   = strColl;
					    	// Parsing the text first makes a malformed body throw here, before any
					    	// request; the outer catch then ends the task with bIsSaved false.
					    	jTxtSearchObj = new JSONObject(strJson);
					    	// Posts the request and returns the response text, which
					    	// parseSaveDsnForDLT reads for the saved flag.
					    	strJson       = readJSON.readJSON(jTxtSearchObj);
					    
					
							readJSON.parseSaveDsnForDLT(strJson);
							bIsSaved=readJSON.getIsSave();
					      
							// Local files are written only after the server confirms the save;
							// unlike the offline path, no database rows are added here.
							if(bIsSaved)
							{
								DobbyLiteDoc dobbyliteDoc = ((DesignActivity)getActivity()).getDobbyLiteDoc();
						    	if(dobbyliteDoc.m_bIsDobModify)
						    	{
						    		AssetManager asm = getActivity().getAssets();
						    		String strDLTFilePath = getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID + "/" + strDesignName +".dlt";
							    	dobbyliteDoc.read_writeDLTFile(asm, strDLTFilePath, false);
						    		
						    		Bitmap thumbBMP = dobbyliteDoc.getClothData().getActiveColorway().getThumbDesign();
						    	
						    		File myDir = new File(getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID);
						    		myDir.mkdir();
						    	
						    		String fname= strDesignName +".png";
						    		File myBmpFile = new File (myDir, fname);
						    		if (myBmpFile.exists ()) 
						    			myBmpFile.delete (); 
						    		try 
						    		{
										FileOutputStream out = new FileOutputStream(myBmpFile);
										thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
										out.flush();
										out.close();
						    		} 
						    		catch (Exception e) 
						    		{
						    			e.printStackTrace();
						    		}
						    	}
						    	else
						    	{
						    		// Copy the passed DLT file and its PNG into the collection directory
						    		File collectionDir = new File(getActivity().getFilesDir().toString() + "/DobbyCollection/" + m_strCollectionID);
						    	
						    		String strDLTFilePath = collectionDir.getAbsolutePath() +"/"+strDesignName+".dlt";
						    		FileOutputStream outStream = new FileOutputStream(strDLTFilePath);
							    	DataOutputStream outFile = new DataOutputStream (outStream);
							    	outFile.write(bytes, 0, bytes.length);
							    	outFile.close();
						    	
								   	String strPNGFileSource = strFilePath;
							    	strPNGFileSource        = strPNGFileSource.replace("dlt","png");
							    	file = new File(strPNGFileSource);
							    	bytes = new byte[(int) file.length()];
							    	FileInputStream fin= new FileInputStream(file);
							    	fin.read(bytes);
							    	fin.close();
							    
								    String strPNGFileDest   = collectionDir.getAbsolutePath() + "/" + strDesignName +".png";
								    FileOutputStream outStream1 = new FileOutputStream(strPNGFileDest);
								    DataOutputStream outFile1 = new DataOutputStream (outStream1);
								    outFile1.write(bytes, 0, bytes.length);
								    outFile1.close();
								// Same BestFit and ZoomImage copies as in the offline path.
								for (String strImgDir : new String[] {"BestFit", "ZoomImage"})
								{
									new File(collectionDir, strImgDir).mkdirs();
									FileOutputStream outImg = new FileOutputStream(new File(collectionDir, strImgDir + "/" + strDesignName + ".png"));
									outImg.write(bytes);
									outImg.close();
								}
						    	}
							}
					    }   
					}
					else
					{
						// A blank design name sends nothing; onPostExecute sees m_bHasDsnName
						// false and asks for a name.
						m_bHasDsnName = false;
						Toast.makeText(getActivity(), "Please Enter Design Name",  Toast.LENGTH_LONG).show();
					}
				}
				else
				{
					//Save New Collection
					String strCollName;
					// Collection mode: offline it creates the collection locally under a random
					// ID; online it posts it and then looks up the ID the server assigned.
					info = ((ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
					if(info == null)
					{
						// Offline, the name is read from the add-collection field, not from
						// params.
						strCollName=edtColl_Name.getText().toString();
						listCollectionName.add(strCollName);
						// A random UUID is the collection's local ID and also its folder name.
						String strCollId = UUID.randomUUID().toString();
						m_cCollectionID_NAME.put(strCollName, strCollId);
					
						m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
						m_myDBAdapter.open();
					
						
						String strUserId=cUserInfo.strUserId;
						
						String strIsNew = String.valueOf(1);
						String strIsDel = String.valueOf(0);
						String strCommon=String.valueOf(0);
						// The collection is linked to the current user, then added to the
						// collection table with the selected type and group IDs.
						m_myDBAdapter.insertUserCollectionRow(strUserId, strCollId, strCollName);
						//Add to Collection Table at Database
						m_myDBAdapter.insertCollectionRow(strCollId, strCollName, m_strPdTypeID, m_strPdGroupID, strIsNew, strIsDel, strCommon);
					
						String strDirectoryPath=getActivity().getFilesDir().toString();
						// Creates DobbyCollection/<ID>/ with mkdirs, so missing parent folders are
						// made as well.
						String strCollectionPath=strDirectoryPath+"/"+ "DobbyCollection" +"/"+ strCollId + "/";
						File colFile=new File(strCollectionPath);
						if (!colFile.exists())
							colFile.mkdirs();
					}
					else if(info.isConnectedOrConnecting())  
            		{
						// Endpoint on the configured host for posting new collections.
						readJSON = new ParseJSON("http://"+strIPAddress + "/ProductService/ProductPersistService.svc/webJson/SaveCollectionMastersForAndroid");
						strJson=createJsonstrNewCollection(params);
						jTxtSearchObj = new JSONObject(strJson);
						strJson=readJSON.readJSON(jTxtSearchObj);
						JSONObject jObj;
						// The save response must hold a boolean "IsSaved"; if it is missing,
						// getBoolean throws and the outer catch leaves bIsSaved false.
						jObj = new JSONObject(strJson);
						bIsSaved=jObj.getBoolean("IsSaved");
						if(bIsSaved)
						{ 
						  //Fetching All Collections role wise for finding out the new collection ID
							String strAuthToken = cUserInfo.strAuthenticationToken;
				            // The save response has no ID, so all role-wise collections are
				            // fetched and the new one is found by name.
				            readJSON = new ParseJSON("http://"+strIPAddress + "/ProductService/ProductQueryService.svc/webJson/GetCollectionMastersForDLT");
				            strJson = "{\"AuthenticationToken\":" + strAuthToken + ",\"IsRoleWise\":true}";
				            jObj = new JSONObject(strJson);
				            strJson=readJSON.readJSON(jObj);
				            readJSON.parseGetCollection(strJson);
				            String strNewColl=params[0],strCollId="";
				            ArrayList<SearchResult> cSearchResult=readJSON.getCollectionMastSearch();
				            SearchResult searchObj = null;
				            // The first collection whose name equals params[0] gives the ID; with
				            // duplicate names, the earliest listed wins.
				            for (int nInd=0;nInd<cSearchResult.size();nInd++)
				            {
				            	 searchObj = cSearchResult.get(nInd);
				            	 if(searchObj.strCollectionName.equals(strNewColl))
				            	 {
				            		 strCollId=searchObj.strCollectionId;
				            		 break;
				            	 }
				            }
				            //Add to Collection list
				            listCollectionName.add(strNewColl);
				            // Name and ID are added to the shared list and map, so onPostExecute
				            // can show the new collection in the spinner.
				            m_cCollectionID_NAME.put(strNewColl, strCollId);
				            //Add to Database
				            m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
				            m_myDBAdapter.open();
						
				            String strUserId=cUserInfo.strUserId;
						
				            String strIsNew = String.valueOf(1);
				            String strIsDel = String.valueOf(0);
				            String strCommon=String.valueOf(0);
				            //Add to UserCollection Table
				            m_myDBAdapter.insertUserCollectionRow(strUserId, strCollId, searchObj.strCollectionName);
				            //Add to Collection Table at Database
				            m_myDBAdapter.insertCollectionRow(strCollId, searchObj.strCollectionName, m_strPdTypeID, m_strPdGroupID, strIsNew, strIsDel, strCommon);
				            //Creating New Collection directory for inner file storage
				            String strDirectoryPath=getActivity().getFilesDir().toString();
							// Same folder layout as offline: DobbyCollection/<server ID>/.
							String strCollectionPath=strDirectoryPath+"/"+ "DobbyCollection" +"/"+ strCollId + "/";
							File colFile=new File(strCollectionPath);
							if (!colFile.exists())
								colFile.mkdirs();
						}
					}
				}
						
			}
			catch(Exception ex)
			{
				// Any failure in either mode ends here; onPostExecute then reports from the flags
				// set before the failure.
				ex.toString();
				ex.printStackTrace();
			}
           // The task returns no value; its outcome is held in bIsSaved, m_bHasDsnName and the
           // shared collection list.
           return null;
        }
		
	}
	
}
