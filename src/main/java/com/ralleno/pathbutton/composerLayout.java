/*
 * Radial pop-out menu built in code. init sizes and anchors this layout, adds one hidden item per
 * image resource in a full-size container, and puts a toggle button with a cross icon on top. The
 * container goes to myAnimations: the toggle alternates between its startAnimationsIn and
 * startAnimationsOut while spinning the cross and item icons, and ClickUtils drops taps that come
 * within a second. Tapping an item shakes it and sends the caller's handler an empty message whose
 * what is the item's index. init must run once, after the view already carries
 * RelativeLayout.LayoutParams, before any click.
 */
package com.ralleno.pathbutton;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.ralleno.microaibum.R;

public class composerLayout extends RelativeLayout implements View.OnClickListener {

	private ImageView cross;
	private RelativeLayout rlButton;
	private LinearLayout[] llayouts;
	private myAnimations myani;
	/**
	 * True once the toggle has opened the menu; flipped only by accepted toggle taps.
	 */
	private boolean areButtonsShowing = false;
	private int duretime = 300;
	private Handler handler;
	/**
	 * One entry per item, left at zero here and passed to startAnimationsOut.
	 */
	private double[] offangle;
	/**
	 * Sweep in degrees across which the item tags are spread; replaced in init.
	 */
	private double fullangle = 180;
	private Context mycontext;
	/**
	 * isTouch, isMove, isMovedBefore and clickCount are updated by item taps and cleared, apart
	 * from clickCount, when the menu closes.
	 */
	private boolean isTouch = false;
	private boolean isMove = false;
	private int clickCount = 0;
	private boolean isMovedBefore = false;
	private int menuCount = 0;

	public composerLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mycontext = context;
	}

	public composerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mycontext = context;
	}

	public composerLayout(Context context) {
		super(context);
		mycontext = context;
	}

	/**
	 * imgResId must hold at least one id, because its first image sets the size of every item slot
	 * and the minimum size of this layout; radius feeds both that size check and myAnimations.
	 */
	public void init(int[] imgResId, int showhideButtonId, int crossId,
			byte pCode, int radius, int durationMillis, int screenHeight,
			int screenWidth, Handler handler) {
		duretime = durationMillis;
		offangle = new double[imgResId.length];
		this.menuCount = imgResId.length;
		// Integer division: 5 images give (360/5)*4 = 288 and 7 give 51*6 = 306, so the items
		// never close the full circle.
		this.fullangle = (360 / (imgResId.length)) * (imgResId.length - 1);
		this.handler = handler;
		// Codes that match none of the nine constants keep bottom-center anchoring.
		int align1 = RelativeLayout.ALIGN_PARENT_BOTTOM;
		int align2 = RelativeLayout.CENTER_HORIZONTAL;
		if (pCode == PathButtonUtil.RIGHTBOTTOM) {
			align1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			align2 = RelativeLayout.ALIGN_PARENT_BOTTOM;

		} else if (pCode == PathButtonUtil.CENTERBOTTOM) {
			align1 = RelativeLayout.CENTER_HORIZONTAL;
			align2 = RelativeLayout.ALIGN_PARENT_BOTTOM;

		} else if (pCode == PathButtonUtil.LEFTBOTTOM) {
			align1 = RelativeLayout.ALIGN_PARENT_LEFT;
			align2 = RelativeLayout.ALIGN_PARENT_BOTTOM;

		} else if (pCode == PathButtonUtil.LEFTCENTER) {
			align1 = RelativeLayout.ALIGN_PARENT_LEFT;
			align2 = RelativeLayout.CENTER_VERTICAL;

		} else if (pCode == PathButtonUtil.LEFTTOP) {
			align1 = RelativeLayout.ALIGN_PARENT_LEFT;
			align2 = RelativeLayout.ALIGN_PARENT_TOP;

		} else if (pCode == PathButtonUtil.CENTERTOP) {
			align1 = RelativeLayout.CENTER_HORIZONTAL;
			align2 = RelativeLayout.ALIGN_PARENT_TOP;

		} else if (pCode == PathButtonUtil.RIGHTTOP) {
			align1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			align2 = RelativeLayout.ALIGN_PARENT_TOP;

		} else if (pCode == PathButtonUtil.RIGHTCENTER) {
			align1 = RelativeLayout.ALIGN_PARENT_RIGHT;
			align2 = RelativeLayout.CENTER_VERTICAL;

		} else if (pCode == PathButtonUtil.CENTER) {
			align1 = RelativeLayout.CENTER_HORIZONTAL;
			align2 = RelativeLayout.CENTER_VERTICAL;
		}
		// The cast assumes the parent supplied RelativeLayout.LayoutParams. The checks below only
		// enlarge explicit pixel sizes and leave FILL_PARENT and WRAP_CONTENT alone.
		RelativeLayout.LayoutParams thislps = (RelativeLayout.LayoutParams) this
				.getLayoutParams();

		Bitmap mBottom = BitmapFactory.decodeResource(mycontext.getResources(),
				imgResId[0]);
		// Center-top and center-bottom menus spread to both sides, so the width must fit the icon
		// plus 1.1×radius twice; e.g. radius 100 and a 60 px icon need (60+110)*2 = 340, so a set
		// width of 300 becomes 340.
		if (pCode == PathButtonUtil.CENTERBOTTOM
				|| pCode == PathButtonUtil.CENTERTOP) {
			if (thislps.width != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.width < (mBottom.getWidth() + radius + radius * 0.1) * 2) {
					thislps.width = (int) ((radius * 1.1 + mBottom.getWidth()) * 2);
				}
			}
		} else {
			// Other anchors fan out to one side only, which needs 60+110 = 170 in the same
			// example.
			if (thislps.width != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.width < mBottom.getWidth() + radius + radius * 0.1) {
					thislps.width = (int) (radius * 1.1 + mBottom.getWidth());
				}
			}
		}
		// Left-center and right-center menus spread up and down, so the same doubled rule applies
		// to the height.
		if (pCode == PathButtonUtil.LEFTCENTER
				|| pCode == PathButtonUtil.RIGHTCENTER) {
			if (thislps.height != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.height < (mBottom.getHeight() + radius + radius * 0.1) * 2) {
					thislps.height = (int) ((radius * 1.1 + mBottom.getHeight()) * 2);
				}
			}
		} else {
			if (thislps.height != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.height < mBottom.getHeight() + radius + radius * 0.1) {
					thislps.height = (int) (radius * 1.1 + mBottom.getHeight());
				}
			}
		}
		// A centered menu extends both ways on both axes, so this repeats the doubled checks after
		// the one-sided ones above.
		if (pCode == PathButtonUtil.CENTER) {
			if (thislps.width != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.width != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.width < (mBottom.getWidth() + radius + radius * 0.1) * 2) {
					thislps.width = (int) ((radius * 1.1 + mBottom.getWidth()) * 2);
				}
			}
			if (thislps.height != RelativeLayout.LayoutParams.FILL_PARENT
					&& thislps.height != RelativeLayout.LayoutParams.WRAP_CONTENT) {
				if (thislps.height < (mBottom.getHeight() + radius + radius * 0.1) * 2) {
					thislps.height = (int) ((radius * 1.1 + mBottom.getHeight()) * 2);
				}
			}
		}
		thislps.addRule(align1, RelativeLayout.TRUE);
		thislps.addRule(align2, RelativeLayout.TRUE);
		this.setLayoutParams(thislps);
		// rl1 fills this layout and holds every item; rlButton is the toggle.
		RelativeLayout rl1 = new RelativeLayout(mycontext);
		rlButton = new RelativeLayout(mycontext);
		llayouts = new LinearLayout[imgResId.length];
		for (int i = 0; i < imgResId.length; i++) {
			ImageView img = new ImageView(mycontext);
			img.setImageResource(imgResId[i]);
			LinearLayout.LayoutParams llps = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT);
			llps.height = mBottom.getHeight();
			llps.width = mBottom.getWidth();
			img.setLayoutParams(llps);
			llayouts[i] = new LinearLayout(mycontext);
			// Ids start at 100 so onClick can recover the index; the tag is item i's angle, e.g.
			// 72*i degrees with five images.
			llayouts[i].setId(100 + i);
			llayouts[i].setTag(fullangle / (imgResId.length - 1) * i);
			llayouts[i].addView(img);
			// Items start GONE and share one anchor, so they stack under the toggle until
			// animated.
			llayouts[i].setVisibility(View.GONE);
			RelativeLayout.LayoutParams rlps = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);

			rlps.alignWithParent = true;
			rlps
					.addRule(align1, RelativeLayout.TRUE);
			rlps.addRule(align2,
					RelativeLayout.TRUE);
			llayouts[i].setLayoutParams(rlps);
			llayouts[i].setOnClickListener(this);

			rl1.addView(llayouts[i]);
		}
		RelativeLayout.LayoutParams rlps1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT,
				RelativeLayout.LayoutParams.FILL_PARENT);
		rlps1.alignWithParent = true;
		rlps1
				.addRule(align1, RelativeLayout.TRUE);
		rlps1.addRule(align2,
				RelativeLayout.TRUE);
		rl1.setLayoutParams(rlps1);
		RelativeLayout.LayoutParams buttonlps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);

		// The toggle takes the size of main_button_bg whatever showhideButtonId is;
		// showhideButtonId only becomes its background.
		Bitmap mainBottom = BitmapFactory.decodeResource(
				mycontext.getResources(), R.drawable.main_button_bg);
		buttonlps.height = mainBottom.getHeight();
		buttonlps.width = mainBottom.getWidth();
		buttonlps.alignWithParent = true;
		buttonlps.addRule(align1, RelativeLayout.TRUE);
		buttonlps.addRule(align2, RelativeLayout.TRUE);
		rlButton.setLayoutParams(buttonlps);
		rlButton.setBackgroundResource(showhideButtonId);
		cross = new ImageView(mycontext);
		cross.setImageResource(crossId);
		RelativeLayout.LayoutParams crosslps = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		crosslps.alignWithParent = true;
		crosslps.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		cross.setLayoutParams(crosslps);
		rlButton.addView(cross);
		// myAnimations receives the item container together with the anchor code and the radius.
		myani = new myAnimations(rl1, pCode, radius);
		rlButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// Taps dropped by the debounce change neither the animations nor the open state.
				if (!ClickUtils.isFastRepeatClick()) {
					if (areButtonsShowing) {
						// Closing: the cross turns from -225 to 0 degrees, each icon spins back
						// over twice the duration, and the touch flags reset for the next opening.
						myani.startAnimationsOut(duretime, offangle, isTouch);
						cross.startAnimation(myAnimations.getRotateAnimation(
								-225.0f, 0.0f, duretime));
						if (llayouts != null) {
							for (int i = 0; i < llayouts.length; i++) {
								if (llayouts[i] != null) {
									llayouts[i].getChildAt(0).startAnimation(
											myAnimations.getRotateAnimation(
													-360f, 0f, duretime * 2));
								}
							}
						}
						isTouch = false;
						isMove = false;
						isMovedBefore = false;
					} else {
						// Opening runs the reverse rotations.
						myani.startAnimationsIn(duretime);
						cross.startAnimation(myAnimations.getRotateAnimation(
								0.0f, -225.0f, duretime));
						if (llayouts != null) {
							for (int i = 0; i < llayouts.length; i++) {
								if (llayouts[i] != null) {
									llayouts[i].getChildAt(0).startAnimation(
											myAnimations.getRotateAnimation(
													0f, -360f, duretime * 2));
								}
							}
						}
					}
					// Flipped only after an accepted tap, which keeps the state in step with the
					// animation just started.
					areButtonsShowing = !areButtonsShowing;
				}
			}
		});
		// 初始化的时候就对十字图标进行旋转动画
		cross.startAnimation(myAnimations.getRotateAnimation(0f, 360f, 200));
		// Added after rl1 so the toggle draws above the stacked items.
		this.addView(rl1);
		this.addView(rlButton);
	}

	/**
	 * Handles taps on the items; each item registers this listener in init.
	 */
	public void onClick(View v) {
		clickCount++;
		// isMove is set true only here, once isMovedBefore is set and more than one item tap has
		// been counted; isTouch follows it.
		if (isMovedBefore && clickCount > 1) {
			isMove = true;
		}
		if (isMove) {
			isTouch = true;
			isMovedBefore = true;
		} else {
			isTouch = false;
		}
		isMove = false;
		// Maps the view id back to the item index, e.g. id 102 to 2; the loop sends it only when
		// it lies in 0..menuCount-1.
		int id = v.getId() - 100;
		Animation shake = AnimationUtils.loadAnimation(mycontext,
				R.anim.button_shake);
		v.startAnimation(shake);
		for (int i = 0; i < menuCount; i++) {
			if (id == i) {
				handler.sendEmptyMessage(i);
				break;
			}
		}
	}
}
