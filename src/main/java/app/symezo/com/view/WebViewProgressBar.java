/*
 * Draws a thin horizontal bar along the top of the view whose length follows a progress value
 * given in percent. setProgress stores the value and requests a redraw, and onDraw scales the
 * view's width by it using the single paint set up in the constructors.
 */
package app.symezo.com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.symezo.com.R;

public class WebViewProgressBar extends View {
    private static final int HEIGHT = 2;
    private static final int[] colors = new int[] { 0xff7ad237, 0xff8ac14a, 0x0035b056 };
    private Paint paint;
    /**
     * Starts at 1, so a short sliver shows before the first update.
     */
    private int progress = 1;

    public WebViewProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint(context);
    }

    public WebViewProgressBar(Context context) {
        this(context, null);
    }

    public WebViewProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initPaint(Context context) {
        this.paint = new Paint(Paint.DITHER_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(HEIGHT);
        paint.setAntiAlias(true);    
        paint.setDither(true);
        paint.setColor(context.getResources().getColor(R.color.teal_700));
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Integer math multiplies before dividing: a width of 1080 at progress 45 gives 48600 /
        // 100 = 486 pixels.
        canvas.drawRect(0, 0, this.getWidth() * progress / 100, HEIGHT, paint);

    }
}
