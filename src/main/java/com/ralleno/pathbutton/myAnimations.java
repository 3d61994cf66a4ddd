/*
 * Lays out the children of a ViewGroup as a fan around a button at one of the position codes:
 * opening moves each child outward to a point on a circle of radius R, and closing moves it back.
 * The constructor fixes the fan's spread and the x and y signs from the position code.
 * startAnimationsIn and startAnimationsOut then compute each child's offset from its index,
 * animate it, and when the animation ends shift the child's margins by the same rounded offset so
 * the layout matches what was shown. A static helper builds a rotation about a view's center.
 */
package com.ralleno.pathbutton;

import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnticipateInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class myAnimations {

	/**
	 * Total angle in degrees from the first child to the last, set once in the constructor.
	 */
	private double fullangle = 0;
	/**
	 * Each child moves this far from its start, scaled by the sine and cosine of its angle.
	 */
	public final int R; // Radius
	/**
	 * Sign multipliers for the x and y offsets: 1 moves right or down and -1 moves left or up; a
	 * position code that matches no branch keeps 1 and 1.
	 */
	private byte xOri = 1;
	private byte yOri = 1;
	/**
	 * The position code; LEFTCENTER and RIGHTCENTER swap sine and cosine when offsets are
	 * computed.
	 */
	private int pc;

	private ViewGroup clayout;
	/**
	 * Child count taken at construction; the angle step uses it, while the loops and start offsets
	 * read the current count.
	 */
	private final int amount;

	/**
	 * Use this class to arange imageButtons positions when user touch button.
	 * 使用此方法可设置用户点击按钮后，imageButton的出现（消失）位置
	 * 
	 * @param comlayout
	 *            - ViewGroup of imageButtons 包裹（child）多个imageButton的ViewGroup
	 * @param poscode
	 *            - compass position code of Button(ex:
	 *            PathButtonUtil.LEFTBOTTOM) 按钮相对于容器的方位（可由PathButtonUtil提供）
	 * @param radius
	 *            - radius of the circle which show locations of imageButtons
	 */
	public myAnimations(ViewGroup comlayout, int poscode, int radius) {

		this.pc = poscode;
		this.clayout = comlayout;
		this.amount = clayout.getChildCount();
		// Integer arithmetic: 4 children give 3 * 120 / 4 = 90 degrees and 5 give 4 * 120 / 5 =
		// 96, so the spread grows toward 120 as children are added.
		fullangle = (amount - 1) * 120 / amount;
		R = radius;
		// Android's y grows downward, so yOri = -1 sends children upward; LEFTBOTTOM, for example,
		// uses (1, -1) to fan right and up.
		if (poscode == PathButtonUtil.RIGHTBOTTOM) {
			xOri = -1;
			yOri = -1;
		} else if (poscode == PathButtonUtil.CENTERBOTTOM) {
			xOri = -1;
			yOri = -1;
		} else if (poscode == PathButtonUtil.LEFTBOTTOM) {
			xOri = 1;
			yOri = -1;
		} else if (poscode == PathButtonUtil.LEFTCENTER) {
			xOri = 1;
			yOri = -1;
		} else if (poscode == PathButtonUtil.LEFTTOP) {
			xOri = 1;
			yOri = 1;
		} else if (poscode == PathButtonUtil.CENTERTOP) {
			xOri = -1;
			yOri = 1;
		} else if (poscode == PathButtonUtil.RIGHTTOP) {
			xOri = -1;
			yOri = 1;
		} else if (poscode == PathButtonUtil.RIGHTCENTER) {
			xOri = -1;
			yOri = -1;
		} else if (poscode == PathButtonUtil.CENTER) {
			xOri = 1;
			yOri = 1;
		}
	}

	/**
	 * 当中心按钮点击时，调用此函数使子按钮显示
	 * 
	 * @param duration
	 *            -持续时间
	 */
	public void startAnimationsIn(int duration) {
		for (int i = 0; i < clayout.getChildCount(); i++) {
			// Each child must be a LinearLayout, or this cast throws ClassCastException.
			final LinearLayout inoutimagebutton = (LinearLayout) clayout
					.getChildAt(i);
			// Angle step between neighbours: with 4 children it is 90 / 3 = 30 degrees, so child i
			// sits at i * 30 degrees.
			double offangle = fullangle / (amount - 1);
			double deltaX, deltaY;
			// For the two center codes the angle is measured from the y axis, so child 0 moves
			// straight along y; otherwise it is measured from x. For example, R = 100 at 30
			// degrees in the else branch gives deltaX = 86.6 and deltaY = 50.
			if (pc == PathButtonUtil.LEFTCENTER
					|| pc == PathButtonUtil.RIGHTCENTER) {
				deltaX = Math.sin(i * offangle * Math.PI / 180) * R;
				deltaY = Math.cos(i * offangle * Math.PI / 180) * R;
			} else {
				deltaY = Math.sin(i * offangle * Math.PI / 180) * R;
				deltaX = Math.cos(i * offangle * Math.PI / 180) * R;
			}
			// Made visible first because startAnimationsOut leaves each child GONE.
			inoutimagebutton.setVisibility(View.VISIBLE);
			TranslateAnimation tAnimation = new TranslateAnimation(0,
					(float) (xOri * deltaX), 0, (float) (yOri * deltaY));
			tAnimation.setFillEnabled(true);// 视图状态为动画开始前状态
			tAnimation.setDuration(duration);
			// Staggers the starts by index: with 4 children the delays are 0, 33, 66 and 100 ms.
			tAnimation.setStartOffset(i * 100 / (clayout.getChildCount() - 1));
			// A tension of 2 carries each child past its target before it settles back.
			tAnimation.setInterpolator(new OvershootInterpolator(2));
			inoutimagebutton.startAnimation(tAnimation);

			// Copied into finals so the listener can read them when the animation ends.
			final double d = deltaX;
			final double d1 = deltaY;
			tAnimation.setAnimationListener(new AnimationListener() {

				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					// The translation is only visual. Moving the margins by the same delta keeps
					// the child where the animation ended; the delta is rounded, so 25.98 becomes
					// 26, and closing takes back the same whole number. The new RelativeLayout
					// params replace any earlier rules, so clayout is expected to be a RelativeLayout.
					int l = inoutimagebutton.getLeft();
					int t = inoutimagebutton.getTop();
					RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					layoutParams.leftMargin = l + (int) Math.round(xOri * d);
					layoutParams.topMargin = t + (int) Math.round(yOri * d1);
					inoutimagebutton.setLayoutParams(layoutParams);

				}
			});
		}

	}

	/**
	 * 当中心按钮点击后第二次点击时，或者在菜单打开界面点击其他部分关闭时下列函数可调用
	 * 
	 * @param duration
	 *            -动画持续时间
	 * @param offangles
	 *            - 按钮出现时所记录的角度值
	 * @param ist
	 *            - 是否是按住按钮状况下用户滑动到子按钮使其关闭
	 */
	public void startAnimationsOut(int duration, final double offangles[],
			final boolean ist) {
		for (int i = 0; i < clayout.getChildCount(); i++) {
			final LinearLayout inoutimagebutton = (LinearLayout) clayout
					.getChildAt(i);
			double offangle = fullangle / (amount - 1);
			// With ist the angles come from offangles, which needs an entry for every child index;
			// otherwise they are recomputed exactly as in startAnimationsIn, so the reverse offset
			// equals the one used on opening.
			if (ist) {
				double deltaX, deltaY;
				if (pc == PathButtonUtil.LEFTCENTER
						|| pc == PathButtonUtil.RIGHTCENTER) {
					deltaX = Math.sin(offangles[i] * Math.PI / 180) * R;
					deltaY = Math.cos(offangles[i] * Math.PI / 180) * R;
				} else {
					deltaY = Math.sin(offangles[i] * Math.PI / 180) * R;
					deltaX = Math.cos(offangles[i] * Math.PI / 180) * R;
				}
				// The negated offsets move the child back toward where it started.
				TranslateAnimation tAnimation = new TranslateAnimation(0,
						-(float) (xOri * deltaX), 0, -(float) (yOri * deltaY));
				tAnimation.setDuration(duration);
				// Reverse stagger: with 4 children the delays are 133, 100, 66 and 33 ms, so the
				// last child leaves first.
				tAnimation.setStartOffset((clayout.getChildCount() - i) * 100
						/ (clayout.getChildCount() - 1));
				// A tension of 2 pulls the child slightly outward before it moves in.
				tAnimation.setInterpolator(new AnticipateInterpolator(2));
				inoutimagebutton.startAnimation(tAnimation);

				final double d = deltaX;
				final double d1 = deltaY;
				tAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						int l = inoutimagebutton.getLeft();
						int t = inoutimagebutton.getTop();
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Subtracting the same rounded delta that opening added restores the
						// margins from before startAnimationsIn.
						layoutParams.leftMargin = l - (int) Math.round(xOri * d);
						layoutParams.topMargin = t - (int) Math.round(yOri * d1);
						inoutimagebutton.setLayoutParams(layoutParams);
						// Hidden once back in place; startAnimationsIn makes it visible again.
						inoutimagebutton.setVisibility(View.GONE);
					}
				});
			} else {
				double deltaX, deltaY;
				if (pc == PathButtonUtil.LEFTCENTER
						|| pc == PathButtonUtil.RIGHTCENTER) {
					deltaX = Math.sin(i * offangle * Math.PI / 180) * R;
					deltaY = Math.cos(i * offangle * Math.PI / 180) * R;
				} else {
					deltaY = Math.sin(i * offangle * Math.PI / 180) * R;
					deltaX = Math.cos(i * offangle * Math.PI / 180) * R;
				}

				TranslateAnimation tAnimation = new TranslateAnimation(0,
						-(float) (xOri * deltaX), 0, -(float) (yOri * deltaY));
				tAnimation.setDuration(duration);
				tAnimation.setStartOffset((clayout.getChildCount() - i) * 100
						/ (clayout.getChildCount() - 1));
				tAnimation.setInterpolator(new AnticipateInterpolator(2));
				inoutimagebutton.startAnimation(tAnimation);

				final double d = deltaX;
				final double d1 = deltaY;
				tAnimation.setAnimationListener(new AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						int l = inoutimagebutton.getLeft();
						int t = inoutimagebutton.getTop();
						RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						// Same margin restore as the ist branch, using the recomputed offsets.
						layoutParams.leftMargin = l - (int) Math.round(xOri * d);
						layoutParams.topMargin = t - (int) Math.round(yOri * d1);
						inoutimagebutton.setLayoutParams(layoutParams);
						inoutimagebutton.setVisibility(View.GONE);
					}
				});
			}

		}
	}

	/**
	 * 产生RotateAnimation
	 * 
	 * @param fd
	 *            -开始角度值
	 * @param td
	 *            -结束角度值
	 * @param duration
	 *            -持续时间
	 * @return RotateAnimation
	 */
	public static Animation getRotateAnimation(float fd, float td, int duration) {
		// The pivot is half the view's own width and height, so the view turns about its center.
		RotateAnimation rotateAnimation = new RotateAnimation(fd, td,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);

		rotateAnimation.setDuration(duration);
		// Keeps the final angle after the animation ends instead of snapping back to fd.
		rotateAnimation.setFillAfter(true);
		return rotateAnimation;
	}
}
