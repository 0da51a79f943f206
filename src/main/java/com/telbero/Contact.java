package com.telbero;

/**
 * A name and phone number: a friend, an allowed user or a pending location request.
 */
public class Contact {
    String _name;
    String _phone_number;

    public Contact(String name, String phoneNumber) {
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
