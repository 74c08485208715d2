/*
 * Bundles the Android resource ids used to draw one wish type: three icon slots, a map icon, a
 * color, and outgoing and incoming message backgrounds. It stores only ids. The two methods that
 * take Resources resolve the color at call time, one into an oval ShapeDrawable and the other into
 * a darker color int. WishType.getResourceWishType builds these objects.
 */
package gs.kama.myfriends.app.api.model.wish;

import android.content.res.Resources;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.support.annotation.ColorInt;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;

import gs.kama.myfriends.app.util.UIUtils;

public class WishTypeResourceData {
	private int mIconResId;
	private int mIconColorResId;
	private int mColorResId;
	private int mIconBigResId;
	private int mIconMapResId;
	private int mBgOutcomingResId;
	private int mBgIncomingResId;

	/**
	 * The parameter order puts the big and map icons before the color, which differs from the
	 * field order, so callers must follow the parameter list. Each value is stored through its
	 * setter.
	 */
	public WishTypeResourceData(@DrawableRes int iconResId,
	                            @ColorRes int iconColorResId,
	                            @DrawableRes int iconBigResId,
	                            @DrawableRes int iconMapResId,
	                            @ColorRes int colorResId,
	                            @DrawableRes int bgOutcomingResId,
	                            @DrawableRes int bgIncomingResId) {
		setIconResId(iconResId);
		setIconColorResId(iconColorResId);
		setIconBigResId(iconBigResId);
		setIconMapResId(iconMapResId);
		setColorResId(colorResId);
		setBgOutcomingResId(bgOutcomingResId);
		setBgIncomingResId(bgIncomingResId);
	}

	@DrawableRes
	public int getIconResId() {
		return mIconResId;
	}

	public void setIconResId(int iconResId) {
		mIconResId = iconResId;
	}

	@ColorRes
	public int getIconColorResId() {
		return mIconColorResId;
	}

	public void setIconColorResId(int iconColorResId) {
		mIconColorResId = iconColorResId;
	}

	@DrawableRes
	public int getIconBigResId() {
		return mIconBigResId;
	}

	public void setIconBigResId(int iconBigResId) {
		mIconBigResId = iconBigResId;
	}

	/**
	 * Builds a new oval filled with the resolved color on each call. No size is set here, so the
	 * drawable takes whatever bounds its host gives it.
	 */
	public ShapeDrawable getIconShapeDrawable(Resources resources) {
		ShapeDrawable drawable = new ShapeDrawable(new OvalShape());
		drawable.getPaint().setColor(resources.getColor(getColorResId()));
		return drawable;
	}

	@DrawableRes
	public int getIconMapResId() {
		return mIconMapResId;
	}

	public void setIconMapResId(int iconMapResId) {
		mIconMapResId = iconMapResId;
	}

	@ColorRes
	public int getColorResId() {
		return mColorResId;
	}

	public void setColorResId(int colorResId) {
		mColorResId = colorResId;
	}

	@DrawableRes
	public int getBgOutcomingResId() {
		return mBgOutcomingResId;
	}

	public void setBgOutcomingResId(int bgOutcomingResId) {
		mBgOutcomingResId = bgOutcomingResId;
	}

	@DrawableRes
	public int getBgIncomingResId() {
		return mBgIncomingResId;
	}

	public void setBgIncomingResId(int bgIncomingResId) {
		mBgIncomingResId = bgIncomingResId;
	}

	@ColorInt
	public int getColorDarker(Resources resources) {
		// Resolves the color resource, then passes it with the fixed factor 0.8 to
		// UIUtils.makeColorDarker and returns that method's color int.
		return UIUtils.makeColorDarker(0.8f, resources.getColor(getColorResId()));
	}
}
