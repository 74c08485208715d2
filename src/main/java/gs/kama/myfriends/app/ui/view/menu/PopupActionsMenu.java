/*
 * Opens a modal popup list of actions over this image button when it is clicked. A click builds a
 * fresh PostActionsAdapter from getActions(), sizes the popup to its widest row and shows it.
 * Picking a row dismisses the popup and hands the item to the listener from
 * getOnItemPopupMenuClickListener(). mPopupWindow is the only shared state: it is set while a
 * popup exists and cleared by the dismiss listener, so clicks while one shows do nothing, and
 * detaching the view dismisses it.
 */
package gs.kama.myfriends.app.ui.view.menu;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.support.v7.widget.ListPopupWindow;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.PostActionsAdapter;
import gs.kama.myfriends.app.util.UIUtils;

import java.util.List;

/**
 * "More" button that opens a popup list of actions over itself. Subclasses give the actions and
 * the listener that runs the chosen one; nothing opens while the action list is empty.
 */
public abstract class PopupActionsMenu extends ImageView implements View.OnClickListener {

    public interface OnItemPopupMenuClickListener {
        void onItemPopupMenuClick(PostActionsAdapter.PostActionItem itemMenu);
    }

    private static final int POPUP_PADDING_DP = 8;

    /**
     * Non-null only from creation until dismissal, when the dismiss listener resets it to null.
     */
    private ListPopupWindow mPopupWindow;

    protected abstract List<PostActionsAdapter.PostActionItem> getActions();

    protected abstract OnItemPopupMenuClickListener getOnItemPopupMenuClickListener();

    public PopupActionsMenu(Context context) {
        this(context, null);
    }

    public PopupActionsMenu(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PopupActionsMenu(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @TargetApi(21)
    public PopupActionsMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        showPopupMenu(v);
    }

    @SuppressLint("RtlHardcoded")
    private void showPopupMenu(View anchor) {
        // Repeat clicks while the popup is up are ignored, so one popup exists at a time.
        if (mPopupWindow != null && mPopupWindow.isShowing()) {
            return;
        }
        // Actions are fetched on every click, so the subclass's current list is used; null or
        // empty means no popup.
        final List<PostActionsAdapter.PostActionItem> actions = getActions();
        if (actions == null || actions.isEmpty()) {
            return;
        }
        final PostActionsAdapter actionsAdapter = new PostActionsAdapter(getContext(), R.layout.list_item_action_popup, actions);

        // The popup is as wide as its widest row, each measured unconstrained.
        int width = 0;
        for (int i = 0; i < actionsAdapter.getCount(); i++) {
            View item = actionsAdapter.getView(i, null, null);
            // Zero specs mean UNSPECIFIED, so each row reports its natural width; e.g. rows
            // measuring 120 and 160 px with 16 px padding on each side give a popup 192 px wide.
            item.measure(0, 0);
            width = Math.max(width, item.getMeasuredWidth() + item.getPaddingLeft() + item.getPaddingRight());
        }

        // At density 2 this is 16 px, so a 48 px anchor gets a vertical offset of -32 and a
        // horizontal offset of -16.
        final int padding = UIUtils.convertDpToPixels(getContext(), POPUP_PADDING_DP);
        mPopupWindow = new ListPopupWindow(getContext());
        mPopupWindow.setModal(true);
        mPopupWindow.setAnchorView(anchor);
        mPopupWindow.setDropDownGravity(Gravity.RIGHT | Gravity.TOP);
        // Opens over the anchor rather than below it, slightly inset from its right edge.
        mPopupWindow.setVerticalOffset(-anchor.getHeight() + padding);
        mPopupWindow.setHorizontalOffset(-padding);
        mPopupWindow.setAdapter(actionsAdapter);
        mPopupWindow.setWidth(width);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(R.drawable.btn_white));
        mPopupWindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first also clears mPopupWindow through the dismiss listener; the
                // listener is read at click time, not when the popup opened.
                mPopupWindow.dismiss();
                final OnItemPopupMenuClickListener listener = getOnItemPopupMenuClickListener();
                final PostActionsAdapter.PostActionItem item = actionsAdapter.getItem(position);
                if (listener != null && item != null) {
                    listener.onItemPopupMenuClick(item);
                }
            }
        });
        mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                mPopupWindow = null;
            }
        });
        mPopupWindow.show();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Dismissing runs the dismiss listener, so the field is null again if the view is attached
        // later.
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
        super.onDetachedFromWindow();
    }
}
