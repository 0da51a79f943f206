/*
 * Plain holder of three public fields, with no methods or checks.
 */
package com.telbero;

public class InstallationRecordLocationTracker {
	public String deviceid;
	public String Id;
	public boolean bfreemiumexpired;
}
