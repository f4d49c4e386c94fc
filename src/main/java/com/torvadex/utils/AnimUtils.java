/*
 * View animations built on nineoldandroids' ViewPropertyAnimator. Each cancels whatever the view
 * was running, animates to a midpoint, and uses an EndListener to run the second half. EndListener
 * supplies empty start, repeat and cancel hooks, so each use writes only onAnimationEnd.
 */
package com.torvadex.utils;

import android.view.View;
import android.widget.ImageView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;
import com.torvadex.anim.UtilsAnim;

/**
 * UtilsAnim's beats (BeatAnim) plus a flip from one image to another and a small beat.
 */
public class AnimUtils extends UtilsAnim {

	/** Shows image a, turns the view edge-on, swaps in image b and turns it back, 250 ms each way. */
	public static void ReversalAtoB(final ImageView view, int a, final int b) {
		view.setImageResource(a);
		// Every animate(view) call reaches the same per-view animator, so these calls set up one
		// animation. Cancelling first drops a flip that is still half done.
		ViewPropertyAnimator.animate(view).cancel();
		ViewPropertyAnimator.animate(view).setDuration(250);
		// At 90 degrees the view is edge-on, which hides the moment the image is swapped.
		ViewPropertyAnimator.animate(view).rotationY(90);
		ViewPropertyAnimator.animate(view).setListener(new EndListener() {
			public void onAnimationEnd(Animator animation) {
				ViewPropertyAnimator.animate(view).cancel();
				view.setImageResource(b);
				// The listener is cleared before the return turn; otherwise the end of that turn
				// would run this handler again and the flip would repeat forever.
				ViewPropertyAnimator.animate(view).setListener(null);
				ViewPropertyAnimator.animate(view).rotationY(0);
			}
		});
	}

	/** One small beat: 1 to 1.15 and back to 1, 150 ms each way. */
	public void SmallBeatAnim(final View view) {
		ViewPropertyAnimator.animate(view).cancel();
		ViewPropertyAnimator.animate(view).setDuration(150);
		ViewPropertyAnimator.animate(view).scaleX(1.15f);
		ViewPropertyAnimator.animate(view).scaleY(1.15f);
		ViewPropertyAnimator.animate(view).setListener(new EndListener() {
			public void onAnimationEnd(Animator animation) {
				ViewPropertyAnimator.animate(view).cancel();
				// Cleared for the same reason as in the flip: the shrink back must not trigger
				// another grow.
				ViewPropertyAnimator.animate(view).setListener(null);
				ViewPropertyAnimator.animate(view).scaleX(1);
				ViewPropertyAnimator.animate(view).scaleY(1);
			}
		});
	}

	private abstract static class EndListener implements Animator.AnimatorListener {
		public void onAnimationStart(Animator animation) {
		}

		public void onAnimationRepeat(Animator animation) {
		}

		public void onAnimationCancel(Animator animation) {
		}
	}
}
