/*
 * Progress bar that draws its progress as a white percentage label centred over the bar;
 * setProgress updates the label text before the bar takes the new value.
 */
package org.norvivio.bbp.sun_god.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

//继承了ProgressBar
public class CusProgress extends ProgressBar {

	String text;
	Paint mPaint;

	public CusProgress(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initText();
	}

	public CusProgress(Context context, AttributeSet attrs) {
		super(context, attrs);
		initText();
	}

	public CusProgress(Context context) {
		super(context);
		initText();
	}

	@Override
	public synchronized void setProgress(int progress) {
		setText(progress);
		super.setProgress(progress);
	}

	@Override
	protected synchronized void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		Rect rect = new Rect();    
		this.mPaint.getTextBounds(this.text, 0, this.text.length(), rect);    
		// Centres the text bounds in the view: with a width of 200 and bounds centred at 15, x is
		// 85. The y value does the same vertically, so the baseline offset is taken into account.
		int x = (getWidth() / 2) - rect.centerX();    
		int y = (getHeight() / 2) - rect.centerY();   
		canvas.drawText(this.text, x, y, this.mPaint);
	} 

	private void initText(){
		this.mPaint = new Paint();
		this.mPaint.setColor(Color.WHITE);
		this.mPaint.setTextSize(18);
		this.mPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
	}

	//用当前进度更新文字
	private void setText(){
		setText(getProgress());	
	}

	//此方法在setProgress中实时更新进度
	private void setText(int progress){
		// Integer maths truncates: a progress of 45 with a maximum of 200 gives 4500 / 200 = 22,
		// shown as "22%".
		int percent = (progress * 100) / getMax(); 
		this.text = String.valueOf(percent) + "%";
	}
}
