/*
 * Mutable record passed between DatabaseHandler and the history screen, holding an int id and five
 * strings behind plain getters and setters with no checks.
 */
package com.telbero;

/**
 * One location-history row.
 */
public class History {
    /**
     * Stays 0 when the object is built with a constructor that takes no id.
     */
    int _id;
    String _time;
    String _request_type;
    String _contact_phone;
    /**
     * The history screen reads this either as text starting with "unable" or as two numbers
     * separated by a comma, which it splits at the comma.
     */
    String _longlat;
    /**
     * Holds either a readable address or, until resolved, the coordinates themselves. The history
     * screen replaces a digits-only value with a looked-up address and saves it.
     */
    String _longlat_human;
    public History(){   }
    public History(int id, String _time,String _request_type,String _contact_phone, String _longlat, String _longlat_human){
        this._id = id;
        this._time = _time;
        this._request_type = _request_type;
        this._contact_phone = _contact_phone;
        this._longlat = _longlat;
        this._longlat_human=_longlat_human;
    }
    public History(String _time,String _request_type,String _contact_phone, String _longlat, String _longlat_human){
        this._time = _time;
        this._request_type = _request_type;
        this._contact_phone = _contact_phone;
        this._longlat = _longlat;
        this._longlat_human=_longlat_human;
    }
    public int get_id() {
        return _id;
    }
    public String get_time() {
        return _time;
    }
    public String get_request_type() {
        return _request_type;
    }
    public String get_contact_phone() {
        return _contact_phone;
    }
    public String get_longlat() {
        return _longlat;
    }
    public void set_id(int _id) {
        this._id = _id;
    }
    public void set_time(String _time) {
        this._time = _time;
    }
    public void set_request_type(String _request_type) {
        this._request_type = _request_type;
    }
    public void set_contact_phone(String _contact_phone) {
        this._contact_phone = _contact_phone;
    }
    public void set_longlat(String _longlat) {
        this._longlat = _longlat;
    }
	public String get_longlat_human() {
		return _longlat_human;
	}
	public void set_longlat_human(String _longlat_human) {
		this._longlat_human = _longlat_human;
	}
}
