/*
 * Shows the user's saved friends as a row of photo tiles and lets the user add, open or delete
 * them. onCreateView reads every stored Contact from DatabaseHandler and builds a tile for each
 * through CreateUserList. A contact picked from the phone book comes back through onActivityResult
 * to AddNewItemOnTheList, which builds the same tile and also saves the contact. Each tile's image
 * id is recorded in lv with its name and number, so a long-press delete can find the database row
 * to remove. Tapping a tile swaps in FriendsFragmentDetail, and attaching requires the host
 * activity to implement OnAttachAutoScroll.
 */
package com.telbero;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewCompat;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class FriendsFragment extends Fragment {
    /**
     * Helper for contact lookups, photo uris, dp conversion and the delete dialog theme.
     */
    Utilities utl=new Utilities();
    /**
     * Created in onCreateView; the tile builders and delete handlers use it, so they must run
     * after the view exists.
     */
    DatabaseHandler db;
    /**
     * Container that receives one vertical tile per friend; a delete removes the tile from here.
     */
    LinearLayout ll_userlist;
    /**
     * Overwritten by each tile build; only the value set in the current call is read.
     */
    Uri PhotoUri;
    Long ContactID = null;
    /**
     * Maps each tile's image view id to its contact's name and number. Both tile builders append
     * to it, and only onDestroy empties it.
     */
    List<ListViewToStoreIDandName> lv=new ArrayList<ListViewToStoreIDandName>();
    OnAttachAutoScroll AutoScrollHost;
    /**
     * Loop scratch for onCreateView; the tile builders take their own parameters instead.
     */
    String sDisplayName="";
    String sPhoneNumber="";

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {


        View rootView = inflater.inflate(R.layout.fragment_friends, container, false);
        ImageView img_adduser= rootView.findViewById(R.id.addnewuser);
        // Opens the system picker limited to phone entries; the chosen row comes back in
        // onActivityResult, which does not check the 1001 request code.
        img_adduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                intent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(intent, 1001);
            }
        });
        // Opened before any tile is built, since the tile builders and their delete handlers both
        // use db.
        db = new DatabaseHandler(getActivity());
        ll_userlist=rootView.findViewById(R.id.userlistlayout);
        List<Contact> contacts = db.getAllContacts();

        // Builds tiles from stored rows only; CreateUserList does not write back to the database.
        for (Contact cn : contacts) {
            sDisplayName = cn.getName();
            sPhoneNumber = cn.getPhoneNumber();
            CreateUserList(sDisplayName, sPhoneNumber);
        }


        return rootView;
    }
    /**
     * Builds a tile for a number chosen in the picker and then saves it as a Contact. The display
     * name comes from the phone book lookup rather than from the picker row.
     */
    public void AddNewItemOnTheList(final String Number)
    {
        final String sDisplayName=utl.getContactDisplayNameByNumber(Number, getActivity(),false);
        ImageView img=new ImageView(getActivity().getBaseContext());
        final TextView img_text=new TextView(getActivity().getBaseContext());

        // The image id is unique; it alone is stored in lv and matched on delete. The text id is
        // a random value from 0 to 19999.
        Integer IdToBeUsed= ViewCompat.generateViewId();
        img.setId(IdToBeUsed);
        Integer IdToBeUsedForTextView= (int)(Math.random()*20000);
        img_text.setId(IdToBeUsedForTextView);
        // Puts each word of the name on its own line, so 'A B' becomes 'A', a line break, then
        // 'B'.
        img_text.setText(utl.getNameOnly(sDisplayName).trim().replace(" ","\n"));
        ListViewToStoreIDandName lvs=new ListViewToStoreIDandName(IdToBeUsed,sDisplayName,Number);
        lv.add(lvs);
        // Tapping opens the detail screen, and addToBackStack lets Back return to this list.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Bundle bundle = new Bundle();
                bundle.putString("phonenumber", Number);
                bundle.putString("displayname", sDisplayName);
                Fragment fragment = new FriendsFragmentDetail();
                fragment.setArguments(bundle);

                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "FRIENDFRAGMENTDETAIL");
                    fragmentTransaction.addToBackStack("FRIENDFRAGMENT");
                    fragmentTransaction.commit();
                }
            }
        });
        // Returning true consumes the long press, so the tap listener does not also fire.
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), utl.DialogThemeForDelete()));
                builder.setMessage("Are you sure you want to delete this?");
                builder.setTitle("Confirm Delete");
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    // On OK, v is the image, its parent is the tile layout and the grandparent is
                    // ll_userlist, so the whole tile leaves the screen before the database lookup
                    // runs.
                    public void onClick(DialogInterface dialog,int id) {
                        ((ViewGroup)v.getParent().getParent()).removeView((View)v.getParent());
                        String sPhoneNumberTobeRemoved=null;
                        String sDisplayNameTobeRemoved=null;
                        // Matches on the image id, which is unique per tile; if nothing matches,
                        // the database is left unchanged.
                        for (int i = 0; i < lv.size(); i++) {
                            if (lv.get(i)._id == v.getId()) {
                                sPhoneNumberTobeRemoved= lv.get(i).getPhoneNumber();
                                sDisplayNameTobeRemoved= lv.get(i).getName();
                                break;
                            }
                        }
                        if(sPhoneNumberTobeRemoved!=null)
                        {
                            // Deletes by both name and number, the same pair that addContact
                            // stored.
                            db.RemoveSingleContactBasedOnPhoneNumberAndName(sDisplayNameTobeRemoved,sPhoneNumberTobeRemoved);
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
// do nothing
                    }
                });
                builder.show();
          return true;
            }

        });


        // Returns a photo uri or null. A null uri falls back to the bundled default image, and
        // either image is cropped to a circle; fit() waits until the view is measured before
        // scaling.
        PhotoUri = utl.ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(Number, getActivity().getBaseContext());
        if (PhotoUri != null)
        {Picasso.with(getActivity().getBaseContext()).load(PhotoUri).fit()
                .transform(new CircleTransform()).into(img);}
        else
        {
            Picasso.with(getActivity().getBaseContext()).load(R.drawable.defualtuser).fit()
                    .transform(new CircleTransform()).into(img);
        }

        // The tile size is 200 raw pixels on each side, while the margins pass through dpToPx.
        LinearLayout.LayoutParams Lparams = new LinearLayout.LayoutParams(200, 200);


        Lparams.setMargins(utl.dpToPx(0), utl.dpToPx(10), utl.dpToPx(20), 0);
        img.setLayoutParams(Lparams);
        img.requestLayout();

        LinearLayout.LayoutParams LparamsforTextView = new LinearLayout.LayoutParams(200, 200);

        LparamsforTextView.setMargins(utl.dpToPx(15), utl.dpToPx(5), utl.dpToPx(20), 0);
        LparamsforTextView.gravity = Gravity.CENTER;
        img_text.setLayoutParams(LparamsforTextView);
        img_text.requestLayout();

        img_text.setTextColor(getResources().getColor(R.color.black));
        // Caps the label at two lines and ends any overflow with an ellipsis.
        img_text.setMaxWidth(6);
        img_text.setMaxLines(2);
        img_text.setEllipsize(TextUtils.TruncateAt.END);


        // Stacks the image over its label in one vertical tile; this wrapper is what the delete
        // removes.
        LinearLayout LayoutInside=new LinearLayout(getActivity());

        LinearLayout.LayoutParams LparamsforLayoutInside = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInside.setLayoutParams(LparamsforLayoutInside);
        LayoutInside.setOrientation(LinearLayout.VERTICAL);
        LayoutInside.addView(img);
        LayoutInside.addView(img_text);
        ll_userlist.addView(LayoutInside);

        //save to db
        db.addContact(new Contact(sDisplayName, Number));

    }
    /**
     * Builds the same tile as AddNewItemOnTheList but does not save anything, because it is used
     * for rows already stored. The label here has no line cap.
     */
    public void CreateUserList(final String sDisplayName,final String Phonenumber)
    {


                ImageView img=new ImageView(getActivity().getBaseContext());
                final TextView img_text=new TextView(getActivity().getBaseContext());

                 Integer IdToBeUsed= ViewCompat.generateViewId();
                img.setId(IdToBeUsed);
                Integer IdToBeUsedForTextView= (int)(Math.random()*20000);
                img_text.setId(IdToBeUsedForTextView);
                img_text.setText(utl.getNameOnly(sDisplayName).trim().replace(" ","\n"));
            ListViewToStoreIDandName lvs=new ListViewToStoreIDandName(IdToBeUsed,sDisplayName,Phonenumber);
            lv.add(lvs);
        // Same navigation as on tiles built from the picker; the number and name go to the detail
        // screen as arguments.
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("phonenumber", Phonenumber);
                bundle.putString("displayname", sDisplayName);
                Fragment fragment = new FriendsFragmentDetail();
                fragment.setArguments(bundle);

                if (fragment != null) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    fragmentTransaction.replace(R.id.fragmentContainer, fragment, "FRIENDFRAGMENTDETAIL");
                    fragmentTransaction.addToBackStack("FRIENDFRAGMENT");

                    fragmentTransaction.commit();
                }


            }
        });
        // Same confirm-and-delete flow as in AddNewItemOnTheList, matched through lv by the image
        // id.
        img.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(final View v) {

                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getActivity(), utl.DialogThemeForDelete()));
                builder.setMessage("Are you sure you want to delete this?");
                builder.setTitle("Confirm Delete");
                builder.setPositiveButton("Ok",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,int id) {
                    ((ViewGroup)v.getParent().getParent()).removeView((View)v.getParent());
                        String sPhoneNumberTobeRemoved=null;
                        String sDisplayNameTobeRemoved=null;
                        for (int i = 0; i < lv.size(); i++) {
                            if (lv.get(i)._id == v.getId()) {
            sPhoneNumberTobeRemoved= lv.get(i).getPhoneNumber();
                    sDisplayNameTobeRemoved= lv.get(i).getName();
                                break;
                            }
                        }
                        if(sPhoneNumberTobeRemoved!=null)
                        {
                            db.RemoveSingleContactBasedOnPhoneNumberAndName(sDisplayNameTobeRemoved,sPhoneNumberTobeRemoved);
                        }

                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
// do nothing
                    }
                });
                builder.show();
                return true;
            }

        });

        // Uses the same photo lookup and default-image fallback as the picker tile.
        PhotoUri = utl.ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(Phonenumber, getActivity().getBaseContext());
        if (PhotoUri != null)
        {Picasso.with(getActivity().getBaseContext()).load(PhotoUri).fit()
                .transform(new CircleTransform()).into(img);}
        else
        {
            Picasso.with(getActivity().getBaseContext()).load(R.drawable.defualtuser).fit()
                    .transform(new CircleTransform()).into(img);
        }

        LinearLayout.LayoutParams LparamsforImageView = new LinearLayout.LayoutParams(200, 200);


        LparamsforImageView.setMargins(utl.dpToPx(0), utl.dpToPx(10), utl.dpToPx(20), 0);
        img.setLayoutParams(LparamsforImageView);
        img.requestLayout();

        LinearLayout.LayoutParams LparamsforTextView = new LinearLayout.LayoutParams(200, 200);

        LparamsforTextView.setMargins(utl.dpToPx(15), utl.dpToPx(5), utl.dpToPx(20), 0);
        LparamsforTextView.gravity = Gravity.CENTER;
        img_text.setLayoutParams(LparamsforTextView);
        img_text.requestLayout();

        img_text.setTextColor(getResources().getColor(R.color.black));


        LinearLayout LayoutInside=new LinearLayout(getActivity());

        LinearLayout.LayoutParams LparamsforLayoutInside = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        LayoutInside.setLayoutParams(LparamsforLayoutInside);
        LayoutInside.setOrientation(LinearLayout.VERTICAL);
        LayoutInside.addView(img);
        LayoutInside.addView(img_text);
        ll_userlist.addView(LayoutInside);


    }


    /**
     * Acts on any result that carries data, whatever the request or result code; a result with no
     * data or no uri does nothing.
     */
    @Override
    public void onActivityResult(int reqCode, int resultCode, Intent data) {
        if (data != null) {
            Uri uri = data.getData();
            if (uri != null) {
                Cursor c = null;
                try {
                    // Queries the picked data row with all columns; only Phone.NUMBER from the
                    // first row is used.
                    c = getActivity().getContentResolver().query(uri, null,
                            null, null, null);
                    if (c != null && c.moveToFirst()) {
                        int phoneIndex = c
                                .getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNo = c.getString(phoneIndex);
                    AddNewItemOnTheList(phoneNo);
                    }
                } finally {
                    // In finally, so the cursor closes even if building the tile throws.
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }
        }

    }

    /**
     * Returns the contact uri of the first phone-lookup match, or null if the number matches no
     * contact.
     */
    public Uri getContactUriFromPhoneBook(String phoneNumber) {
        Uri uri = null;
        // The number is uri-encoded and appended to the phone-lookup filter, and only the contact
        // _ID column is requested.
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver cr = getActivity().getContentResolver();
        Cursor contact = cr.query(phoneUri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
        if (contact.moveToFirst()) {
            long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
            // Turns the first match's _ID into a contact uri; later matches are ignored.
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);
            if (contactUri != null) {
                uri = contactUri;
            }
        }
        contact.close();

        return uri;
    }


    /**
     * Implemented by the host activity; DoAutoScroll runs each time this fragment attaches.
     */
    public interface OnAttachAutoScroll {
        void DoAutoScroll();
    }
    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // This makes sure that the container activity has implemented
        // the callback interface. If not, it throws an exception
        try {
            AutoScrollHost = (OnAttachAutoScroll) activity;
            AutoScrollHost.DoAutoScroll();
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString()
                    + " must implement OnAttachAutoScroll");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

    }
    /**
     * Entries from earlier views stay in lv until here, because onCreateView can run again on the
     * same instance after returning from the back stack. They never match new tiles, since
     * generateViewId does not hand out the same id twice.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        lv.clear();
    }
}
