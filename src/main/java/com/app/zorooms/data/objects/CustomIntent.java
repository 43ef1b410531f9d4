/*
 * Pairs an Intent with the package name, label, drawable and icon resource that describe it, plus
 * a flag saying whether to show it outside. Every field is set once in the constructor and read
 * only through getters, because the class has no setters.
 */
package com.app.zorooms.data.objects;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CustomIntent
{
	private Intent			intent;
	private Drawable		drawable;
	private String			label;
	private String			packageName;
	private boolean			toBeShownOutside;
	private int				icon;

	public CustomIntent(Intent intent, String packageName, String label, Drawable drawable, int icon, boolean toBeShownOutside)
	{
		super();
		this.intent = intent;
		this.packageName = packageName;
		this.drawable = drawable;

		this.label = label;
		this.toBeShownOutside = toBeShownOutside;
		this.icon = icon;

	}

	public Intent getIntent()
	{
		return intent;
	}

	public Drawable getDrawable()
	{
		return drawable;
	}

	public String getLabel()
	{
		return label;
	}

	public String getPackageName()
	{
		return packageName;
	}

	public boolean isToBeShownOutside()
	{
		return toBeShownOutside;
	}

	public int getIcon()
	{
		return icon;
	}

}
