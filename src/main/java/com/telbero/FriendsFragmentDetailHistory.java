/*
 * Shows up to five location-history records for the phone number passed in the arguments.
 * onCreateView only builds an AsyncTask; onActivityCreated starts it after the view exists. The
 * task shows the host's busy screen and loads the records from DatabaseHandler off the UI thread.
 * It then fills five fixed rows in list order and hides the busy screen. A row whose readable
 * address is still raw coordinates gets an address looked up and written back to the database, and
 * each row's map icon asks the host to place a mark.
 */
package com.telbero;

import android.app.Activity;
import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

public class FriendsFragmentDetailHistory extends Fragment {

	/**
	 * Bound to the host activity in onAttach, together with DoMarking and BusyScreenHost.
	 */
	OnAttachAutoScroll AutoScrollHost;
	OnShowOrHideBusyScreen BusyScreenHost;
	PlaceAMark DoMarking;
	ProgressBar pgr;
	Uri PhotoUri;
	String PhoneNumber;
	String Name;
	/**
	 * Created inside the background task and reused by DoLoopingAndProcessing to save resolved
	 * addresses.
	 */
	DatabaseHandler db;
	Dialog pd;
	Handler mhandler;
	Handler mhandler2;
	Utilities utl=new Utilities();
	/**
	 * Filled by the background task; DoLoopingAndProcessing iterates it on the UI thread
	 * afterwards.
	 */
	List<History> HistoryRecords;
	Long ContactID=null;
	AsyncTask<Void, Void, Void> task;
	TextView norecordFound=null;
	LinearLayout HistoryLayout_1;
	LinearLayout HistoryLayout_2;
	LinearLayout HistoryLayout_3;
	LinearLayout HistoryLayout_4;
	LinearLayout HistoryLayout_5;
	TextView tv1,tv2,tv3,tv4,tv5;
	ImageView img1,img2,img3,img4,img5;
	LinearLayout ll_userlist;
	History singleobject;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friends_history, container, false);
		mhandler= new Handler();

		

		Bundle bundle = this.getArguments();
		PhoneNumber  = bundle.getString("phonenumber");
		Name = bundle.getString("displayname");

		
		// Built here but started in onActivityCreated. An AsyncTask instance can run only once, so
		// a fresh one is made each time the view is created.
		task = new AsyncTask<Void, Void, Void>(){

			@Override
			protected void onPreExecute() {
				BusyScreenHost.ShowBusyScreen(true, "Loading History...");
			}

			@Override
			protected Void doInBackground(Void... arg0) {
				try{
					// Errors while loading are only printed, and HistoryRecords keeps its previous value.
					db=new DatabaseHandler(getActivity());
					HistoryRecords=db.getAllHistoryRecordsBasedOnContactNumber(PhoneNumber);
				}catch(Exception e){
					e.printStackTrace();		
				}
				return null;
			}

			@Override
			protected void onProgressUpdate(Void... values) {
			}

			@Override
			protected void onPostExecute(Void result) {
				
				// The rows are filled only while this screen still has its view.
				if (getView() != null)
					DoLoopingAndProcessing();
				// The busy screen is hidden whether or not the rows were filled.
				BusyScreenHost.ShowBusyScreen(false, "Loading History...");
			}


		};
		
		
		

		return rootView;
	}
	
	
	/**
	 * Must run on the UI thread while getView() is non-null, because every lookup goes through it.
	 * It walks HistoryRecords in order with i as a 1-based slot, making slot i's layout visible
	 * and filling its text and icon. After slot 5 the loop stops, so later records are ignored.
	 * With an empty list nothing changes and the no-records text stays as laid out.
	 */
	public void DoLoopingAndProcessing(){
TextView tv1 = getView().findViewById(R.id.textviewhistory1);
ImageView img1 = getView().findViewById(R.id.textviewhistory1_location);

TextView tv2 = getView().findViewById(R.id.textviewhistory2);
ImageView img2 = getView().findViewById(R.id.textviewhistory2_location);

TextView tv3 = getView().findViewById(R.id.textviewhistory3);
ImageView img3 = getView().findViewById(R.id.textviewhistory3_location);

TextView tv4 = getView().findViewById(R.id.textviewhistory4);
ImageView img4 = getView().findViewById(R.id.textviewhistory4_location);

TextView tv5 = getView().findViewById(R.id.textviewhistory5);
ImageView img5 = getView().findViewById(R.id.textviewhistory5_location);

 norecordFound=getView().findViewById(R.id.norecordsfound);
 
 
 HistoryLayout_1=getView().findViewById(R.id.historylayout1);
 HistoryLayout_2=getView().findViewById(R.id.historylayout2);
 HistoryLayout_3=getView().findViewById(R.id.historylayout3);
 HistoryLayout_4=getView().findViewById(R.id.historylayout4);
 HistoryLayout_5=getView().findViewById(R.id.historylayout5);
int i=1;

 TextView tv_n = null;
ImageView img_n=null;
for(final History singleobject:HistoryRecords){
	

	if(i==1){
		// The no-records text is hidden only once a first record is seen.
		norecordFound.setVisibility(View.GONE);
		HistoryLayout_1.setVisibility(View.VISIBLE);
		tv_n=tv1;
		img_n=img1;
	}
	if(i==2){
		HistoryLayout_2.setVisibility(View.VISIBLE);
		tv_n=tv2;
		img_n=img2;
	}
	if(i==3){
		HistoryLayout_3.setVisibility(View.VISIBLE);
		tv_n=tv3;
		img_n=img3;
	}
	if(i==4){
		HistoryLayout_4.setVisibility(View.VISIBLE);
		tv_n=tv4;
		img_n=img4;
	}
	if(i==5){
		HistoryLayout_5.setVisibility(View.VISIBLE);
		tv_n=tv5;
		img_n=img5;
	}
	

	// A record whose coordinate text begins with "unable", in any case, is a failed lookup. Its
	// text and time are shown as they are, and the map icon is hidden because there is no point to
	// mark.
	if(singleobject.get_longlat().toLowerCase().startsWith("unable")){
		tv_n.setText(singleobject.get_longlat()+"\n"+singleobject.get_time());
		img_n.setVisibility(View.GONE);
	}else{
		
		String HumanReadableLocation;
		
		// Strips minus signs, spaces, dots and commas and checks that only digits remain. For
		// example, "12.5, -3.1" becomes "12531", so the stored human text is still coordinates. An
		// address is then looked up from the two comma-separated numbers in _longlat and saved via
		// db.updateHistory, so the next load skips this step.
		if(isNumeric(singleobject.get_longlat_human().replace("-","").replace(" ", "").replace(".", "").replace(",", "").trim())){
			HumanReadableLocation=utl.getHumanReadableAddressesFromLonLat(Double.valueOf(singleobject.get_longlat().split(",")[0]),Double.valueOf(singleobject.get_longlat().split(",")[1]), getActivity());
			singleobject.set_longlat_human(HumanReadableLocation);
			db.updateHistory(singleobject);
			}
		else{
			HumanReadableLocation=singleobject.get_longlat_human();
		}
		
		
		tv_n.setText(utl.getContactDisplayNameByNumber(singleobject.get_contact_phone(),getActivity(),true).trim()+" was near"+"\n"+HumanReadableLocation+"\n"+singleobject.get_time());
		// singleobject is final, so each click handler keeps its own record and sends that
		// record's coordinates, display name and time to the host.
		img_n.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			DoMarking.PlaceAMark(singleobject.get_longlat(),utl.getContactDisplayNameByNumber(singleobject.get_contact_phone(),getActivity(),true),singleobject.get_time());
			}
		});

	}
	if(i==5){
		break; // right now we only support 5 locations
	}
	i++;
	
}

	}
	/**
	 * Returns true when every char passes Character.isDigit, which also accepts non-ASCII digits.
	 * An empty string returns true because the loop never runs.
	 */
	public static boolean isNumeric(String str)
	{
	    for (char c : str.toCharArray())
	    {
	        if (!Character.isDigit(c)) return false;
	    }
	    return true;
	}

	
	/**
	 * Binds all three host interfaces and triggers auto-scroll; a host missing any of them gets a
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			AutoScrollHost = (OnAttachAutoScroll) activity;
			AutoScrollHost.DoAutoScroll();
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnAttachAutoScroll");
		}
		
		try {
			DoMarking = (PlaceAMark) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement PlaceAMark");
		}

		try {
			BusyScreenHost = (OnShowOrHideBusyScreen) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()+ " must implement OnShowOrHideBusyScreen");
		}
	}

	@Override
	public void onDetach  ()    {
		super.onDetach();
	}


	@Override
	public void onActivityCreated(Bundle bdl)    {
		super.onActivityCreated(bdl);
		
		// Starts the load only after the view has been created, since onPostExecute reads the rows
		// through getView().
		task.execute((Void[])null);
	}
	
	public interface OnAttachAutoScroll{

		void DoAutoScroll();

	}
	
	public interface OnShowOrHideBusyScreen{

		void ShowBusyScreen(boolean bShow, String text);
	}
	
	

	public interface PlaceAMark{

		void PlaceAMark(String LonLat, String Name, String Time);
	}
}
