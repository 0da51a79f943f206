/*
 * Shows one contact's detail page. The name and phone number arrive as fragment arguments, and the
 * photo is drawn as a circle. The locate icon asks for confirmation. On Yes it clears that
 * number's stored locations, shows the host's busy screen, starts a 20-second timer and sends an
 * SMS location request. The history icon and the history text both replace this page with
 * FriendsFragmentDetailHistory and pass on the same two arguments. onAttach binds the host
 * activity, which provides auto-scroll and the busy screen, so it must have run before any click
 * handler fires.
 */
package com.telbero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

public class FriendsFragmentDetail extends Fragment {

	LinearLayout ll_userlist;
	Utilities utl=new Utilities();
	ForTestPurposes test=new ForTestPurposes();
	Long ContactID=null;
	/**
	 * Bound to the host activity in onAttach, as is BusyScreenHost below; both stay null until
	 * then.
	 */
	OnAttachAutoScroll AutoScrollHost;
	OnShowOrHideBusyScreen BusyScreenHost;
	Uri PhotoUri;
	String PhoneNumber;
	String Name;
	DatabaseHandler db;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_friends_detail, container, false);

		db=new DatabaseHandler(getActivity());

		Bundle bundle = this.getArguments();
		// Requires arguments set by the caller with the keys "phonenumber" and "displayname", the
		// same keys this class later passes on to the history page.
		PhoneNumber  = bundle.getString("phonenumber");
		Name = bundle.getString("displayname");

		TextView tvDisplayName=rootView.findViewById(R.id.textviewname);
		tvDisplayName.setText(Name);

		ImageView ImgvDisplayPicture=rootView.findViewById(R.id.testuser);
		ImageView LocateUser=rootView.findViewById(R.id.testuserlocation);


		LocateUser.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),utl.DialogTheme()));
				builder.setMessage("Are you sure you want to locate this user via SMS? It will use yours as well as other user's SMS service to help you to locate that user ");
				builder.setTitle("Confirmation");
				// Only Yes starts the lookup; Cancel just closes the dialog without touching the
				// database.
				builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						
						/*
						 * we empty all locations in the database before we retreive anything. 
						 * */
						utl.CleanDatabaseHistoryTable(getActivity(), PhoneNumber);
						
						// Nothing else in this class hides the busy screen; it stays up until a
						// button in the follow-up dialog is pressed.
						BusyScreenHost.ShowBusyScreen(true, "Locating\nvia\nSMS");

						Handler mhandler = new Handler();
						// after a while, tell the user if the location has not arrived yet
						Runnable mRunnable = new Runnable() {
							@Override
							public void run() {
								
								
								// The follow-up dialog appears only if MainActivity.bShowingDialog
								// is still true when the delay ends and this page is still attached.
								// Otherwise the runnable does nothing.
								if(MainActivity.bShowingDialog==true && getActivity()!=null){
									AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(),utl.DialogTheme()));
									builder.setMessage("Location SMS has not been retrieved yet. \n\nYou can either \n1. Wait here a bit longer \n 2. Or can close the app and sit back, app will alert you whenever location is retrieved. ");
									builder.setTitle("Location Status");
									builder.setPositiveButton("Got it?", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											BusyScreenHost.ShowBusyScreen(false, "");
										}
									});
									builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog, int id) {
											BusyScreenHost.ShowBusyScreen(false, "");
										}
									});
									builder.show();
								}
							}
						};
						// 20000 ms is 20 seconds. The Handler is bound to the UI thread this click
						// runs on, so the runnable can still fire after this page is gone; the
						// getActivity check inside covers that case. The timer is posted before
						// the SMS request is sent.
						mhandler.postDelayed(mRunnable, 20000);
						utl.RequestLocationInformationSMS(getActivity().getApplicationContext(),PhoneNumber);
					}
				});
				builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
					}
				});

				builder.show();
			}

		});
		// Returns null when the contact has neither a large nor a thumbnail picture, and that null
		// selects the bundled default image below.
		PhotoUri=utl.ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(PhoneNumber, getActivity().getBaseContext()); // we pass big icon as we need big in detail view. 
		
		// Both branches fit the image to the ImageView and crop it to a circle with
		// CircleTransform; only the source differs.
		if (PhotoUri != null) {
			Picasso.with(getActivity().getBaseContext())
			.load(PhotoUri).fit().transform(new CircleTransform()).into(ImgvDisplayPicture);
		}
		else {
			Picasso.with(getActivity().getBaseContext())
			.load(R.drawable.defualtuser).fit().transform(new CircleTransform()).into(ImgvDisplayPicture);
		}

		ImageView imgHistoryDetail=rootView.findViewById(R.id.historydetail);
		imgHistoryDetail.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// These keys match what FriendsFragmentDetailHistory reads in its onCreateView.
				Bundle b=new Bundle();
				b.putString("phonenumber", PhoneNumber);
				b.putString("displayname", Name);

				Fragment mFragment=new FriendsFragmentDetailHistory();
				mFragment.setArguments(b);
				if (mFragment != null) {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					// Replaces whatever is in fragmentContainer; addToBackStack lets Back return
					// to this detail page.
					fragmentTransaction.replace(R.id.fragmentContainer, mFragment,"FRIENDFRAGMENTDETAILHISTORY");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});

		TextView textviewHistory=rootView.findViewById(R.id.textviewhistory);
		// Same navigation as the history icon, so tapping either one opens the history page.
		textviewHistory.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle b=new Bundle();
				b.putString("phonenumber", PhoneNumber);
				b.putString("displayname", Name);
				
				Fragment mFragment=new FriendsFragmentDetailHistory();
				mFragment.setArguments(b);
				if (mFragment != null) {
					FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
					FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
					fragmentTransaction.replace(R.id.fragmentContainer, mFragment,"FRIENDFRAGMENTDETAILHISTORY");
					fragmentTransaction.addToBackStack(null);
					fragmentTransaction.commit();
				}
			}
		});
		
		return rootView;
	}

	
	/**
	 * Throws ClassCastException naming the activity if the host lacks either interface.
	 * DoAutoScroll runs on every attach, before the busy-screen host is bound.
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
	public void onStart()    {
		super.onStart();
	}

	@Override
	public void onPause()    {
		super.onPause();
	}

	@Override
	public void onStop()     {
		super.onStop();

	}

	@Override
	public void onResume()   {
		super.onResume();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)    {
		super.onActivityCreated(savedInstanceState);
		 
	}

	/**
	 * Implemented by the host activity. This class only calls DoAutoScroll on it and shows or
	 * hides the busy screen through OnShowOrHideBusyScreen instead.
	 */
	public interface OnAttachAutoScroll{

		void DoAutoScroll();

		void ShowBusyScreen(boolean bShow, String text);

	}
	
	public interface OnShowOrHideBusyScreen{

		void ShowBusyScreen(boolean bShow, String text);
	}
	
}
