/*
 * Simulates the app's location-reply flow without a real SMS, and seeds the history table with
 * sample rows. GetStringSMSWithLocation builds a message in the same '@'-separated layout as a
 * real reply. The simulator splits that message, records a History entry through DatabaseHandler
 * and opens MainActivity, adding a map mark when coordinates are present. TestHistory refills the
 * history table on its own, separate from the simulator.
 */
package com.telbero;

import android.content.Context;
import android.content.Intent;

public class ForTestPurposes {
    /**
     * Shared helper for date strings, contact-name lookup and toasts.
     */
    Utilities utl=new Utilities();

    public void SMSReceivedWithSMSLocation_Simulator(Context context)
    {
        DatabaseHandler db = new DatabaseHandler(context);
        // Passing false yields the coordinate form, so the simulator takes the else branch below.
        String MessageBody=GetStringSMSWithLocation(false);
        Intent intent = new Intent();
        String[] Location= MessageBody.split("@");
        String Time=Location[3];
        String From="0400000001";
        // A failure text in the latitude slot is stored as both history values and reported by a
        // toast instead of a map mark.
        if (Location[1].startsWith("Unable")) {
            db.addHistory(new History(Time, "received", From, Location[1], Location[1]));

            intent.setClass(context, MainActivity.class);
            // FLAG_ACTIVITY_NEW_TASK is required when starting an activity from a non-activity
            // context; REORDER_TO_FRONT brings an existing MainActivity forward rather than
            // stacking another.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            context.startActivity(intent);
            utl.ToastMessage(context,false,"Unable to retrieve "+utl.getContactDisplayNameByNumber(From, context,true)+"'s location. Please try again later.");
        }
        else
        {
            // Double.valueOf throws NumberFormatException on a non-numeric slot, and it does so
            // before any history row is written.
            double latitude = Double.valueOf(Location[1]);
            double longitude = Double.valueOf(Location[2]);
            db.addHistory(new History(Time, "received", From, Location[1] + "," + Location[2], Location[1] + "," + Location[2]));

            intent.setClass(context, MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                    Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);

            // The coordinates travel as the original strings; the parsed doubles are used only by
            // PlaceAMark.
            intent.putExtra("latitude", Location[1]);
            intent.putExtra("longitude", Location[2]);
            intent.putExtra("time", Time);
            intent.putExtra("from", From);
            context.startActivity(intent);
            // PlaceAMark is static, so it is called on the class rather than on the activity
            // instance just started.
            MainActivity.PlaceAMark(latitude, longitude, Time, utl.getContactDisplayNameByNumber(From,context,true));
        }

    }

    public void SendSMSWithLocation()
    {

    }

    /**
     * The time comes from utl.getDate. With true the result is the failure text followed by an
     * empty longitude field; with false it holds fixed sample coordinates.
     */
    public String GetStringSMSWithLocation(boolean bErrorOne)
    {
        String messageToSend="";
        if(bErrorOne)
        {
            messageToSend="ResultLocation:@Unable to find the location. GPS/Location service might be disabled on user device@@"+utl.getDate(System.currentTimeMillis());

        }
        else
        {

            // just returned concatenated string so it will be consistent to actual message
            messageToSend="ResultLocation:@"+String.valueOf(-38.4519932)+"@"+String.valueOf(144.1051832)+"@"+utl.getDate(System.currentTimeMillis());

        }
        return  messageToSend;

    }

    public void TestHistory(Context ctx)
    {
        DatabaseHandler db=new DatabaseHandler(ctx);
        // Called first so the rows below go into a freshly created table: one failure and four
        // identical coordinate rows for 0400000001, then one coordinate row for 0400000002.
        db.DropAndCreateHistoryTable();
        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000001", "Unable to find the location. phone didnt respond", "Unable to find the location. phone didnt respond"));
        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000001", "-38.4519932, 144.1051832", "-38.4519932, 144.1051832"));
        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000001", "-38.4519932, 144.1051832", "-38.4519932, 144.1051832"));
        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000001", "-38.4519932, 144.1051832", "-38.4519932, 144.1051832"));
        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000001", "-38.4519932, 144.1051832", "-38.4519932, 144.1051832"));

        db.addHistory(new History(utl.getDate(System.currentTimeMillis()), "received", "0400000002", "-38.4519932, 144.1051832", "-38.4519932, 144.1051832"));

    }

}
