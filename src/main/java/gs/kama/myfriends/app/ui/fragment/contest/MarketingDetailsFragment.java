/*
 * Shows one marketing notification: a photo sized to the screen width, a subject, a text and two
 * buttons. The message is read from the arguments bundle in onViewCreated; if it is missing, or if
 * the photo fails to load, the fragment closes itself. The more button opens the message's
 * redirect link. The close button pops the navigation back stack on mobile, and otherwise
 * dismisses the parent MarketingNotificationDialogFragment, so off mobile this fragment has to
 * live inside that dialog.
 */
package gs.kama.myfriends.app.ui.fragment.contest;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.squareup.picasso.Callback;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.api.model.comet.message.MarketingNotificationMessage;
import gs.kama.myfriends.app.model.PhotoSize;
import gs.kama.myfriends.app.ui.dialog.contest.MarketingNotificationDialogFragment;
import gs.kama.myfriends.app.ui.fragment.BaseFragment;
import gs.kama.myfriends.app.ui.listener.ProtectedClickListener;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.AndroidUtils;
import gs.kama.myfriends.app.util.ExternalLinkHandler;
import gs.kama.myfriends.app.util.UIUtils;

public class MarketingDetailsFragment extends BaseFragment {
    private static final String EXTRA_KEY_MESSAGE = "EXTRA_KEY_MESSAGE";
    /**
     * Set in onViewCreated. The click handlers read it, and they are only attached after it is
     * set.
     */
    private MarketingNotificationMessage mMessage;

    private final ProtectedClickListener mProtectedClickListener = new ProtectedClickListener() {
        @Override
        public void onClickPerformed(View view) {
            switch (view.getId()) {
                case R.id.button_more:
                    GoogleAnalyticsEventSender.getInstance().contestPromoOpenClick();
                    ExternalLinkHandler.openExternalLink(getContext(), getSpiceHelper(), mMessage.getRedirectLink());
                    break;
                case R.id.button_close:
                    GoogleAnalyticsEventSender.getInstance().contestPromoCloseClick();
                    // Off mobile, the parent is cast to the dialog fragment, so hosting this
                    // fragment under any other parent there throws ClassCastException on close.
                    if (AndroidUtils.isMobile()) {
                        getNavigationManager().popBackStack();
                    } else {
                        ((MarketingNotificationDialogFragment) getParentFragment()).dismiss();
                    }
                    break;
            }
        }
    };

    public static MarketingDetailsFragment newInstance(MarketingNotificationMessage message) {
        final Bundle args = new Bundle();
        args.putSerializable(EXTRA_KEY_MESSAGE, message);
        final MarketingDetailsFragment fragment = new MarketingDetailsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        GoogleAnalyticsEventSender.getInstance().sendScreenView("Contest promo Screen");
        return inflater.inflate(R.layout.fragment_marketing_details, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mMessage = (MarketingNotificationMessage) getArguments().getSerializable(EXTRA_KEY_MESSAGE);
        if (null == mMessage) {
            close();
        } else {
            final ImageView imageView = (ImageView) view.findViewById(R.id.contest_image);
            final int width = UIUtils.getScreenSize(getContext()).x;
            // The URL is the photo link plus a size id picked from the screen width; for example,
            // a link L and size id 3 give "L/3".
            final String url = String.format("%s/%d", mMessage.getPhotoLink(), PhotoSize.getPhotoSize(width).getId());
            // onSuccess is left empty, so the loaded image is simply shown; only onError acts.
            App.getPicasso().load(url).into(imageView, new Callback() {
                @Override
                public void onSuccess() {

                }

                @Override
                public void onError() {
                    close();
                }
            });

            final TextView title = (TextView) view.findViewById(R.id.contest_title);
            title.setText(mMessage.getSubject());
            final TextView text = (TextView) view.findViewById(R.id.contest_message);
            text.setText(mMessage.getText());
            view.findViewById(R.id.button_more).setOnClickListener(mProtectedClickListener);
            view.findViewById(R.id.button_close).setOnClickListener(mProtectedClickListener);
        }
    }

    @Override
    public void onDestroyView() {
        // Cancelling the request drops its pending callback, so onError cannot call close() after
        // the view has been torn down.
        App.getPicasso().cancelRequest((ImageView) getView().findViewById(R.id.contest_image));
        super.onDestroyView();
    }

    /**
     * Pops the navigation back stack and then also runs this fragment's own back handling.
     */
    private void close() {
        getNavigationManager().popBackStack();
        onBackPressed();
    }
}
