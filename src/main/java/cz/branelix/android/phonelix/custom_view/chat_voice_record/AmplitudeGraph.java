/*
 * Draws a live loudness display: a row of evenly spaced vertical bars, each centred on the view's
 * horizontal midline. On each measure the view fills its width with bar slots and gives each bar a
 * random divisor, which stays fixed until the next measure. On each draw it reads the peak
 * amplitude from the attached MediaRecorder and sizes every bar from that value and its own
 * divisor, so the bars differ in height but rise and fall together. Only the white background is
 * drawn until a recorder is attached and a nonzero width is measured; redraws come from outside
 * through invalidate calls.
 */
package cz.branelix.android.phonelix.custom_view.chat_voice_record;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import cz.branelix.android.phonelix.R;

import java.util.ArrayList;
import java.util.Random;

public class AmplitudeGraph extends View {
    private MediaRecorder recorder;
    /**
     * Display density, used to turn the dp defaults below into pixels.
     */
    private float scale;                // Koeficient velikosti
    /**
     * Given in dp and turned into pixels by the constructor, as is graphWidth.
     */
    private float margin = 2;           // Mezera mezi grafy
    private float graphWidth = 5;       // Šířka grafu
    /**
     * Vertical centre in pixels; bars extend equally above and below it.
     */
    private int zeroPoint;              // Střed obrazovky
    /**
     * Rebuilt from scratch on every measure, so the bar positions always match the current width.
     */
    private ArrayList<Graph> list = new ArrayList<>();   // Seznnam grafů
    private int width;
    private int height;


    public AmplitudeGraph(Context context) {
        super(context);
        // Scaling by density must happen exactly once per instance; at density 3 this gives a 6 px
        // margin and a 15 px bar.
        scale = context.getResources().getDisplayMetrics().density;
        margin = margin * scale;
        graphWidth = graphWidth * scale;
    }

    public AmplitudeGraph(Context context, AttributeSet attrs) {
        super(context, attrs);
        scale = context.getResources().getDisplayMetrics().density;
        margin = margin * scale;
        graphWidth = graphWidth * scale;
    }

    public AmplitudeGraph(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        scale = context.getResources().getDisplayMetrics().density;
        margin = margin * scale;
        graphWidth = graphWidth * scale;
    }

    /**
     * Stores the recorder that drawGraph polls on every frame; while it is null, no bars are
     * drawn.
     */
    public void setOnReccordListener(MediaRecorder recorder) {
        this.recorder = recorder;
    }

    // Zavolá se při měření velikosti view
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Šířka a výška View
        width = MeasureSpec.getSize(widthMeasureSpec);
        height = MeasureSpec.getSize(heightMeasureSpec);

        zeroPoint = height / 2;

        // Skips building bars while the width is still unknown; with width 0 the inclusive loop
        // would still add one bar.
        if (width != 0)
            createGrapghList();
    }

    // Vytvoření listu náhodně generovaných grafů
    private void createGrapghList() {
        Graph graph;

        Random random = new Random();

        list.clear();

        // Each slot is one bar plus a margin on both sides; at width 1080 and density 3 a slot is
        // 6*2+15 = 27 px, giving 40 slots.
        int arraySize = (int) (width / (margin * 2 + graphWidth));

        // The loop runs up to arraySize inclusive, so 1080 px gives 41 bars, the last starting at
        // x = 1080.
        for (int i = 0; i <= arraySize; i++) {
            graph = new Graph();
            // Divisor between 10 and 109; larger values make that bar permanently shorter.
            graph.setScaleFactor(random.nextInt(100) + 10);
            graph.setStartX(i * (margin * 2 + graphWidth));
            list.add(graph);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawBackground(canvas);
        drawGraph(canvas);
    }

    // Vymaže pozadí
    private void drawBackground(Canvas canvas) {
        // An opaque white fill on every frame wipes the bars of the previous frame.
        canvas.drawARGB(255, 255, 255, 255);
    }

    // Vytvoří grafy
    private void drawGraph(Canvas canvas) {

        // Pokud není seznam grafů vygenerován či rekoder nastaven neprovede nic
        if (list.size() == 0 || recorder == null)
            return;

        // Odebere hodnotu zesílení signálu z objektu MediaRecorder
        double amplitude = recorder.getMaxAmplitude();

        Paint p;

        // Projde seznam
        for (int i = 0; i < list.size(); i++) {
            p = new Paint();
            p.setColor(ContextCompat.getColor(getContext(), R.color.phonelixBlue));

            Graph graph = list.get(i);

            // Half-height of the bar in pixels; for example, amplitude 3000 in a 200 px view with
            // divisor 20 gives 3000/3000*200/20 = 10, which makes a bar 20 px tall.
            double graphScale = amplitude / 3000 * height / graph.getScaleFactor();

            // The bar sits inside its slot after the left margin and spans zeroPoint minus
            // graphScale to zeroPoint plus graphScale.
            Rect rectangle = new Rect((int) (graph.getStartX() + margin), (int) (zeroPoint - (graphScale)),
                    (int) (graph.getStartX() + margin + graphWidth), (int) (graphScale + zeroPoint));
            canvas.drawRect(rectangle, p);
        }
    }


    /**
     * Per-bar data: the fixed random divisor and the left edge of the bar's slot.
     */
    class Graph {
        private float scaleFactor = 0;
        private float startX = 0;


        public void setScaleFactor(float scaleFactor) {
            this.scaleFactor = scaleFactor;
        }

        public float getScaleFactor() {
            return scaleFactor;
        }

        public void setStartX(float startX) {
            this.startX = startX;
        }

        public float getStartX() {
            return startX;
        }
    }
}
