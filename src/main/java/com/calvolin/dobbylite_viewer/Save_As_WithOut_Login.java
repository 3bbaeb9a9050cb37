/*
 * Saves the current design from DesignActivity into a locally stored collection, or creates a new
 * collection, without a logged-in user. onCreateView loads the offline collections from DBAdapter
 * into a name list and a name-to-ID map that feed a spinner, then wires two actions: the
 * add-collection sub-dialog, and the OK button that saves a design. Both run
 * SaveDesignDltInCollection, which takes no mode from its argument and instead reads the shared
 * bSaveCollection flag in every phase to choose between inserting a collection and writing a
 * design. The task also reads the fragment's rootView, edit texts, list and map, so these stay
 * shared between the dialog and the background work.
 */
package com.calvolin.dobbylite_viewer;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import com.calvolin.DobbySQLite.DBAdapter;
import com.calvolin.dobbydocdata.DobbyLiteDoc;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class Save_As_WithOut_Login extends DialogFragment {

	/**
	 * Opened in onCreateView and used later by the task to insert collection rows, so the task
	 * must run after the dialog view has been created.
	 */
	DBAdapter m_myDBAdapter;
	View rootView;
	/**
	 * Runs in step with m_cCollectionID_NAME; a repeated collection name appears twice in this
	 * list, while the map keeps only the last ID stored for it.
	 */
	ArrayList<String> listCollectionName;
	String m_strCollName;
	/**
	 * Set from the spinner selection and used only to build the .dlt path.
	 */
	String m_strCollectionID;
	HashMap<String, String> m_cCollectionID_NAME;

	/**
	 * Assigned when the add-collection dialog opens; doInBackground reads its text again instead
	 * of using the task argument.
	 */
	EditText edtColl_Name;

	/**
	 * Both are stored as the type and group IDs of every collection created here.
	 */
	String m_strPdTypeID = "LogOut";
	String m_strPdGroupID = "LogOut";
	/**
	 * Mode switch for SaveDesignDltInCollection: true adds a collection, false saves a design; the
	 * add-collection OK sets it true and the main OK sets it false before each launch.
	 */
	boolean bSaveCollection = false;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The host activity must implement Save_As_Communicator, or this cast throws
		// ClassCastException.
		Save_AsCommu = (Save_As_Communicator) activity;
	}

	Save_As_Communicator Save_AsCommu;

	interface Save_As_Communicator {
		String getFilePath();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.save_dialog_without_login, container, false);

		// Requested here because DialogFragment sets the returned view as content after
		// onCreateView, and features must be requested before content exists.
		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		getDialog().getWindow().setGravity(Gravity.CENTER);
		getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));

		ImageView addDesign = (ImageView) rootView.findViewById(R.id.add_design_img);
		addDesign.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				final Dialog Save_Coll_dialog = new Dialog(getActivity(), R.style.FullHeightDialog);
				Save_Coll_dialog.getWindow().setGravity(Gravity.CENTER);
				Save_Coll_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
				// FLAG_NOT_TOUCH_MODAL lets touches outside this small dialog reach the windows
				// behind it.
				Save_Coll_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

				WindowManager.LayoutParams wmlp = Save_Coll_dialog.getWindow().getAttributes();

				wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
				wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

				Save_Coll_dialog.setContentView(R.layout.save_collection_to_phone);

				Save_Coll_dialog.show();

				// Dimming is removed and the wrap-content size applied only after show, once the
				// window has been laid out.
				Save_Coll_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
				Save_Coll_dialog.getWindow().setAttributes(wmlp);

				edtColl_Name = (EditText) Save_Coll_dialog.findViewById(R.id.edtTxtNewColl);
				Button save_collection_ok = (Button) Save_Coll_dialog.findViewById(R.id.save_ok);
				save_collection_ok.setBackgroundColor(Color.LTGRAY);
				save_collection_ok.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						String strCollName = edtColl_Name.getText().toString();
						// Set before the empty check, so the flag is already true even when the
						// empty name stops the save.
						bSaveCollection = true;
						if (strCollName.isEmpty()) {
							Toast.makeText(getActivity(), "Please Enter Collection Name", Toast.LENGTH_LONG).show();
						} else {
							// Requires the host to be a DesignActivity; the name passed in is not
							// read by the task.
							SaveDesignDltInCollection cSaveDesignDltInCollection = new SaveDesignDltInCollection((DesignActivity) getActivity());
							cSaveDesignDltInCollection.execute(strCollName);
							Save_Coll_dialog.dismiss();
						}
					}
				});

				Button save_collection_cancel = (Button) Save_Coll_dialog.findViewById(R.id.save_cancel);
				save_collection_cancel.setBackgroundColor(Color.LTGRAY);
				save_collection_cancel.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {

						Save_Coll_dialog.dismiss();
					}
				});
			}
		});

		m_cCollectionID_NAME = new HashMap<String, String>();
		listCollectionName = new ArrayList<String>();
		m_myDBAdapter = new DBAdapter(getActivity(), "DobbyLiteDB");
		m_myDBAdapter.open();
		// Each row gives the collection ID in column 0 and its name in column 1.
		Cursor collCur = m_myDBAdapter.getOfflineCollectionWithoutLogIn();

		// An empty cursor leaves the spinner with no items, so its selected position becomes -1.
		if (collCur.moveToFirst()) {
			do {
				String strCollID = collCur.getString(0);
				String strCollName = collCur.getString(1);
				listCollectionName.add(strCollName);
				m_cCollectionID_NAME.put(strCollName, strCollID);
			} while (collCur.moveToNext());
		}

		Spinner sCollectionName = (Spinner) rootView.findViewById(R.id.collection_name);
		CollectionAdapter adpCollName = new CollectionAdapter(getActivity(), listCollectionName);
		sCollectionName.setAdapter(adpCollName);
		sCollectionName.setOnItemSelectedListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// arg2 is the spinner position, which indexes listCollectionName because the
				// adapter was built from that list.
				m_strCollName = listCollectionName.get(arg2);
				m_strCollectionID = m_cCollectionID_NAME.get(m_strCollName);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});

		Button cancelButton = (Button) rootView.findViewById(R.id.save_cancel);
		cancelButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getDialog().dismiss();
			}
		});

		Button okButton = (Button) rootView.findViewById(R.id.save_ok);
		okButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String strDesignName = ((EditText) rootView.findViewById(R.id.edtDesName)).getText().toString();
				if (strDesignName.isEmpty()) {
					Toast.makeText(getActivity(), "Please Enter Design Name", Toast.LENGTH_LONG).show();
					return;
				}
				bSaveCollection = false;
				SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(getActivity());
				// The counter is increased and committed before the limit check, so refused saves
				// and an empty collection selection still count: a stored 47 becomes 48 and saves,
				// a stored 48 becomes 49 and is refused.
				int dsnCount = preference.getInt("dsnCount", 0);
				Editor editor = preference.edit();
				dsnCount++;
				editor.putInt("dsnCount", dsnCount);
				editor.commit();
				if (dsnCount < 49) {
					// Position -1 means no collection exists to select.
					if (((Spinner) rootView.findViewById(R.id.collection_name)).getSelectedItemPosition() < 0) {
						Toast.makeText(getActivity(), "Please Enter Collection Name", Toast.LENGTH_LONG).show();
						return;
					}
					SaveDesignDltInCollection cSaveDesignDltInCollection = new SaveDesignDltInCollection((DesignActivity) getActivity());
					cSaveDesignDltInCollection.execute("");
				} else {
					Toast.makeText(getActivity(), "To Save More Design. You have to purchase DobbyLite. ", Toast.LENGTH_LONG).show();
				}
				// The dialog closes while the task is still running; the task keeps reading
				// rootView's spinner and edit text after this point.
				getDialog().dismiss();
			}
		});

		return rootView;
	}

	/**
	 * onPreExecute gathers the document, paths and assets on the UI thread and shows a progress
	 * dialog, doInBackground writes database rows or files, and onPostExecute writes the main
	 * thumbnail or asks before overwriting, then refreshes the activity.
	 */
	class SaveDesignDltInCollection extends AsyncTask<String, Void, Void> {

		DobbyLiteDoc m_dobbyliteDoc;
		Bitmap thumbBMP;
		private ProgressDialog pd;
		/**
		 * Set when an existing design name was found; it suppresses the success toast and design
		 * refresh.
		 */
		boolean bNameInUse = false;
		String m_strInternalPath;
		String m_strDLTFilePath;
		/**
		 * The main PNG thumbnail in the collection folder; doInBackground never creates it, so its
		 * existence in onPostExecute means a design of that name was already there.
		 */
		File myBmpFile;
		AssetManager m_asm;
		DesignActivity context;
		DesignActivityCommunicator m_dsnActivity;

		public SaveDesignDltInCollection(DesignActivity context) {
			this.context = context;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Only design saves reach this; a name clash opens a confirmation, otherwise the main
			// thumbnail is written below.
			if (!bSaveCollection) {
				if (myBmpFile.exists()) {
					bNameInUse = true;
					final Dialog confirm_dialog = new Dialog(context, R.style.FullHeightDialog);
					confirm_dialog.getWindow().setGravity(Gravity.CENTER);
					confirm_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.R.color.transparent));
					confirm_dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);

					WindowManager.LayoutParams wmlp = confirm_dialog.getWindow().getAttributes();

					wmlp.width = WindowManager.LayoutParams.WRAP_CONTENT;
					wmlp.height = WindowManager.LayoutParams.WRAP_CONTENT;

					confirm_dialog.setContentView(R.layout.confirm_message);

					confirm_dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

					Button save_collection_ok = (Button) confirm_dialog.findViewById(R.id.save_ok);
					save_collection_ok.setBackgroundColor(Color.LTGRAY);
					save_collection_ok.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {

							// Yes overwrites the .dlt, deletes and rewrites the main PNG, then
							// writes the BestFit and ZoomImage copies beside it.
							m_dobbyliteDoc.read_writeDLTFile(m_asm, m_strDLTFilePath, false);
							myBmpFile.delete();
							FileOutputStream out;
							try {
								out = new FileOutputStream(myBmpFile);
								thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
								out.flush();
								out.close();
								for (String strImgDir : new String[] {"BestFit", "ZoomImage"}) {
									out = new FileOutputStream(new File(myBmpFile.getParentFile(), strImgDir + "/" + myBmpFile.getName()));
									thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
									out.close();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							confirm_dialog.dismiss();
						}
					});

					Button save_collection_cancel = (Button) confirm_dialog.findViewById(R.id.save_cancel);
					save_collection_cancel.setBackgroundColor(Color.LTGRAY);
					save_collection_cancel.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							confirm_dialog.dismiss();
						}
					});

					// Shown before setAttributes so that the wrap-content size applies to the
					// displayed window.
					confirm_dialog.show();
					confirm_dialog.getWindow().setAttributes(wmlp);

				} else {
					// No clash: doInBackground already wrote the .dlt and the two copies, so the
					// main PNG is written here on the UI thread to complete the save.
					FileOutputStream out;
					try {
						out = new FileOutputStream(myBmpFile);
						thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.flush();
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			try {
				// The adapter is rebuilt because doInBackground appended the new name to
				// listCollectionName; the activity is also asked to refresh its own collection
				// spinner.
				if (bSaveCollection) {
					Spinner sCollectionName = (Spinner) rootView.findViewById(R.id.collection_name);
					CollectionAdapter adpCollName = new CollectionAdapter(context, listCollectionName);
					sCollectionName.setAdapter(adpCollName);
					Toast.makeText(context, "Collection Added Successfully...", Toast.LENGTH_LONG).show();
					((DesignActivity) getActivity()).update_collection_spinner();
					pd.dismiss();
				} else if (!bNameInUse) {

					Toast.makeText(context, "Design Saved Successfully...", Toast.LENGTH_LONG).show();

					pd.dismiss();
					Spinner sCollectionName = (Spinner) rootView.findViewById(R.id.collection_name);
					// The collection name is read again from the spinner's current selection to
					// tell the activity which designs to reload.
					int nSelCollection = sCollectionName.getSelectedItemPosition();
					String strColName = listCollectionName.get(nSelCollection);
					context.update_designs(strColName);
				} else {
					// Name clash: only the progress dialog closes, and the confirmation dialog
					// decides whether anything is written.
					pd.dismiss();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void onPreExecute() {
			// Activity-dependent values are captured here on the UI thread, before the fragment's
			// dialog is dismissed.
			m_dsnActivity = (DesignActivity) getActivity();
			m_dobbyliteDoc = m_dsnActivity.getDobbyLiteDoc();
			m_strInternalPath = getActivity().getFilesDir().toString();
			m_asm = getActivity().getAssets();
			pd = new ProgressDialog(getActivity());
			if (bSaveCollection) {
				pd.setTitle("Saving Collection...");
			} else {
				pd.setTitle("Saving Design...");
			}
			pd.setMessage("Please wait.");
			pd.setCancelable(false);
			pd.setIndeterminate(true);
			pd.show();

		}

		@Override
		protected Void doInBackground(String... params) {
			// Creates random UUIDs for the collection and for its user-collection row, updates the
			// shared list and map, inserts both rows with new, deleted and common flags "1", "0"
			// and "1", and creates the folder DobbyCollection/<ID>/ under the files directory.
			if (bSaveCollection == true) {
				String strCollectionName = edtColl_Name.getText().toString();
				listCollectionName.add(strCollectionName);
				String strCollId = UUID.randomUUID().toString();
				m_cCollectionID_NAME.put(strCollectionName, strCollId);
				String strUserId = UUID.randomUUID().toString();
				String strIsNew = String.valueOf(1);
				String strIsDel = String.valueOf(0);
				String strCommon = String.valueOf(1);
				m_myDBAdapter.insertUserCollectionRow(strUserId, strCollId, strCollectionName);
				m_myDBAdapter.insertCollectionRow(strCollId, strCollectionName, m_strPdTypeID, m_strPdGroupID, strIsNew, strIsDel, strCommon);
				String strCollectionPath = m_strInternalPath + "/DobbyCollection/" + strCollId + "/";
				final File colFile = new File(strCollectionPath);
				if (!colFile.exists()) {
					colFile.mkdirs();
				}

			} else {
				Spinner sCollectionName = (Spinner) rootView.findViewById(R.id.collection_name);
				int nSelCollection = sCollectionName.getSelectedItemPosition();
				// Throws if nothing is selected, because position -1 is not a valid index; the OK
				// button checks for this before launching.
				String strColName = listCollectionName.get(nSelCollection);
				String strCollID = m_cCollectionID_NAME.get(strColName);
				String strDesignName = ((EditText) rootView.findViewById(R.id.edtDesName)).getText().toString();
				// The .dlt path uses m_strCollectionID from the spinner listener, while the
				// thumbnail folder uses strCollID looked up here; they match when the listener has
				// fired for the current selection.
				m_strDLTFilePath = m_strInternalPath + "/DobbyCollection/" + m_strCollectionID + "/" + strDesignName + ".dlt";

				// The thumbnail comes from the document's active colorway and is held for
				// onPostExecute to write.
				thumbBMP = m_dobbyliteDoc.getClothData().getActiveColorway().getThumbDesign();

				File myDir = new File(m_strInternalPath + "/DobbyCollection/" + strCollID);
				String strImgName = strDesignName + ".png";
				myBmpFile = new File(myDir, strImgName);
				if (myBmpFile.exists()) {
					return null;	// a design of this name is there: onPostExecute asks, and its Yes writes the design
				}
				m_dobbyliteDoc.read_writeDLTFile(m_asm, m_strDLTFilePath, false);
				// Each subfolder is created first, then receives its own PNG copy at full quality;
				// a failed write is printed and the other folder is still tried.
				for (String strImgDir : new String[] {"BestFit", "ZoomImage"}) {
					new File(myDir, strImgDir).mkdirs();
					try {
						FileOutputStream out = new FileOutputStream(new File(myDir, strImgDir + "/" + strImgName));
						thumbBMP.compress(Bitmap.CompressFormat.PNG, 100, out);
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return null;
		}
	}

}
