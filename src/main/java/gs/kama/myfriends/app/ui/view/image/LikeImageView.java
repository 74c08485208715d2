/*
 * Plays a heart pop: showHeart makes the view visible at zero scale and grows it to full size with
 * an overshoot over 300 ms. When that ends, hideHeart waits 1000 ms, shrinks it to zero over 300
 * ms and sets it GONE, about 1.6 s in all.
 */
package gs.kama.myfriends.app.ui.view.image;

import android.animation.Animator;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.widget.ImageView;

import gs.kama.myfriends.app.util.simple.SimpleAnimationListener;

public class LikeImageView extends ImageView {

	public LikeImageView(Context context) {
		super(context);
	}

	public LikeImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LikeImageView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public LikeImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	public void showHeart() {
		// Reset to zero so each call pops from nothing, even if an earlier animation was mid-way.
		setScaleX(0);
		setScaleY(0);
		setVisibility(VISIBLE);
		animate()
				.scaleX(1)
				.scaleY(1)
				.setInterpolator(new OvershootInterpolator())
				.setDuration(300)
				.setListener(new SimpleAnimationListener() {
					@Override
					public void onAnimationEnd(Animator animation) {
						hideHeart();
					}
				})
				.start();
	}

	private void hideHeart() {
		// The 1000 ms delay counts from the end of the grow animation.
		postDelayed(new Runnable() {
			@Override
			public void run() {
				animate()
						.scaleX(0)
						.scaleY(0)
						.setDuration(300)
						.setInterpolator(new DecelerateInterpolator())
						.setListener(new SimpleAnimationListener() {
							@Override
							public void onAnimationEnd(Animator animation) {
								// GONE rather than INVISIBLE, so the heart takes no layout space
								// once hidden.
								setVisibility(GONE);
							}
						})
						.start();
			}
		}, 1000);
	}
}
