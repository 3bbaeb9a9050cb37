/*
 * Shows the active colorway's warp and weft yarns as two rows of cells, each with a colour and a
 * name, and a tap on a cell opens SimmulationDialog for that yarn. onCreateView inflates the
 * layout and keeps the host as a DesignActivityCommunicator. updateYarnPalette reads bottomView,
 * so it must run after onCreateView, and it rebuilds both rows from scratch on each call.
 */
package com.calvolin.dobbylite_viewer;

import android.app.DialogFragment;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvolin.dobbydocdata.ClothData;
import com.calvolin.dobbydocdata.Colorway;
import com.calvolin.dobbydocdata.DobbyLiteDoc;
import com.calvolin.dobbydocdata.TDSColor;
import com.calvolin.dobbydocdata.Yarn;
import com.calvolin.globalstruct.GlobalData;

public class BottomScroll_cell extends DialogFragment {

	View bottomView;
	
	DesignActivityCommunicator m_dsnActComm;
	
	@Override
     public void onCreate(Bundle savedInstanceState) {
         super.onCreate(savedInstanceState);
     }

	 @Override
     public View onCreateView(LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {
         
		 // Inflated with no parent, so the container passed in is not used and the layout root's
		 // layout params are not applied.
		 bottomView = LayoutInflater.from(getActivity()).inflate(R.layout.phone_bottomscroll, null);
		 m_dsnActComm = (DesignActivityCommunicator)getActivity(); 
		 
		 
         return bottomView;
	 }
	
 public void updateYarnPalette()
	 {
	 	LayoutInflater inflate=LayoutInflater.from(getActivity());
	 	DobbyLiteDoc cDobbyLiteDoc = m_dsnActComm.getDobbyLiteDoc();
		ClothData cClothData = cDobbyLiteDoc.getClothData();
		Colorway cColorWay = cClothData.getActiveColorway();
		
		LinearLayout warpleft = (LinearLayout)bottomView.findViewById(R.id.bottom_scroll_yarnclrleft_include);
		LinearLayout HLTop  = (LinearLayout)warpleft.findViewById(R.id.BottomScrollLayoutLeft);
		
		LinearLayout warpright = (LinearLayout)bottomView.findViewById(R.id.bottom_scroll_yarnclrright_include);
		LinearLayout HLbottom  = (LinearLayout)warpright.findViewById(R.id.BottomScrollLayoutRight);
		
		// The rows are cleared first, so repeated calls replace the cells instead of adding
		// duplicates.
		HLTop.removeAllViews();
		HLbottom.removeAllViews();
			for(int nM_Position = 0;nM_Position <GlobalData.MAXYARNWND;nM_Position++)
			{
				View MView = inflate.inflate(R.layout.bottomscroll_warpweft_data, null);
				TextView tv = (TextView)MView.findViewById(R.id.textView_Colortable);
				TextView txtv = (TextView)MView.findViewById(R.id.textView_colorName);
				
				Yarn yarnTemp= cColorWay.m_cYarnBoardData.getWarpYarnAt(nM_Position);
				// Only yarns flagged valid (1) get a cell. Skipped positions leave no gap in the
				// row, but the opener still gets the yarn's board position. For example, if
				// position 1 is invalid, the second cell opens position 2.
				if(yarnTemp.getIsValidYarn()==1)
					{
					TDSColor cyarnclr = yarnTemp.getYarnColor();
					float [] arrRGBClr = cyarnclr.getRGB();
					int nR =  (int)arrRGBClr[0] ;
					int nG =  (int)arrRGBClr[1] ;
					int nB =  (int)arrRGBClr[2] ;

					tv.setBackgroundColor(Color.rgb(nR, nG, nB));
					tv.setActivated(true);
						
					// Names longer than 7 characters are cut to their first 7, so "NavyBlue"
					// becomes "NavyBlu".
					if(yarnTemp.getYarnName().length()>7)
						txtv.setText(yarnTemp.getYarnName().substring(0, 7));
					else
						txtv.setText(yarnTemp.getYarnName());
					
					txtv.setActivated(true);
					MView.setOnClickListener(SimmulationDialog.opener(this, nM_Position, true));
					HLTop.addView(MView);
					}
			}

			for(int nM_Position = 0;nM_Position <GlobalData.MAXYARNWND;nM_Position++)
			{
				View MView = inflate.inflate(R.layout.bottomscroll_warpweft_data, null);
				TextView tv = (TextView)MView.findViewById(R.id.textView_Colortable);
				TextView txtv = (TextView)MView.findViewById(R.id.textView_colorName);
				// The weft row follows the same rules, passing false to the opener.
				Yarn yarnTemp= cColorWay.m_cYarnBoardData.getWeftYarnAt(nM_Position);
				if(yarnTemp.getIsValidYarn()==1)
				{
					TDSColor cyarnclr = yarnTemp.getYarnColor();
					float [] arrRGBClr = cyarnclr.getRGB();
					int nR =  (int)arrRGBClr[0] ;
					int nG =  (int)arrRGBClr[1] ;
					int nB =  (int)arrRGBClr[2] ;
	
					tv.setBackgroundColor(Color.rgb(nR, nG, nB));
					tv.setActivated(true);
					
					if(yarnTemp.getYarnName().length()>7)
						txtv.setText(yarnTemp.getYarnName().substring(0, 7));
					else
					txtv.setText(yarnTemp.getYarnName());
					
					txtv.setActivated(true);
					MView.setOnClickListener(SimmulationDialog.opener(this, nM_Position, false));
					HLbottom.addView(MView);
				}
			}
		}
}
