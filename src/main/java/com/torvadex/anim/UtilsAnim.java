/*
 * Drives scale, rotation, fade and slide animations on Android views through the nineoldandroids
 * ViewPropertyAnimator, which returns one animator per view, so the separate animate(view) calls
 * in a method add up to one animation that starts on the next frame. The instance methods form
 * chains: each stage sets a listener whose onAnimationEnd starts the next stage, and a later
 * setListener replaces the earlier one on that view. The two static methods slide a view off an
 * edge of its parent, with optional fade, flip and zoom, or bring it back to rest.
 */
package com.torvadex.anim;

import android.app.Activity;
import android.view.View;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.view.ViewPropertyAnimator;

public class UtilsAnim {
	/**
	 * 說明  View動畫處理  
	 * */
    public  void ShrinkAnim(final View view){
		
		ViewPropertyAnimator.animate(view).setDuration(250);
		ViewPropertyAnimator.animate(view).scaleX(0);
		ViewPropertyAnimator.animate(view).scaleY(0);
    	
		ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				
				// Cancel stops anything still queued on this view's shared animator before the
				// view is hidden.
				ViewPropertyAnimator.animate(view).cancel();
				view.setVisibility(View.GONE);
				
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		
    }
    
    /**
     * Starts the two-beat pulse from a hidden state: a 10 ms snap to scale 0, then the view is
     * shown and BeatAnim (to 1.3), NarrowAnim1 (to 1), BeatAnim1 (to 1.3) and NarrowAnim2 (to 1)
     * follow, ending at full size after 10 + 4 × 250 = 1010 ms.
     */
    public  void BeatAnimWithShowVisible(final View view){
		
		ViewPropertyAnimator.animate(view).setDuration(10);
		ViewPropertyAnimator.animate(view).scaleX(0);
		ViewPropertyAnimator.animate(view).scaleY(0);
    	
		ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				
				ViewPropertyAnimator.animate(view).cancel();
				// The view is made visible only once it is already at scale 0, so it never flashes
				// at its old size.
				view.setVisibility(View.VISIBLE);
				BeatAnim(view);
				
				
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		
    }
    
    /**
     * First beat: grows to 130% over 250 ms, then hands over to NarrowAnim1; calling it directly
     * on a visible view gives the same pulse without the initial shrink.
     */
    public  void BeatAnim(final View view){
    	
		ViewPropertyAnimator.animate(view).setDuration(250);
		ViewPropertyAnimator.animate(view).scaleX(1.3f);
		ViewPropertyAnimator.animate(view).scaleY(1.3f);
    	
		ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				
				ViewPropertyAnimator.animate(view).cancel();
				NarrowAnim1(view);
				
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
		
		

    }
    
    /**
     * Returns the view to scale 1 and rotation 0 over 250 ms; the cancel first drops whatever is
     * left on the shared animator so only these targets run.
     */
    private void NarrowAnim1(final View view) {
    	ViewPropertyAnimator.animate(view).cancel();
    	
    	ViewPropertyAnimator.animate(view).setDuration(250);
   		ViewPropertyAnimator.animate(view).rotation(0);
   		ViewPropertyAnimator.animate(view).scaleX(1);
   		ViewPropertyAnimator.animate(view).scaleY(1);
       	
   		ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
   			@Override
   			public void onAnimationStart(Animator animation) {
   			}
   			@Override
   			public void onAnimationRepeat(Animator animation) {
   			}
   			@Override
   			public void onAnimationEnd(Animator animation) {
   				
   				ViewPropertyAnimator.animate(view).cancel();
   				BeatAnim1(view);
   			}
   			@Override
   			public void onAnimationCancel(Animator animation) {
   			}
   		});
    }
    
    /**
     * Second beat with the same targets as BeatAnim, but its end leads to NarrowAnim2 rather than
     * back to NarrowAnim1, which is what limits the pulse to two beats.
     */
    private void BeatAnim1(final View view) {
    	ViewPropertyAnimator.animate(view).setDuration(250);
   		ViewPropertyAnimator.animate(view).scaleX(1.3f);
   		ViewPropertyAnimator.animate(view).scaleY(1.3f);
       	
   		ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
   			@Override
   			public void onAnimationStart(Animator animation) {
   			}
   			@Override
   			public void onAnimationRepeat(Animator animation) {
   			}
   			@Override
   			public void onAnimationEnd(Animator animation) {
   				
   				ViewPropertyAnimator.animate(view).cancel();
   				NarrowAnim2(view);
   			}
   			@Override
   			public void onAnimationCancel(Animator animation) {
   			}
   		});
	}
    
    
    /**
     * Last stage of the pulse: back to scale 1 and rotation 0, and its listener starts nothing
     * further, so the chain stops here.
     */
    public  void NarrowAnim2(final View view){
    	ViewPropertyAnimator.animate(view).cancel();
    	
    	ViewPropertyAnimator.animate(view).setDuration(250);
    	ViewPropertyAnimator.animate(view).rotation(0);
    	ViewPropertyAnimator.animate(view).scaleX(1);
    	ViewPropertyAnimator.animate(view).scaleY(1);
    	
    	ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
    		@Override
    		public void onAnimationStart(Animator animation) {
    		}
    		@Override
    		public void onAnimationRepeat(Animator animation) {
    		}
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			
    			ViewPropertyAnimator.animate(view).cancel();
    		}
    		@Override
    		public void onAnimationCancel(Animator animation) {
    		}
    	});
    	
    	
    }
    
    /**
     * Pops the view in: a 0 ms jump to 30% scale, then it is made visible and SmallToBig1 grows it
     * to full size, so the whole effect takes about 350 ms.
     */
    public  void SmallToBig(final View view){
    	ViewPropertyAnimator.animate(view).cancel();
    	
    	ViewPropertyAnimator.animate(view).setDuration(0);
    	ViewPropertyAnimator.animate(view).rotation(0);
    	ViewPropertyAnimator.animate(view).scaleX((float)0.3);
    	ViewPropertyAnimator.animate(view).scaleY((float)0.3);
    	
    	ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
    		@Override
    		public void onAnimationStart(Animator animation) {
    		}
    		@Override
    		public void onAnimationRepeat(Animator animation) {
    		}
    		@Override
    		public void onAnimationEnd(Animator animation) {
    			
    			// Shown only after the 0.3 scale has applied, so the view first appears small
    			// rather than at its previous size.
    			view.setVisibility(View.VISIBLE);
    			ViewPropertyAnimator.animate(view).cancel();
    			
    			SmallToBig1(view);
    		}
    		@Override
    		public void onAnimationCancel(Animator animation) {
    		}
    	});
    	
    	
    	
    }
    
    
    /**
     * Grows the view to scale 1 with rotation 0 over 350 ms; the end listener starts nothing,
     * which ends the chain.
     */
    public  void SmallToBig1(final View view){
    	ViewPropertyAnimator.animate(view).cancel();
    	
		ViewPropertyAnimator.animate(view).setDuration(350);
		ViewPropertyAnimator.animate(view).rotation(0);
		ViewPropertyAnimator.animate(view).scaleX(1);
		ViewPropertyAnimator.animate(view).scaleY(1);
    	
    	ViewPropertyAnimator.animate(view).setListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {
			}
			@Override
			public void onAnimationRepeat(Animator animation) {
			}
			@Override
			public void onAnimationEnd(Animator animation) {
				ViewPropertyAnimator.animate(view).cancel();
			}
			@Override
			public void onAnimationCancel(Animator animation) {
			}
		});
    	
    	
    }
    
    
    
    /**
     * Restores a view to rest by running the reverse branch with movement on: position (0, 0) in
     * its parent, rotationY 0, alpha 1, scale 1 and clickable again, over the given duration.
     */
    public static void resetNineoldandroidsAnimator(Activity act, View view, long duration) {
        runNineoldandroidsAnimator(act, view, true, false, 0.0f, 1, duration, true, true, true);
    }
    /**
     * 說明  View動畫處理  nineoldandroids
     * */
    public static void runNineoldandroidsAnimator(Activity act,
                                                   View view,
                                                   boolean modeMoveOver,
                                                   boolean modeFadeIn,
                                                   float rotationY,
                                                   float Zoom,
                                                   long duration,
                                                   boolean modeAxisVerticalOrhorizontal,
                                                   boolean modeAxisLeftOrTop,
                                                   boolean reversemode
    ) {

        // The parent is only dereferenced in the bottom and right cases, to size the off-screen
        // target, so it must be non-null there.
        View parent = (View) view.getParent();
        int xAddressfinal = 0, yAddressfinal = 0;
        ViewPropertyAnimator.animate(view).setDuration(duration);
        // Reverse mode sends every property back to its rest value except scale, which goes to
        // Zoom; with Zoom 1 it is a full reset.
        if (reversemode) {  //reverse mode
            xAddressfinal = 0;
            yAddressfinal = 0;
            ViewPropertyAnimator.animate(view).rotationY(0);
            ViewPropertyAnimator.animate(view).alpha(1f);
            ViewPropertyAnimator.animate(view).scaleX(Zoom);
            ViewPropertyAnimator.animate(view).scaleY(Zoom);
            view.setClickable(true);
        } else {

            // Forward mode picks a target just outside the parent along the chosen edge. Example:
            // a view 200 px wide, horizontal and left gives x = -200, so its right edge lands on
            // the parent's left edge; right in a 1080 px wide parent gives x = 1080, just past the
            // right edge.
            if (modeAxisVerticalOrhorizontal) {//Vertical
                if (modeAxisLeftOrTop) {//top
                    xAddressfinal = 0;
                    yAddressfinal = -view.getHeight();
                } else {//bottom
                    xAddressfinal = 0;
                    yAddressfinal = parent.getHeight();
                }
            } else {//horizontal
                if (modeAxisLeftOrTop) {//left
                    xAddressfinal = -view.getWidth();
                    yAddressfinal = 0;
                } else {//right
                    xAddressfinal = parent.getWidth();
                    yAddressfinal = 0;
                }
            }

            // Off-screen views are made unclickable; the reverse branch makes them clickable
            // again.
            view.setClickable(false);
        }

        //////////////////////////////////////////////////////////////////////////////MODE SELECT
        if (modeMoveOver) ViewPropertyAnimator.animate(view).x(xAddressfinal).y(yAddressfinal);
        // Movement runs in both modes when modeMoveOver is set, and x/y are positions inside the
        // parent, not offsets. Fade, flip and zoom run only in forward mode, because the reverse
        // branch has already set alpha, rotationY and scale, and each is skipped at its rest value
        // (no fade, rotation 0, zoom 1).
        if (modeFadeIn && !reversemode) ViewPropertyAnimator.animate(view).alpha(0.0f);
        if (rotationY != 0.0f && !reversemode) ViewPropertyAnimator.animate(view).rotationY(rotationY);
        if (Zoom != 1.0f && !reversemode) {
            ViewPropertyAnimator.animate(view).scaleX(Zoom);
            ViewPropertyAnimator.animate(view).scaleY(Zoom);
        }
    }
}
