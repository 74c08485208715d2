/*
 * Switches a screen between loading, content, empty and error presentations. It does this by
 * setting the visibility of three required views (content, loading and empty), and it optionally
 * fills an empty-message label and shows a retry button. Callers drive it through setVisibleState.
 * A change of state sets the visibilities, and the empty and error states also render a message
 * from the IErrorView or from the exception. The time each loading state starts is recorded. When
 * the progress view comes from a separate page view, hiding it is delayed through a posted
 * runnable so it stays up for at least two seconds. Retry clicks are forwarded to the IErrorView.
 */
package gs.kama.myfriends.app.ui.view.loader;

import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import com.octo.android.robospice.exception.NoNetworkException;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.ExceptionFinder;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.TextFormatUtils;

import java.util.concurrent.TimeUnit;

public class ContentVisibleController implements View.OnClickListener {

    /**
     * 2000 ms.
     */
    private static final long MIN_LOADING_VIEW_VISIBILITY_TIME = TimeUnit.SECONDS.toMillis(2);

    private final View mContentView;
    private final View mLoadingView;
    private final View mEmptyView;
    private @Nullable final TextView mEmptyTextView;
    private @Nullable final View mRetryButton;
    private @Nullable final IErrorView mErrorView;
    private ContentVisibleState mVisibleState;
    /**
     * True only when the loading view was taken from a separate page view; only then does an
     * unforced hide honour the minimum display time.
     */
    private boolean mHorizontalProgress;
    /**
     * Zero until a loading state is entered; in that case the elapsed time is huge and any hide
     * happens at once.
     */
    private long mLoadingStartTime;

    /**
     * A single shared instance, so the immediate hide and the delayed hide run the same code.
     */
    private final Runnable mHideLoadingViewRunnable = new Runnable() {
        @Override
        public void run() {
            if (mLoadingView != null) {
                mLoadingView.setVisibility(View.GONE);
            }
        }
    };

    public ContentVisibleController(View layout) {
        // Resolves to the page-view constructor with no page view and no error view, so every view
        // is looked up in the layout.
        this(null, layout, null);
    }

    public ContentVisibleController(View layout, IErrorView errorView) {
        this(errorView,
                layout.findViewById(R.id.content),
                layout.findViewById(R.id.loading),
                layout.findViewById(R.id.empty),
                (TextView) layout.findViewById(R.id.empty_text),
                layout.findViewById(R.id.retry_button)
        );
    }

    public ContentVisibleController(View pageView, View layout, IErrorView errorView) {
        // If a page view is given, the loading view must be found in it; otherwise loading is null
        // and the required-view check throws.
        this(errorView,
                layout.findViewById(R.id.content),
                pageView != null ? pageView.findViewById(R.id.loading) : layout.findViewById(R.id.loading),
                layout.findViewById(R.id.empty),
                (TextView) layout.findViewById(R.id.empty_text),
                layout.findViewById(R.id.retry_button)
        );
        // This is set after the delegated constructor has already entered LOADING, which does not
        // read it.
        mHorizontalProgress = pageView != null && pageView.findViewById(R.id.loading) != null;
    }

    public ContentVisibleController(@Nullable IErrorView errorView, View content, View loading, View empty, @Nullable TextView emptyTextView, @Nullable View retryButton) {
        mContentView = content;
        mLoadingView = loading;
        mEmptyView = empty;
        mEmptyTextView = emptyTextView;
        mRetryButton = retryButton;
        if (mRetryButton != null) {
            mRetryButton.setOnClickListener(this);
        }
        mErrorView = errorView;
        // The retry listener is attached before this check, so it is set even when construction
        // then fails.
        if (mContentView == null || mLoadingView == null || mEmptyView == null) {
            throw new NullPointerException("Cannot find required views.");
        }
        // mVisibleState starts as null, so this call always passes the same-state check and shows
        // the loader.
        setVisibleState(ContentVisibleState.LOADING);
    }

    public void setVisibleState(boolean isEmpty, Exception ex) {
        // Only an empty result caused by a missing network becomes ERROR. Any other exception is
        // ignored: isEmpty=false with a NoNetworkException still shows CONTENT.
        if (isEmpty && (ex instanceof NoNetworkException)) {
            setVisibleState(ContentVisibleState.ERROR, ex, false);
        } else {
            setVisibleState(isEmpty ? ContentVisibleState.EMPTY : ContentVisibleState.CONTENT);
        }
    }

    public void setVisibleState(ContentVisibleState state) {
        setVisibleState(state, null, false);
    }

    public void setVisibleState(ContentVisibleState state, boolean animate) {
        setVisibleState(state, null, animate);
    }

    public void setVisibleState(ContentVisibleState state, Exception ex, boolean animate) {
        // Repeating the current state changes no visibilities and does not refresh messages;
        // outside the loading states it only re-runs the hide of the loader.
        if (mVisibleState == state) {
            if (mVisibleState != ContentVisibleState.LOADING && mVisibleState != ContentVisibleState.LOADING_WITH_CONTENT) {
                hideLoadingView();
            }
            return;
        } else {
            mVisibleState = state;
        }

        switch (mVisibleState) {
            case LOADING:
                mEmptyView.setVisibility(View.GONE);
                // INVISIBLE rather than GONE keeps the content's layout space while loading.
                mContentView.setVisibility(View.INVISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingStartTime = System.currentTimeMillis();
                break;
            case LOADING_WITH_CONTENT:
                mEmptyView.setVisibility(View.GONE);
                mContentView.setVisibility(View.VISIBLE);
                mLoadingView.setVisibility(View.VISIBLE);
                mLoadingStartTime = System.currentTimeMillis();
                break;
            case EMPTY:
                mContentView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.GONE);
                }
                hideLoadingView();
                onEmpty();
                break;
            case ERROR:
                mContentView.setVisibility(View.INVISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
                if (mRetryButton != null) {
                    mRetryButton.setVisibility(View.VISIBLE);
                }
                hideLoadingView();
                onError(ex);
                break;
            case CONTENT:
                mEmptyView.setVisibility(View.GONE);
                hideLoadingView();
                if (animate) {
                    // Fades in from fully transparent to opaque over 500 ms.
                    mContentView.setAlpha(0);
                    mContentView.setVisibility(View.VISIBLE);
                    mContentView.animate().alpha(1).setDuration(500).start();
                } else {
                    mContentView.setVisibility(View.VISIBLE);
                }
                break;
        }
    }

    public void hideLoadingView() {
        // Without a separate page progress the hide is forced and happens at once.
        hideLoadingView(!mHorizontalProgress);
    }

    public void hideLoadingView(boolean force) {
        // Example: loading began 500 ms ago with an unforced hide, so the runnable is posted to
        // run after 1500 ms.
        final long diffTime = System.currentTimeMillis() - mLoadingStartTime;
        if (force || diffTime >= MIN_LOADING_VIEW_VISIBILITY_TIME) {
            mHideLoadingViewRunnable.run();
        } else {
            // keep the progress visible for at least the minimum time
            mLoadingView.postDelayed(mHideLoadingViewRunnable, MIN_LOADING_VIEW_VISIBILITY_TIME - diffTime);
        }
    }

    /**
     * Needs both the label and the error view. A header colour of 0 falls back to the theme
     * colour. getEmptyText() is a localization key whose value is parsed as HTML and reduced to
     * plain text.
     */
    public void onEmpty() {
        if (mEmptyTextView == null || mErrorView == null) {
            return;
        }

        SpannableStringBuilder emptyText = TextFormatUtils.getEmptyText(
                mErrorView.getHeaderColor() != 0 ? mErrorView.getHeaderColor() : R.color.theme_friends_primary,
                mErrorView.getEmptyHeader(),
                Html.fromHtml(Localization.getString(mErrorView.getEmptyText())).toString()
        );

        mEmptyTextView.setText(emptyText);
        // The empty icon is drawn above the text.
        mEmptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, mErrorView.getEmptyIcon(), 0, 0);
    }

    /**
     * Unlike onEmpty, this needs no error view: it always uses the alert icon and takes its
     * message from the exception, with an empty string when no API error can be extracted.
     */
    private void onError(Exception ex) {
        if (mEmptyTextView == null) {
            return;
        }

        @DrawableRes int iconId = R.drawable.alert_placeholder_icn;
        String errorMessage;
        if (ex instanceof NoNetworkException) {
            errorMessage = Localization.getString("$serviceError.noInternet");
        } else {
            gs.kama.myfriends.app.api.network.model.Error error = ExceptionFinder.getError(ex);
            errorMessage = error != null ? error.getLocalizedMessage() : "";
        }

        SpannableStringBuilder emptyText = TextFormatUtils.getErrorText(errorMessage);
        mEmptyTextView.setText(emptyText);
        mEmptyTextView.setCompoundDrawablesWithIntrinsicBounds(0, iconId, 0, 0);
    }

    public ContentVisibleState getVisibleState() {
        return mVisibleState;
    }

    public View getContentView() {
        return mContentView;
    }

    public View getLoadingView() {
        return mLoadingView;
    }

    public View getEmptyView() {
        return mEmptyView;
    }

    public @Nullable TextView getEmptyTextView() {
        return mEmptyTextView;
    }

    public @Nullable View getRetryButton() {
        return mRetryButton;
    }

    public boolean isLoading() {
        // Both loading states count, including the one where content stays visible.
        return mVisibleState == ContentVisibleState.LOADING || mVisibleState == ContentVisibleState.LOADING_WITH_CONTENT;
    }

    @Override
    public void onClick(View view) {
        // Only the retry button is given this listener here; clicks from any other id are just
        // logged.
        switch (view.getId()) {
            case R.id.retry_button:
                if (mErrorView != null) {
                    mErrorView.onRetryClick();
                }
                break;
            default:
                L.w("Unhandled onClick event for view id: " + view.getId());
                break;
        }
    }

    /**
     * Supplies the text, icon and header colour for the empty state and handles retry. A header
     * colour of 0 selects the default colour.
     */
    public interface IErrorView {
        @ColorRes int getHeaderColor();
        String getEmptyHeader();
        @DrawableRes int getEmptyIcon();
        String getEmptyText();
        void onRetryClick();
    }
}
