/*
 * A click listener whose handler is empty, so clicks on its view do nothing.
 */
package com.dalsafen.duplicatephotofixer.pro;

import android.view.View;

class PlaceholderClickListener implements View.OnClickListener {
	final SliderMenu menu;
	
	PlaceholderClickListener( SliderMenu menu )
	{
		this.menu = menu;
	}
	
	@Override
	public void onClick(View v) {

	}
}
