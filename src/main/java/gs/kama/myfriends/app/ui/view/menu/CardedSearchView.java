/*
 * SearchView that stays expanded and sends taps on its search_back view to a listener kept in this
 * class. Because setOnSearchClickListener is overridden without calling super, SearchView never
 * receives that listener. The listener fires with this view as its source. The query text field
 * gets a typeface from RobotoTypefaceManager.
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.SearchView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.RobotoTypefaceManager;

public class CardedSearchView extends SearchView
{
	private View.OnClickListener mOnSearchClickListener;

	public CardedSearchView(Context context) {
		this(context, null);
	}

	public CardedSearchView(Context context, AttributeSet attrs) {
		this(context, attrs, R.attr.searchViewStyle);
	}

	public CardedSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		initViews();
	}

	private void initViews()
	{
		// Not iconified by default, so the text field shows at once instead of a search icon.
		setIconifiedByDefault(false);
		findViewById(R.id.search_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A tap before any listener is set does nothing.
				if (mOnSearchClickListener != null)
					mOnSearchClickListener.onClick(CardedSearchView.this);
			}
		});
		TextView searchTextView = (TextView) findViewById(R.id.search_src_text);
		// If the layout has no search_src_text view, the default typeface is kept.
		if (searchTextView != null)
		{
			Typeface typeface = RobotoTypefaceManager.obtainTypeface(getContext(), 6);
			searchTextView.setTypeface(typeface, Typeface.NORMAL);
		}
	}

	@Override
	public void setOnSearchClickListener(View.OnClickListener listener)
	{
		mOnSearchClickListener = listener;
	}

}
