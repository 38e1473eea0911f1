/*
 * Slides its child off screen when a nested vertical scroll or fling runs with positive dy, and
 * slides it back when scrolling reverses. After a delay with no scrolling it also brings the child
 * back on its own. The nested-scroll callbacks track the scroll direction and the consumed
 * distance, and mScrollTrigger records the last animation so each direction animates only once. A
 * Handler runs ReturnViewRunnable, which is rescheduled after every scroll event and cancelled
 * when a new scroll starts. The XML-chosen ScrollOutDirection supplies the axis and the off-screen
 * offset.
 */
package de.MellaNo.ManiDroid.presentation.behavior;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.ViewCompat;

import com.github.clans.fab.FloatingActionMenu;

import de.MellaNo.ManiDroid.R;

public class QuickHideAndReturnBehavior extends CoordinatorLayout.Behavior<View> {
    /**
     * DIRECTION_UP stands for positive dy and DIRECTION_DOWN for negative dy.
     */
    private static final int DIRECTION_UP = 1;
    private static final int DIRECTION_DOWN = -1;

    private Handler handler = new Handler();
    private ReturnViewRunnable returnViewRunnable = new ReturnViewRunnable();

    private ScrollOutDirection scrollOutDirection = ScrollOutDirection.BOTTOM;

    private int scrollOutAnimationDuration = 200;
    private int scrollOutReturnDelay = 3000;

    /**
     * Half the action bar height in pixels, so a 112 px bar gives 56. It stays 0 with the
     * no-argument constructor, where any consumed scroll triggers.
     */
    private int mScrollThreshold;
    /**
     * mScrollDistance sums consumed dy since the last direction change. mScrollTrigger holds the
     * direction last animated, or 0 after a return.
     */
    private int mScrollDistance, mScrollTrigger, mScrollingDirection;

    private ObjectAnimator mAnimator;

    public QuickHideAndReturnBehavior() {
        super();
    }

    public QuickHideAndReturnBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{R.attr.actionBarSize});
        mScrollThreshold = a.getDimensionPixelSize(0, 0) / 2;
        a.recycle();

        // indices into R.styleable.CustomBehaviors: 0 = animation duration, 1 = direction, 2 = return delay
        a = context.obtainStyledAttributes(attrs, R.styleable.CustomBehaviors);
        // A missing attribute reads as 0 and selects LEFT, so the BOTTOM default applies only to
        // the no-argument constructor; an unknown value throws here.
        scrollOutDirection = ScrollOutDirection.from(a.getInt(R.styleable.CustomBehaviors_scrollOutDirection, 0));
        scrollOutAnimationDuration = a.getInt(R.styleable.CustomBehaviors_scrollOutAnimationDuration, scrollOutAnimationDuration);
        scrollOutReturnDelay = a.getInt(R.styleable.CustomBehaviors_scrollOutReturnDelay, scrollOutReturnDelay);
        a.recycle();
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout coordinatorLayout, View child, View directTargetChild,
                                       View target, int nestedScrollAxes, int type) {
        final boolean started = (nestedScrollAxes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
        // A new vertical scroll cancels a pending return, so the child does not come back in the
        // middle of the gesture.
        if (started)
            handler.removeCallbacks(returnViewRunnable, null);
        return started;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout coordinatorLayout, View child, View target, int dx,
                                  int dy, int[] consumed, int axes) {
        // A reversal restarts the count. With a threshold of 56, scrolling +40 then -10 resets the
        // distance, so a further -57 in total is needed to bring the child back.
        if (dy > 0 && mScrollingDirection != DIRECTION_UP) {
            mScrollingDirection = DIRECTION_UP;
            mScrollDistance = 0;
        } else if (dy < 0 && mScrollingDirection != DIRECTION_DOWN) {
            mScrollingDirection = DIRECTION_DOWN;
            mScrollDistance = 0;
        }
    }

    @Override
    public void onNestedScroll(CoordinatorLayout coordinatorLayout, View child, View target,
                               int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int type, int[] consumed) {
        // Only consumed dy counts, so overscroll past the end of the list does not move the child.
        mScrollDistance += dyConsumed;
        // The trigger check stops every later scroll event from restarting the same animation.
        if (mScrollDistance > mScrollThreshold && mScrollTrigger != DIRECTION_UP) {
            mScrollTrigger = DIRECTION_UP;
            restartAnimator(child, scrollOutDirection.getScrollOutDistance(coordinatorLayout, child));
        } else if (mScrollDistance < -mScrollThreshold && mScrollTrigger != DIRECTION_DOWN) {
            mScrollTrigger = DIRECTION_DOWN;
            restartAnimator(child, 0);
        }
        // Every scroll event pushes the return back by the full delay, even when nothing animated.
        resetReturnViewCallback(child);
    }

    @Override
    public boolean onNestedFling(CoordinatorLayout coordinatorLayout, View child, View target,
                                 float velocityX, float velocityY, boolean consumed) {
        // Only flings the target consumed act here; returning false leaves the fling itself
        // unhandled.
        if (consumed) {
            if (velocityY > 0 && mScrollTrigger != DIRECTION_UP) {
                mScrollTrigger = DIRECTION_UP;
                restartAnimator(child, scrollOutDirection.getScrollOutDistance(coordinatorLayout, child));
            } else if (velocityY < 0 && mScrollTrigger != DIRECTION_DOWN) {
                mScrollTrigger = DIRECTION_DOWN;
                restartAnimator(child, 0);
            }
            resetReturnViewCallback(child);
        }
        return false;
    }

    private void restartAnimator(View target, float value) {
        // The running animator is cancelled so two animators never drive the same property. The
        // single-value ofFloat then starts from the current translation.
        if (mAnimator != null) {
            mAnimator.cancel();
            mAnimator = null;
        }
        mAnimator = scrollOutDirection.getAnimator(target, value);
        mAnimator.setDuration(scrollOutAnimationDuration);
        mAnimator.start();
    }

    private void resetReturnViewCallback(View child) {
        returnViewRunnable.setTarget(child);
        handler.removeCallbacks(returnViewRunnable);
        // Removing before posting keeps at most one return pending.
        handler.postDelayed(returnViewRunnable, scrollOutReturnDelay);
    }

    private class ReturnViewRunnable implements Runnable {
        private View target;

        public ReturnViewRunnable() {
            super();
        }

        public void setTarget(View target) {
            this.target = target;
        }

        @Override
        public void run() {
            // target stays null until the first scroll event.
            if (target != null) {
                // Clearing the trigger lets the next scroll in either direction animate again.
                mScrollTrigger = 0;
                restartAnimator(target, 0);
            }
        }
    }

    /**
     * The ids match the integer values of the scrollOutDirection XML attribute.
     */
    private enum ScrollOutDirection {
        LEFT(0) {
            @Override
            ObjectAnimator getAnimator(View target, float value) {
                return ObjectAnimator.ofFloat(target, View.TRANSLATION_X, value);
            }

            @Override
            float getScrollOutDistance(ViewGroup parent, View target) {
                if (target instanceof FloatingActionMenu) {
                    FloatingActionMenu fam = (FloatingActionMenu) target;
                    // For a FloatingActionMenu the distance is taken from its menu icon view
                    // rather than the whole menu's bounds.
                    return parent.getLeft() - (fam.getMenuIconView().getRight() + fam.getMenuIconView().getWidth());
                }
                // A negative offset puts the child's right edge on the parent's left edge: parent
                // left 0 and child right 200 give -200.
                return parent.getLeft() - target.getRight();
            }
        },
        RIGHT(1) {
            @Override
            ObjectAnimator getAnimator(View target, float value) {
                return ObjectAnimator.ofFloat(target, View.TRANSLATION_X, value);
            }

            @Override
            float getScrollOutDistance(ViewGroup parent, View target) {
                if (target instanceof FloatingActionMenu) {
                    FloatingActionMenu fam = (FloatingActionMenu) target;
                    return parent.getRight() - (fam.getMenuIconView().getLeft() - fam.getMenuIconView().getWidth());
                }
                return parent.getRight() - target.getLeft();
            }
        },
        TOP(2) {
            @Override
            ObjectAnimator getAnimator(View target, float value) {
                return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, value);
            }

            @Override
            float getScrollOutDistance(ViewGroup parent, View target) {
                if (target instanceof FloatingActionMenu) {
                    FloatingActionMenu fam = (FloatingActionMenu) target;
                    return parent.getTop() - (fam.getMenuIconView().getBottom() + fam.getMenuIconView().getHeight());
                }
                return parent.getTop() - target.getBottom();
            }
        },
        BOTTOM(3) {
            @Override
            ObjectAnimator getAnimator(View target, float value) {
                return ObjectAnimator.ofFloat(target, View.TRANSLATION_Y, value);
            }

            @Override
            float getScrollOutDistance(ViewGroup parent, View target) {
                if (target instanceof FloatingActionMenu) {
                    FloatingActionMenu fam = (FloatingActionMenu) target;
                    return parent.getBottom() - (fam.getMenuIconView().getTop() - fam.getMenuIconView().getHeight());
                }
                // Puts the child's top edge on the parent's bottom edge: parent bottom 1000 and
                // child top 850 give a translation of 150.
                return parent.getBottom() - target.getTop();
            }
        };

        private int id;

        ScrollOutDirection(int id) {
            this.id = id;
        }

        public static ScrollOutDirection from(int id) {
            for (ScrollOutDirection direction : values()) {
                if (direction.id == id)
                    return direction;
            }
            // An unknown attribute value fails while the behavior is inflated.
            throw new IllegalArgumentException("Unknown ScrollOutDirection value " + id);
        }

        abstract ObjectAnimator getAnimator(View target, float value);

        abstract float getScrollOutDistance(ViewGroup parent, View target);
    }
}
