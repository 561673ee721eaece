package cz.branelix.android.phonelix.custom_view;

import android.app.Application;
import android.os.SystemClock;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import cz.branelix.android.phonelix.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

/** The incoming-call slider of the call screens: the handle dropped on an image chooses, dropped elsewhere goes back. */
@RunWith(RobolectricTestRunner.class)
public class CallAcceptTest {

    private CallAccept callAccept;
    private ImageView accept;
    private ImageView decide;
    private final StringBuilder chosen = new StringBuilder();

    @Before
    public void setUp() {
        View root = LayoutInflater.from(new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme))
                .inflate(R.layout.fragment_call, null);
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        callAccept = (CallAccept) root.findViewById(R.id.touchAccept);
        accept = (ImageView) root.findViewById(R.id.acceptCall);
        decide = (ImageView) root.findViewById(R.id.decideCall);
        callAccept.addView(CallAccept.ViewType.DECIDE_CALL, decide);
        callAccept.addView(CallAccept.ViewType.ACCEPT_CALL, accept);
        callAccept.setOnTouchSelectListener(new CallAccept.OnTouchSelectListener() {
            @Override
            public void onAcceptSelected() {
                chosen.append("accept;");
            }

            @Override
            public void onDecideselected() {
                chosen.append("decline;");
            }
        });
    }

    private void slideTo(float parentX) {
        float x = parentX - callAccept.getLeft();
        long t = SystemClock.uptimeMillis();
        callAccept.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, callAccept.getWidth() / 2f, 10, 0));
        callAccept.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, 10, 0));
        callAccept.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, 10, 0));
    }

    @Test
    public void slideOntoAcceptAcceptsOnceUntilReset() {
        slideTo((accept.getLeft() + accept.getRight()) / 2f);
        slideTo((decide.getLeft() + decide.getRight()) / 2f);
        assertEquals("accept;", chosen.toString());
        callAccept.resetPosition();
        slideTo((decide.getLeft() + decide.getRight()) / 2f);
        assertEquals("accept;decline;", chosen.toString());
    }

    @Test
    public void releaseBetweenChoosesNothing() {
        slideTo(callAccept.getLeft() + callAccept.getWidth() / 2f);
        assertEquals("", chosen.toString());
    }
}
