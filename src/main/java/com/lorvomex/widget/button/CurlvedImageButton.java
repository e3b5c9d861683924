/*
 * Image button whose touch area follows its image: every constructor calls init after super, which
 * wraps the drawable's bitmap in a BitmapTouchChecker.
 */
package com.lorvomex.widget.button;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;

public class CurlvedImageButton extends IrregularImageButton  {

	public CurlvedImageButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public CurlvedImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CurlvedImageButton(Context context) {
		super(context);
		init();
	}
	
	private void init(){
		// The cast throws unless the drawable is a BitmapDrawable, and with no drawable set,
		// getBitmap is called on null.
		BitmapDrawable d = (BitmapDrawable) getDrawable();
		setTouchChecker(new BitmapTouchChecker(d.getBitmap()));
	}

}
