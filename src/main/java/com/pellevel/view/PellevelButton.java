/*
 * Button whose background comes from custom default and pressed drawables set in XML attributes,
 * and which greys that background while touched. The constructor builds the background first, then
 * registers the button as its own touch listener only if a background exists.
 */
package com.pellevel.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.pellevel.PellevelTools;

/**
 * 自定义带图片效果的button <br />
 * 需要增加自定义属性 <br />
 * &lt;declare-styleable name=&quot;PellevelButton&quot; &gt;<br />
 *		&lt;attr name=&quot;defaultDrawable&quot; format=&quot;reference&quot; /&gt;<br />
 *		&lt;attr name=&quot;pressDrawable&quot; format=&quot;reference&quot; /&gt;<br />
 *	&lt;/declare-styleable &gt;<br />
 * 给自定义view命名<br />
 * <b>此按钮不宜设太大，否则图片显示会失真！按钮的大小最好小于它的背景图</b>
 *
 */

public class PellevelButton extends Button implements View.OnTouchListener{

	public PellevelButton(Context context) {
		this(context,null);
	}
	
	public PellevelButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		try{
			// If a styleable lookup throws ClassNotFoundException, the remaining steps are skipped
			// and the button keeps the background set by super.
			TypedArray ta=context.obtainStyledAttributes(attrs, PellevelTools.getStyleable("PellevelButton"));
			Drawable def=ta.getDrawable(PellevelTools.getFieldValue("styleable","PellevelButton_defaultDrawable"));
			Drawable press=ta.getDrawable(PellevelTools.getFieldValue("styleable","PellevelButton_pressDrawable"));
			// A pressed drawable with no default drawable is ignored.
			if(def!=null&&press!=null){
				setBackgroundDrawable(PellevelTools.getStateDrawable(def, press));
			}else if(def!=null){
				setBackgroundDrawable(def);
			}
			ta.recycle();
		}catch(ClassNotFoundException e){}
		// onTouch dereferences the background, so the listener is attached only when a background
		// is set.
		if(getBackground()!=null){
			setOnTouchListener(this);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ColorMatrix cm=new ColorMatrix();
		 switch(event.getAction()){ 
		 	case MotionEvent.ACTION_DOWN:
				// Saturation 0 makes the background greyscale while pressed, and saturation 1 on
				// release restores the original colours.
				cm.setSaturation(0); 
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(cm)); 
				v.invalidate();
				break;
			case MotionEvent.ACTION_UP:
				cm.setSaturation(1); 
				v.getBackground().setColorFilter(new ColorMatrixColorFilter(cm));
				v.invalidate();
				break;
		 }
		// Returning false leaves the event unconsumed, so normal pressing and click handling still
		// run.
		return false;
	}

}
