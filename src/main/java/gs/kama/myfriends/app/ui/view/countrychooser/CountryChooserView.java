/*
 * Shows the selected country's flag and opens a modal popup list of phone codes when tapped;
 * picking a row stores the choice, updates the flag and notifies the listener. During construction
 * the adapter is filled and a default is chosen from the device locale's country, falling back to
 * the first entry. That default is picked before any listener can be registered, so it is never
 * reported; callers read it through getSelected.
 */
package gs.kama.myfriends.app.ui.view.countrychooser;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.ListPopupWindow;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.PhoneCode;
import gs.kama.myfriends.app.util.AndroidUtils;

import java.util.Locale;

public class CountryChooserView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private final ImageView mFlagImage;
	private final CountryAdapter mAdapter;
	private final ListPopupWindow mPopupWindow;
	private OnCountrySelectedListener mOnCountrySelectedListener;
	/**
	 * Stays null when the phone code list failed to load, because no default can be chosen then.
	 */
	private PhoneCode mSelected;

	public CountryChooserView(Context context) {
		this(context, null);
	}

	public CountryChooserView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CountryChooserView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		LayoutInflater from = LayoutInflater.from(context);
		from.inflate(R.layout.layout_country_chooser, this, true);

		mFlagImage = (ImageView) findViewById(R.id.flag);

		ImageView indicator = (ImageView) findViewById(R.id.indicator);
		Drawable indicatorDrawable = indicator.getDrawable();
		if (indicatorDrawable != null) {
			// The tinted drawable is a fresh copy from the constant state, and the color filter
			// goes on that copy.
			Drawable indicatorMutable = indicatorDrawable.getConstantState().newDrawable();
			int indicatorColor = getResources().getColor(R.color.flag_arrow);
			indicatorMutable.setColorFilter(indicatorColor, PorterDuff.Mode.SRC_IN);
			indicator.setImageDrawable(indicatorMutable);
		}

		mAdapter = new CountryAdapter(context);
		// The themed wrapper applies the chooser style to the popup only, without restyling this
		// view.
		mPopupWindow = new ListPopupWindow(new ContextThemeWrapper(context, R.style.CountryChooserStyle));
		mPopupWindow.setModal(true);
		mPopupWindow.setAnchorView(this);
		mPopupWindow.setAdapter(mAdapter);
		mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.country_select_bg));

		// Both offsets are negated, so the popup moves left (on tablets only) and up by the given
		// dimensions relative to this anchor.
		if (AndroidUtils.isTablet()) {
			mPopupWindow.setHorizontalOffset(-getResources()
					.getDimensionPixelOffset(R.dimen.country_popup_horizontal_offset));
		}
		mPopupWindow.setVerticalOffset(-getResources().getDimensionPixelOffset(R.dimen.country_popup_vertical_offset));
		mPopupWindow.setContentWidth(getResources().getDimensionPixelSize(R.dimen.country_popup_width));

		// On phones the height is left at the popup's default.
		if (AndroidUtils.isTablet()) {
			mPopupWindow.setHeight(getResources().getDimensionPixelSize(R.dimen.country_popup_height));
		}

		addOnLayoutChangeListener(new OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop,
					int oldRight, int oldBottom) {
				// Calling show on an already visible popup repositions it against the anchor's new
				// bounds.
				if (mPopupWindow.isShowing()) {
					mPopupWindow.show();
				}
			}
		});
		mPopupWindow.setOnItemClickListener(this);

		selectDefaultValue();

		setOnClickListener(this);
	}

	@Override
	protected void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		// An open popup is closed on a configuration change, and the user has to tap again to
		// reopen it.
		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}

	@Nullable
	public PhoneCode getSelected() {
		return mSelected;
	}

	public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
		mOnCountrySelectedListener = listener;
	}

	private void show() {
		// The list view exists only after show, so the choice mode and the checked row are set
		// afterwards; a tap while the popup is visible does nothing.
		if (mPopupWindow == null || !mPopupWindow.isShowing()) {
			mPopupWindow.show();
			ListView listView = mPopupWindow.getListView();
			listView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
			if (mSelected != null) {
				// getPosition matches by equals, and -1 means the stored entry is not in the
				// adapter, so no row is checked.
				int selectedPosition = mAdapter.getPosition(mSelected);
				if (selectedPosition != -1) {
					listView.setItemChecked(selectedPosition, true);
					// Scrolls the list so the checked row is visible when the popup opens.
					listView.setSelection(selectedPosition);
				}
			}
		}
	}

	private void selectDefaultValue() {
		// The locale country is lowercased with Locale.US, for example "US" becomes "us"; the
		// lookup itself ignores case.
		final String country = getResources().getConfiguration().locale.getCountry().toLowerCase(Locale.US);
		PhoneCode itemByCountry = mAdapter.getItemByCountry(country);
		if (itemByCountry == null && !mAdapter.isEmpty()) {
			itemByCountry = mAdapter.getItem(0);
		}

		if (itemByCountry != null) {
			setSelected(itemByCountry);
		}
	}
	
	/**
	 * Unlike setSelected(String), an unknown, null or empty code falls back to the first entry
	 * instead of leaving the selection as it was.
	 */
	public void selectItemByCountryCode(final String country) {
		PhoneCode itemByCountry = mAdapter.getItemByCountry(country);
		if (itemByCountry == null && !mAdapter.isEmpty()) {
			itemByCountry = mAdapter.getItem(0);
		}

		if (itemByCountry != null) {
			setSelected(itemByCountry);
		}
	}

	private void setSelected(PhoneCode phoneCode) {
		mSelected = phoneCode;
		mFlagImage.setImageResource(phoneCode.getFlagDrawableId(getContext()));

		if (mOnCountrySelectedListener != null) {
			mOnCountrySelectedListener.onCountrySelected(phoneCode);
		}
	}

    /**
     * Null or empty input is ignored; a matching code updates the flag and notifies the listener
     * the same way the private overload does.
     */
    public void setSelected(String countryCode) {
        if(!TextUtils.isEmpty(countryCode)) {
            mSelected = mAdapter.getItemByCountry(countryCode.toLowerCase(Locale.US));

            if (mSelected != null) {
                mFlagImage.setImageResource(mSelected.getFlagDrawableId(getContext()));

                if (mOnCountrySelectedListener != null) {
                    mOnCountrySelectedListener.onCountrySelected(mSelected);
                }
            }
        }
    }

    @Override
	public void onClick(View v) {
		show();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position indexes mAdapter directly because the popup's list is backed by that same
		// adapter.
		setSelected(mAdapter.getItem(position));

		if (mPopupWindow.isShowing()) {
			mPopupWindow.dismiss();
		}
	}
}
