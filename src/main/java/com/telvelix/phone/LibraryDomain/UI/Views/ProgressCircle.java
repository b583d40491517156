/*
 * Custom view that draws either an animated progress ring or an animated multi-color pie ring,
 * with centered text and an optional icon. The first onDraw starts a 750 ms animation that moves
 * either the ring fraction toward the target set by setProgress or the pie growth factor from 0 to
 * 1, and each animation frame invalidates the view to redraw. Stroke width, text size and the arc
 * rectangle are derived from the smaller view side on every draw, while onMeasure keeps the view
 * square. Pie portions are held as parallel value and color lists filled by addPiePortion.
 */
package com.telvelix.phone.LibraryDomain.UI.Views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

import com.telvelix.phone.R;

import java.util.ArrayList;

public class ProgressCircle extends View {

    private final RectF mOval = new RectF();
    /**
     * Despite the name, a fraction of the full circle from 0 to 1, animated toward mEndAngle.
     */
    private float mSweepAngle = 0;
    /**
     * Negated in onDraw, so the ring begins at -90 canvas degrees, the top, since canvas angles
     * grow clockwise from 3 o'clock.
     */
    private int startAngle = 90;

    /**
     * Degrees left blank at each joint between the progress arc and the incomplete arc.
     */
    private int angleGap = 4;

    private boolean myStartedDrawAnimation = false;


    /**
     * Pie start in canvas degrees; -90 puts the first slice's start at the top.
     */
    private float startingAngle = -90;
    boolean myPieChartMode;
    ArrayList<Integer> myColors = new ArrayList<Integer>(4);
    ArrayList<Float> myValues = new ArrayList<Float>(4);
    /**
     * Pie growth factor from 0 to 1 set by the animation; every slice's sweep is multiplied by it.
     */
    private float myAnimPercentage;
    private boolean clockwise;

    Paint progressPaint = new Paint();
    TextPaint textPaint = new TextPaint();
    Paint incompletePaint = new Paint();
    Paint focusPaint = new Paint();
    Paint percentagePaint = new Paint();
    private Bitmap icon;
    private String displayText;
    private boolean useText;
    /**
     * Target ring fraction, kept in 0..1 by setProgress.
     */
    float mEndAngle = 1f;
    private float strokeWidth = 30; //ring width.


    public ProgressCircle(Context context, AttributeSet attrs) {
        super(context, attrs);

        //get the attributes specified in attrs.xml using the name we included
        TypedArray a = context.getTheme().obtainStyledAttributes(attrs, R.styleable.ProgressCircle, 0, 0);

        // Defaults apply when an attribute is absent: 100 px text, red text, bright blue progress
        // and a gray remainder; the stroke widths set here are replaced on every draw by the
        // size-based width.
        try {
            int textColor = a.getColor(R.styleable.ProgressCircle_android_textColor, getResources().getColor(android.R.color.holo_red_dark));
            float textSize = a.getDimension(R.styleable.ProgressCircle_android_textSize, 100);
            strokeWidth = a.getDimension(R.styleable.ProgressCircle_strokeWidth, 15f);
            int progressColor = a.getColor(R.styleable.ProgressCircle_progressColor, getResources().getColor(android.R.color.holo_blue_bright));
            int incompleteColor = a.getColor(R.styleable.ProgressCircle_incompleteProgressColor, getResources().getColor(android.R.color.darker_gray));

            /*
                Set up the paints to use
             */

            progressPaint.setColor(progressColor);
            progressPaint.setStrokeWidth(strokeWidth);
            progressPaint.setStyle(Paint.Style.STROKE);
            progressPaint.setFlags(Paint.ANTI_ALIAS_FLAG);

            textPaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            Typeface romanType = Typeface.create("Roboto Condensed Light", Typeface.BOLD);
            textPaint.setTypeface(romanType);

            percentagePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
            percentagePaint.setColor(textColor);
            // The percentage paint gets a third of the main text size.
            percentagePaint.setTextSize(textSize / 3);

            incompletePaint.setColor(incompleteColor);
            incompletePaint.setStrokeWidth(strokeWidth);
            incompletePaint.setStyle(Paint.Style.STROKE);
            incompletePaint.setFlags(Paint.ANTI_ALIAS_FLAG);
        } finally {
            // A TypedArray must be recycled after use, so it happens in finally even when a lookup
            // throws.
            a.recycle();
        }

    }
    public boolean isClockwise(){
       return clockwise;
    }
    public void setClockwise(boolean t){
        clockwise = t;
    }

    public void setPieChartMode(boolean pieChartMode) {
        myPieChartMode = pieChartMode;
    }
    /**
     * Value and color are appended together so index i in both lists describes one slice;
     * clearPiePortions empties both for the same reason.
     */
    public void addPiePortion(float value, int color){
        myValues.add(value);
        myColors.add(color);
    }
    public void clearPiePortions(){
        myValues.clear();
        myColors.clear();
    }
    public void setTextSize(float size){
        textPaint.setTextSize(size);
    }
    public float getTextSize(){
        return textPaint.getTextSize();
    }
    public boolean isPieChartMode(){
        return myPieChartMode;
    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // The animation starts once, on the first draw; later draws only render the running or
        // finished values.
        if (!myStartedDrawAnimation)
        {
            startAnimation();
            myStartedDrawAnimation = true;
        }
        float w = Math.min(getWidth(), getHeight());



        // Example: a 400 px view gives a 30 px stroke and a 15 px inset, so the oval spans 15..385
        // and the stroke's outer edge meets the view edge.
        float myStrokeWidth = w * 0.075f;

        float w_ring_pad = myStrokeWidth / 2;
        final float gapWidth = 1.75f;

        /*
            sweep 1 is full circle
         */

        progressPaint.setStrokeWidth(myStrokeWidth);
        incompletePaint.setStrokeWidth(myStrokeWidth);

        mOval.set(w_ring_pad, w_ring_pad, w - w_ring_pad, w - w_ring_pad);

        if(!myPieChartMode){

            // Example at 0.25: extra_gap is 4, the progress arc runs from -86 over 86 degrees to 0
            // and the incomplete arc from 4 over 266 degrees to 270, leaving 4-degree gaps at both
            // joints. At exactly 0 or 1 no gap is cut, so the ring is closed.
            float extra_gap = (mSweepAngle == 1 ||mSweepAngle == 0) ? 0: angleGap;
            canvas.drawArc(mOval, -(startAngle) + extra_gap, mSweepAngle * 360 - extra_gap, false, progressPaint);
            canvas.drawArc(mOval, mSweepAngle * 360 - startAngle + extra_gap, 360 - mSweepAngle * 360 - extra_gap,  false, incompletePaint);
            // The cast truncates, so 0.257 shows as 25; setUseText(true) swaps in displayText
            // instead.
            String centerText = String.valueOf((int) (mSweepAngle * 100));
            centerText = (useText) ? (displayText) : (centerText);
            drawText(canvas,textPaint,centerText,percentagePaint,w);

        }else{
            float sweepAngle;
            float currentAngle = startingAngle;
            float totalVal = 0;
            for(Float v : myValues){
                totalVal += v;
            }

            int count=0;
            int my_direction;
            // Sign of every sweep: +1 draws slices clockwise, -1 counterclockwise.
            my_direction = (clockwise)?(1):(-1);
            for(int c :myColors){

                // Values are normalised by their sum, so a negative portion gives a negative share
                // and is skipped without drawing or advancing the angle.
                float percentage = 100 * (myValues.get(count)/totalVal);
                if(percentage < 0) { count++; continue; }

                progressPaint.setColor(c);
                 // Example with values 1 and 3, clockwise, start -90 and full growth: the first
                 // slice sweeps 90 degrees, drawn from -88.25 over 88.25; the second starts at 0
                 // and sweeps 270, drawn from 1.75 over 268.25.
                 sweepAngle = (percentage/100) * 360 * my_direction;
                 sweepAngle *= myAnimPercentage;

                 canvas.drawArc(mOval, currentAngle + gapWidth, sweepAngle-gapWidth , false, progressPaint);
                // The next slice's start advances by the full, unanimated angle, so during the
                // animation each slice grows from its final start point instead of all slices
                // sliding round together.
                currentAngle += (percentage/100) * 360 * my_direction;
                count++;
            }


            // In pie mode the center shows the truncated sum of the values, not a percentage.
            String centerText = String.valueOf((int) (totalVal));
            centerText = (useText) ? (displayText) : (centerText);

            drawText(canvas,textPaint,centerText,percentagePaint,w);
        }

        if(icon != null) {
            // The icon is centered horizontally, with its top one fifteenth of the canvas height
            // down plus one stroke width.
            canvas.drawBitmap(icon, canvas.getWidth()/2 - icon.getWidth() /2,
                    (canvas.getHeight()/15) + myStrokeWidth, null);
        }

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // width spec is used for both dimensions so the view stays square
        super.onMeasure(widthMeasureSpec, widthMeasureSpec);

    }


    /**
     * Draws nothing when text is null, as when useText is on and no center text was set. Example:
     * a 400 px view gets 58 px text, laid out centered across 400 px and wrapped at that width.
     */
    private void drawText(Canvas canvas , Paint paint , String text ,  Paint percentPaint, float width) {
        Rect bounds = new Rect();
        if (text == null)
            return;
        paint.getTextBounds(text, 0, text.length(), bounds);

        //drawing text with a static layout, sized relative to the view width.
        TextPaint newTextPaint = new TextPaint(paint);
        newTextPaint.setTextSize(width * .145f);
        StaticLayout myStaticLayout = new StaticLayout(text, newTextPaint, (int) width, Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
        // Shifting by half of the layout height in pixels centers the text block vertically, and
        // the layout width w centers it horizontally.
        int layoutHeight = myStaticLayout.getHeight();

        canvas.save();
        canvas.translate(0,  width *.5f - layoutHeight/2);
        myStaticLayout.draw(canvas);
        canvas.restore();

    }

    public void setCenterText(String set  ) {
        displayText = set;
    }
    public String getCenterText(){
        return displayText;

    }
    public void setUseText(boolean set){
        useText = set;
    }
    public boolean getUseText(){
        return useText;
    }
    public void setTextColor(int c){
        textPaint.setColor(c);
    }
    public void setProgressColor(int c){
        progressPaint.setColor(c);
    }
    public void setIncompleteColor(int c){
        incompletePaint.setColor(c);
    }


    /**
     * Set the progress to a specific value
     */
    public void setProgress(float sweep_percent) {

        // Example: 1.4 becomes 1 and -0.2 becomes 0. Only the target changes here; the drawn ring
        // moves to it when startAnimation runs, which onDraw does on its first call only.
        mEndAngle = Math.min(Math.max(0,sweep_percent),1);
        invalidate();
    }

    /**
     * The mode is read when this runs, so switching modes afterwards leaves the other mode's value
     * unanimated. The ring animates from its current fraction, so a repeated call continues from
     * where the ring stands.
     */
    public void startAnimation() {
        if(!isPieChartMode()) {
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(mSweepAngle, mEndAngle);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    mSweepAngle = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.setDuration(750);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }else{
            // The pie always regrows from nothing, whatever earlier runs reached.
            ValueAnimator valueAnimator = ValueAnimator.ofFloat(0,1);
            valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    myAnimPercentage = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            valueAnimator.setDuration(750);
            valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
            valueAnimator.start();
        }
    }
    public float getStartingAngle() {
        return startingAngle;
    }

    public void setStartingAngle(float startingAngle) {
        this.startingAngle = startingAngle;
    }




    @Override
    protected void onFocusChanged(boolean gainFocus, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);

        hasFocus(gainFocus);
    }

    private void hasFocus(boolean f){
    }

}
