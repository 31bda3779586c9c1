// Stand-in for the DotsTextView widget (pl.tajchert.sample, a "waiting dots" TextView), which no
// registry serves: a TextView whose own text cycles "", ".", "..", "..." while it plays.
package pl.tajchert.sample;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A TextView showing animated waiting dots. Its text is the dots: any text set from XML is
 * replaced. It plays from creation (the OTP screen shows it already running and calls start only
 * when isPlaying is false); stop() halts it and clears the dots, start() plays again from no dots.
 * The frames advance only while the view is attached to a window, on the main thread.
 */
public class DotsTextView extends TextView {

    /** The frames, shown in turn. */
    static final String[] FRAMES = {"", ".", "..", "..."};

    /** Time each frame stays on screen. */
    public static final long FRAME_MILLIS = 400;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            if (!mPlaying || !mAttached) {
                return;
            }
            mFrame = (mFrame + 1) % FRAMES.length;
            setText(FRAMES[mFrame]);
            mHandler.postDelayed(this, FRAME_MILLIS);
        }
    };

    private boolean mPlaying;
    private boolean mAttached;
    private int mFrame;

    public DotsTextView(Context context) {
        super(context);
        init();
    }

    public DotsTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mFrame = 0;
        setText(FRAMES[0]);
        mPlaying = true;
    }

    /** Plays from no dots; does nothing if already playing. */
    public void start() {
        if (mPlaying) {
            return;
        }
        mPlaying = true;
        mFrame = 0;
        setText(FRAMES[0]);
        schedule();
    }

    /** Stops the animation and clears the dots; does nothing if already stopped. */
    public void stop() {
        if (!mPlaying) {
            return;
        }
        mPlaying = false;
        mHandler.removeCallbacks(mTick);
        mFrame = 0;
        setText(FRAMES[0]);
    }

    /** Whether the dots are playing: true from creation until stop(), and again after start(). */
    public boolean isPlaying() {
        return mPlaying;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        schedule();
    }

    @Override
    protected void onDetachedFromWindow() {
        // No frame is posted while detached, so a closed screen leaves nothing on the main queue.
        mAttached = false;
        mHandler.removeCallbacks(mTick);
        super.onDetachedFromWindow();
    }

    private void schedule() {
        mHandler.removeCallbacks(mTick);
        if (mPlaying && mAttached) {
            mHandler.postDelayed(mTick, FRAME_MILLIS);
        }
    }
}
