// Stand-in for the VuMeter library (not served by Maven Central): a few bars that move while it
// runs; stop stills them, resume sets them moving again.
package io.gresse.hugo.vumeterlibrary;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.Random;

public class VuMeterView extends View {
    private static final int BARS = 3;
    private final Paint paint = new Paint();
    private final Random random = new Random();
    private boolean running = true;

    public VuMeterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.rgb(84, 110, 122));
    }

    /**
     * The VuMeter library uses withAnimation to choose an animated stop; this stub ignores it and
     * stills the bars at once.
     */
    public void stop(boolean withAnimation) {
        running = false;
        invalidate();
    }

    public void resume(boolean withAnimation) {
        running = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) BARS;
        for (int i = 0; i < BARS; i++) {
            // A stopped meter shows short, even bars.
            float level = running ? 0.2f + 0.8f * random.nextFloat() : 0.1f;
            canvas.drawRect(i * width + 4, getHeight() * (1 - level), (i + 1) * width - 4, getHeight(), paint);
        }
        if (running) {
            postInvalidateDelayed(100);
        }
    }
}
