/*
 * Shows each allowed user as a tile with a round photo over a name, kept in step with the
 * allowed-user table of DatabaseHandler. onCreate builds one tile per stored contact through
 * CreateUserList. The add icon opens the phone contact picker, and onActivityResult passes the
 * picked number to AddNewItemOnTheList, which builds a tile and also stores the contact. Both tile
 * builders record the image view's generated id with the name and number in lv. A confirmed long
 * press on an image then removes its tile and uses that id to find the row to delete from the
 * database.
 */
package com.telbero;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.view.ViewCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class AllowedUsers extends AppCompatActivity {

    GlobalApplication myApp;
    LinearLayout ll_userlist;
    Utilities utl =new Utilities();
    DatabaseHandler db;
    Uri PhotoUri;
    Long ContactID =null;
    String sDisplayName = "", sPhoneNumber = "";
    FriendsFragment.OnAttachAutoScroll AutoScrollHost;

    /**
     * Maps each tile's image view id to the name and number shown on it, so the delete handler can
     * find what to remove from the database from the pressed view alone. Entries are added per
     * tile and the whole list is emptied in onDestroy.
     */
    List<ListViewToStoreIDandName> lv = new ArrayList<ListViewToStoreIDandName>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // requestFeature must run before any content is set on the window, so it comes ahead of
        // setContentView; calling it afterwards makes the framework throw.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.allowedusers);
        myApp = (GlobalApplication) getApplication();
        Toolbar MyToolbar = findViewById(R.id.my_toolbar);
        setSupportActionBar(MyToolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar has just installed
        // the toolbar; the custom toolbar_title view shows the title instead.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        TextView mTitle = MyToolbar.findViewById(R.id.toolbar_title);
        mTitle.setTypeface(myApp.font_nature, Typeface.NORMAL);
        mTitle.setTextSize(25);

        ImageView img_adduser = findViewById(R.id.addnewuser);
        img_adduser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent contactPickerIntent = new Intent(Intent.ACTION_PICK,
                        ContactsContract.Contacts.CONTENT_URI);
                // Setting the phone content type limits the picker to phone-number rows, so the
                // URI returned to onActivityResult points at a row that has a NUMBER column.
                contactPickerIntent.setType(ContactsContract.CommonDataKinds.Phone.CONTENT_TYPE);
                startActivityForResult(contactPickerIntent, 1001);
            }
        });

        db = new DatabaseHandler(this);
        ll_userlist =findViewById(R.id.userlistlayout);

        // Rebuilds the tiles in the order the database returns them. CreateUserList does not write
        // back to the database, so reloading creates no duplicate rows.
        List<Contact> contacts = db.getAllAllowedUsers();
        for (Contact cn : contacts) {
           sDisplayName =cn.getName();
           sPhoneNumber=cn.getPhoneNumber();
            CreateUserList(sDisplayName,sPhoneNumber);
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the id-to-contact entries along with the views they describe.
        lv.clear();
    }
    /**
     * Builds a tile for a newly picked number, registers it in lv and then saves the contact, so
     * the tile and the stored row are created together. The display name comes from a phone-book
     * lookup by number rather than from the picker row.
     */
    public void AddNewItemOnTheList(String Number){

        String sDisplayName = utl.getContactDisplayNameByNumber(Number,AllowedUsers.this,false);
        final ImageView img = new ImageView(getBaseContext());
        TextView img_text = new TextView(getBaseContext());

        // The image id is unique, so a later long press finds this tile's lv entry. Only the
        // image view's id is used to find it.
        Integer IdToBeUsed = ViewCompat.generateViewId();
        img.setId(IdToBeUsed);

        // Math.random()*20000 cast to int gives an id from 0 to 19999. Nothing looks tiles up by
        // this id.
        Integer IdToBeUsedForTextView = (int)(Math.random()*20000);
        img_text.setId(IdToBeUsedForTextView);

        // Each space becomes a line break, so a name such as "Ann Lee" is shown as "Ann" over
        // "Lee".
        img_text.setText(utl.getNameOnly(sDisplayName).trim().replace(" ","\n"));

        ListViewToStoreIDandName lvs = new ListViewToStoreIDandName(IdToBeUsed,sDisplayName,Number);
        lv.add(lvs);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        img.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                // Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(AllowedUsers.this,utl.DialogThemeForDelete()));

                builder.setMessage("Are you sure you want to delete this?");
                builder.setTitle("Confirm Delete");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    // v's parent is the vertical layout holding the image and its name, and that
                    // layout's parent is ll_userlist, so removing the parent drops both views at
                    // once. The lv entry is then found by v's id to get the name and number for
                    // the database delete.
                    public void onClick(DialogInterface dialog, int id) {
                        ((ViewGroup) v.getParent().getParent()).removeView((View) v.getParent());
                        String sPhoneNumberTobeRemoved=null; String sDisplayNameTobeRemoved=null;
                        // Stops at the first entry whose id matches; ids come from generateViewId,
                        // so one tile maps to one entry.
                        for(int i =0; i<lv.size(); i++) {
                            if (lv.get(i)._id == v.getId()){
                                sPhoneNumberTobeRemoved = lv.get(i).getPhoneNumber();
                                sDisplayNameTobeRemoved =lv.get(i).getName();
                                break;
                            }
                        }
                        // With no matching entry, the tile is still removed from the screen but
                        // the database is left unchanged.
                        if (sPhoneNumberTobeRemoved !=null){
                            db.RemoveSingleAllowedUserBasedOnPhoneNumberAndName(sDisplayNameTobeRemoved,sPhoneNumberTobeRemoved);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
                return true;
            }
        });
        // PhotoUri is a shared field overwritten for every tile; it is only read right after this
        // call, while building the same tile.
        PhotoUri =utl.ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(Number,getBaseContext());

        if(PhotoUri!= null) {
            // fit() makes Picasso wait until the image view has been measured, so it works even
            // though the 200 by 200 layout params are set only after this call.
            Picasso.with(getBaseContext()).load(PhotoUri).fit().transform(new CircleTransform()).into(img);
        }
        else{
            //if Contact doesnt exist in the phonebook default image loaded from resources
            Picasso.with(getBaseContext()).load(R.drawable.defualtuser).fit().transform(new CircleTransform()).into(img);
        }
        // Width and height of 200 are raw pixels, while the margins go through dpToPx, so tiles
        // change physical size with screen density but their spacing does not.
        LinearLayout.LayoutParams Lparams = new LinearLayout.LayoutParams(200, 200);
        Lparams.setMargins(utl.dpToPx(0),utl.dpToPx(10),utl.dpToPx(20),0);
        img.setLayoutParams(Lparams);
        img.requestLayout();

        LinearLayout.LayoutParams LparamsforTextView = new LinearLayout.LayoutParams(200, 200);
        LparamsforTextView.setMargins(utl.dpToPx(15),utl.dpToPx(5),utl.dpToPx(20),0);
        LparamsforTextView.gravity= Gravity.CENTER;
        img_text.setLayoutParams(LparamsforTextView);
        img_text.requestLayout();

        // Caps the name at two lines and ends longer text with an ellipsis.
        img_text.setTextColor(getResources().getColor(R.color.black)); img_text.setMaxWidth(6); img_text.setMaxLines(2);img_text.setEllipsize(TextUtils.TruncateAt.END);
        //Set Layout inside scroll view

        LinearLayout LayoutInside =new LinearLayout(this);
        LinearLayout.LayoutParams LparamsforLayoutInside = new LinearLayout.LayoutParams( //LinearLayout for holding both image and textview
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInside.setLayoutParams(LparamsforLayoutInside);
        LayoutInside.setOrientation(LinearLayout.VERTICAL);
        LayoutInside.addView(img);
        LayoutInside.addView(img_text);
        ll_userlist.addView(LayoutInside);



        // Only this path stores the contact; tiles built by CreateUserList come from rows that
        // already exist.
        db.addAllowedUser(new Contact(sDisplayName,Number));

    }



    /**
     * Builds a tile the same way as AddNewItemOnTheList but for a contact already in the database,
     * so it takes the stored name as given and writes nothing back. Its text view gets no width,
     * line or ellipsis limits.
     */
    public void CreateUserList(String sDisplayName, String Phonenumber){

        final ImageView img = new ImageView(getBaseContext());
        TextView img_text = new TextView(getBaseContext());

        Integer IdToBeUsed = ViewCompat.generateViewId();
        img.setId(IdToBeUsed);

        Integer IdToBeUsedForTextView = (int)(Math.random()*20000);
        img_text.setId(IdToBeUsedForTextView);

        img_text.setText(utl.getNameOnly(sDisplayName).trim().replace(" ","\n"));

        ListViewToStoreIDandName lvs = new ListViewToStoreIDandName(IdToBeUsed,sDisplayName,Phonenumber);
        lv.add(lvs);

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
        img.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(final View v) {
                // Instantiate an AlertDialog.Builder with its constructor
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        new ContextThemeWrapper(AllowedUsers.this,utl.DialogThemeForDelete()));

                builder.setMessage("Are you sure you want to delete this?");
                builder.setTitle("Confirm Delete");

                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ((ViewGroup) v.getParent().getParent()).removeView((View) v.getParent());
                        String sPhoneNumberTobeRemoved=null; String sDisplayNameTobeRemoved=null;
                        for(int i =0; i<lv.size(); i++) {
                            if (lv.get(i)._id == v.getId()){
                                sPhoneNumberTobeRemoved = lv.get(i).getPhoneNumber();
                                sDisplayNameTobeRemoved =lv.get(i).getName();
                                break;
                            }
                        }
                        if (sPhoneNumberTobeRemoved !=null){
                            db.RemoveSingleAllowedUserBasedOnPhoneNumberAndName(sDisplayNameTobeRemoved,sPhoneNumberTobeRemoved);
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                    }
                });
                builder.show();
                return true;
            }
        });
        PhotoUri =utl.ReturnLargePicIfAvailableElseThumbnailPicOrElseNull(Phonenumber,getBaseContext());

        if(PhotoUri!= null) {
            Picasso.with(getBaseContext()).load(PhotoUri).fit().transform(new CircleTransform()).into(img);
        }
        else{
            //if Contact doesnt exist in the phonebook default image loaded from resources
            Picasso.with(getBaseContext()).load(R.drawable.defualtuser).fit().transform(new CircleTransform()).into(img);
        }
        // Pixel size for the image, with margins converted from dp, matching the tiles built by
        // AddNewItemOnTheList.
        LinearLayout.LayoutParams LparamsforImageView = new LinearLayout.LayoutParams(200, 200);
        LparamsforImageView.setMargins(utl.dpToPx(0),utl.dpToPx(10),utl.dpToPx(20),0);
        img.setLayoutParams(LparamsforImageView);
        img.requestLayout();

        LinearLayout.LayoutParams LparamsforTextView = new LinearLayout.LayoutParams(200, 200);
        LparamsforTextView.setMargins(utl.dpToPx(15),utl.dpToPx(5),utl.dpToPx(20),0);
        LparamsforTextView.gravity= Gravity.CENTER;
        img_text.setLayoutParams(LparamsforTextView);
        img_text.requestLayout();

        img_text.setTextColor(getResources().getColor(R.color.black));
        //Set Layout inside scroll view

        LinearLayout LayoutInside =new LinearLayout(this);
        LinearLayout.LayoutParams LparamsforLayoutInside = new LinearLayout.LayoutParams( //LinearLayout for holding both image and textview
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);

        LayoutInside.setLayoutParams(LparamsforLayoutInside);
        LayoutInside.setOrientation(LinearLayout.VERTICAL);
        LayoutInside.addView(img);
        LayoutInside.addView(img_text);
        ll_userlist.addView(LayoutInside);

    }


    /**
     * Checks neither the request code nor the result code; it acts only when data and its URI are
     * present, so a cancelled pick without data adds nothing. The first row's NUMBER column
     * becomes a new tile, and the finally block closes the cursor even if building the tile
     * throws.
     */
    public void onActivityResult(int reqCode, int resultCode, Intent data){
        if (data != null) {
            Uri uri = data.getData();

            if (uri != null) {
                Cursor c = null;

                try {
                    c = getContentResolver().query(uri, null, null, null,
                            null);

                    // moveToFirst returns false on an empty cursor, so an empty result adds no
                    // tile.
                    if (c != null && c.moveToFirst()) {
                        int phoneIndex = c.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER);
                        String phoneNo = c.getString(phoneIndex);
                        AddNewItemOnTheList(phoneNo);
                    }
                } finally {
                    if (c != null && !c.isClosed()) {
                        c.close();
                    }
                }
            }
        }
    }


    /**
     * Returns the contact URI of the first contact matching the number, or null when no contact
     * matches.
     */
    public Uri getContactUriFromPhoneBook(String phoneNumber) {
        Uri uri = null;
        // Uri.encode escapes characters such as "+" and spaces so the number forms a single path
        // segment of the lookup URI.
        Uri phoneUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
        ContentResolver cr = getContentResolver();
        Cursor contact = cr.query(phoneUri,
                new String[]{ContactsContract.Contacts._ID},
                null,
                null,
                null);

        if (contact.moveToFirst()) {
            // Only the first matching contact is used when several share the number.
            long userId = contact.getLong(contact.getColumnIndex(ContactsContract.Contacts._ID));
            // Turns the row's _ID into a contact URI, for example id 42 gives the Contacts content
            // URI ending in "/42".
            Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, userId);

            if (contactUri != null) {
             uri = contactUri;
            }
        }
        // The cursor is closed on both paths, whether or not a row matched.
        contact.close();
        return uri;
    }


    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
