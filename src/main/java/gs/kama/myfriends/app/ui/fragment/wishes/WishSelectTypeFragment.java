/*
 * Bottom sheet that lists every wish type from app metadata and hands the chosen one to a listener
 * set through setListener. The fragment is itself the adapter's callback, so it can close the
 * sheet before forwarding the choice. Once the dialog is shown, the sheet's behaviour gets a peek
 * height and a state callback. That callback shows a compact toolbar instead of the title when the
 * sheet is expanded to the top of the window, and closes the dialog when the sheet is hidden.
 */
package gs.kama.myfriends.app.ui.fragment.wishes;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.wish.WishTypeAdapter;
import gs.kama.myfriends.app.api.model.wish.WishType;

public class WishSelectTypeFragment extends BottomSheetDialogFragment
        implements WishTypeAdapter.OnWishTypeChooseListener {

    public static final String TAG = WishSelectTypeFragment.class.getSimpleName();

    /**
     * Optional receiver of the chosen type; while it is null, choosing a type only closes the
     * sheet.
     */
    private WishTypeAdapter.OnWishTypeChooseListener listener;
    private View toolbar;
    private View title;

    private BottomSheetBehavior behavior;

    public static WishSelectTypeFragment newInstance() {
        return new WishSelectTypeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_wish_type_list, container, false);

        RecyclerView list = (RecyclerView) view.findViewById(R.id.list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        // The adapter gets the metadata type list and this fragment as its choose listener.
        list.setAdapter(new WishTypeAdapter(App.getMetadata().getWishTypes(), this));
        toolbar = view.findViewById(R.id.wish_type_toolbar);
        title = view.findViewById(R.id.wish_type_header);
        view.findViewById(R.id.wish_type_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getDialog().dismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);
        // The behaviour is configured in the show listener, where the sheet container is looked up
        // with a null check before use.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                FrameLayout bottomSheet = (FrameLayout) ((BottomSheetDialog) dialog)
                        .findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setPeekHeight(getResources().getDimensionPixelOffset(R.dimen.dialog_create_with_height));
                    behavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
                        @Override
                        public void onStateChanged(@NonNull View bottomSheet, int newState) {
                            // Expanded with its top at window y 0 shows the toolbar and hides the
                            // title. Hidden closes the dialog. Every other state, including
                            // expanded but below the top, shows the title and hides the toolbar.
                            if (newState == BottomSheetBehavior.STATE_EXPANDED
                                    && isBottomSheetFullscreen(bottomSheet)) {
                                title.setVisibility(View.GONE);
                                toolbar.setVisibility(View.VISIBLE);
                            } else if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                                getDialog().dismiss();
                            } else {
                                title.setVisibility(View.VISIBLE);
                                toolbar.setVisibility(View.GONE);
                            }
                        }

                        @Override
                        public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                        }
                    });

                }
            }
        });
        return dialog;
    }

    /**
     * Full screen means the sheet's top edge sits at y 0 in window coordinates. For example, an
     * expanded sheet whose top is at y 300 is not full screen.
     */
    private boolean isBottomSheetFullscreen(View bottomSheet) {
        int[] location = new int[2];
        bottomSheet.getLocationInWindow(location);
        return location[1] == 0;
    }

    public void setListener(WishTypeAdapter.OnWishTypeChooseListener listener) {
        this.listener = listener;
    }

    @Override
    public void onWishTypeChosen(WishType item) {
        // The dialog is dismissed before the listener is called, so the sheet is already closing
        // when the choice is handled.
        getDialog().dismiss();
        if (listener != null) {
            listener.onWishTypeChosen(item);
        }
    }
}
