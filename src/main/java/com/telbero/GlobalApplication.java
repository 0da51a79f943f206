/*
 * Application subclass that keeps a reference to itself in a static field. At process start it
 * loads shared typefaces and the screen size in pixels, then uses FontsOverride to make helvetica
 * the font behind the four default font families.
 */
package com.telbero;

import android.app.Application;
import android.graphics.Typeface;

public class GlobalApplication extends Application{
	
	public Typeface font_helveticalight;
	public Typeface font_helvetica;
	public Typeface font_impact;
	public Typeface font_nature;
	public Typeface font_breeze;
	public Typeface font_ocean;
	public Typeface font_notepad;
	public int _deviceWidthInPixel;
	public int _deviceHeightInPixel;
	private static GlobalApplication singleton;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public GlobalApplication getInstance(){

		return singleton;
	}


	public  void onCreate(){
		super.onCreate();
		singleton = this;

		// A failure here is only printed. Fields not yet reached stay null or 0, and the font
		// override below still runs.
		try {
			font_nature = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/nature.ttf");
			
			font_helvetica = Typeface.createFromAsset(getApplicationContext().getAssets(), "fonts/helvetica.ttf");

			_deviceWidthInPixel=getResources().getDisplayMetrics().widthPixels;
			_deviceHeightInPixel=getResources().getDisplayMetrics().heightPixels; 
			
		} catch (Exception e) {
			e.printStackTrace();
		}  
		
		FontsOverride.setDefaultFont(this, "DEFAULT", "fonts/helvetica.ttf");
		FontsOverride.setDefaultFont(this, "MONOSPACE", "fonts/helvetica.ttf");
		FontsOverride.setDefaultFont(this, "SERIF", "fonts/helvetica.ttf");
		FontsOverride.setDefaultFont(this, "SANS_SERIF", "fonts/helvetica.ttf");
		
	}
}
