/*
 * Builds a horizontal row of equal-width buttons labelled 1 to count, acting as a radio group that
 * also allows no choice. A shared click listener keeps selectedPosition and selectedflag in step,
 * clears every other button and reports the position to the optional RadioBtnOnClick callback. The
 * setSelectedPosition and setunSelectedPosition methods change the selection without firing that
 * callback.
 */
package com.lorvomex.widget.button;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.lorvomex.smartbt.R;
import com.lorvomex.utils.DensityUtils;

public class MyRadioButton extends LinearLayout {

	private static final int DEFAULT_COUNT = 3;
	private Button[] btns;
	/**
	 * Is 1 while the button at selectedPosition is shown selected, and 0 after a second tap
	 * toggles it off. Only the click handler changes it, so setSelectedPosition and
	 * setunSelectedPosition leave it unchanged.
	 */
	private int selectedflag = 0;
	/**
	 * -1 means no button has been chosen yet, or setunSelectedPosition cleared the choice.
	 */
	private int selectedPosition = -1;
	private RadioBtnOnClick mRadioBtnOnClick ;

	public MyRadioButton(Context context,int count) {
		super(context);
		init(context,count);
	}
	
	public MyRadioButton(Context context) {
		super(context);
		init(context,DEFAULT_COUNT);
	}

	public MyRadioButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context,DEFAULT_COUNT);
	}
	
	
	private void init(Context context, int count) {
		setOrientation(HORIZONTAL);
		setViews(context,count);
	}
	
	private void setViews(Context context,int count) {
		btns = new Button[count];
		for (int i = 0; i < count; i++) {
			Button button = new Button(context);
			button.setText("" + (i+1));
			// Width 0 with weight 1 splits the row equally. The margins of 40 are raw pixels,
			// unlike the minimum height, which is converted from dp.
			LayoutParams params = new LayoutParams(0,
					LayoutParams.WRAP_CONTENT);
			params.setMargins(40, 0, 40, 0);
			params.weight = 1;
			button.setBackgroundResource(R.drawable.selector_radio_btn);
			button.setMinHeight((int) DensityUtils.dp2px(context, 20));
			button.setGravity(Gravity.CENTER);
			btns[i] = button;
			// onClick reads this index back to know which button fired.
			button.setTag(i);
			button.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// clicking the selected button again toggles it off and on
					if (selectedPosition == (int) v.getTag()){
						if (selectedflag == 1) {
							v.setSelected(false);
							selectedflag = 0;
						}else {
							v.setSelected(true);
							selectedflag = 1;
						}
					}else{
						v.setSelected(true);
						selectedflag = 1;
						selectedPosition = (int) v.getTag();
					}
					// Runs on every click, and the callback then receives selectedPosition even
					// when the button was just toggled off. For example, tapping button 1 twice
					// reports 1 both times, with selectedflag 1 and then 0, so a listener needs
					// getSelected to tell the two apart.
					setSelectedFalse((int) v.getTag());
					if (mRadioBtnOnClick != null) {
						mRadioBtnOnClick.click(selectedPosition);
					}
					
				}
			});
			addView(button, params);
		}
	}
	
	private void setSelectedFalse(int position){
		for (int i = 0; i < btns.length; i++) {
			if (i != position) {
				if (btns[i] != null) {
					btns[i].setSelected(false);
				}
			}
		}
	}
	public int getSelected(){
		return selectedflag;
	}
	public int getSelectedPosition(){
		return selectedPosition;
	}
	
	public void setSelectedPosition(int position){
		btns[position].setSelected(true);
		setSelectedFalse(position);
		selectedPosition = position;
	}
	public void setunSelectedPosition(int position){
		btns[position].setSelected(false);
		selectedPosition = -1;
	}
	public void setButtonText(int position, String text){
		// Only negative positions are ignored; a position at or beyond the button count throws
		// ArrayIndexOutOfBoundsException.
		if (position >=0 ) {			
			btns[position].setText(text);
		}
	}
	public void setButtonText(String text){
		if (selectedPosition >=0 ) {	
			
			btns[selectedPosition].setText(text);
		}
	}
	 
	public void setRadioBtnOnClick(RadioBtnOnClick onClick){
		this.mRadioBtnOnClick = onClick;
	}
	
	
	public interface RadioBtnOnClick{
		void click(int position);
	}

}
