/*
 * Plain data holder for one listed app: label, package name, icon and flags.
 */
package com.selrarex.gamepie.bean;

import android.graphics.drawable.Drawable;

public class GamePie {
	public String name;
	public String packagename;
	public Drawable icon;
	public int id;
	public boolean isshow;
}
