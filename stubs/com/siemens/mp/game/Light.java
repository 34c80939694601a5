// Stand-in for the Siemens phone's backlight (com.siemens.mp.game.Light): the device is not rebuilt, so turning the light on does nothing here.
package com.siemens.mp.game;

public class Light {

	public static void setLightOn() {
	}
}
