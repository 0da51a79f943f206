package com.telbero;

/**
 * Links a tile's image view id to the name and number it shows, so a long press can find the row
 * to delete.
 */
public class ListViewToStoreIDandName {
    int _id;
    String _name;
    String _phone_number;

    public ListViewToStoreIDandName(int id, String name, String phoneNumber) {
        this._id = id;
        this._name = name;
        this._phone_number = phoneNumber;
    }

    public String getName() {
        return _name;
    }

    public String getPhoneNumber() {
        return _phone_number;
    }
}
