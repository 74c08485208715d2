/*
 * Shows the terms dialog, whose localized HTML text carries two custom tags, TosLink and
 * PrivacyLink. These become tappable spans that open the terms-of-use or privacy-policy page in a
 * nested TosWebDialogFragment. TosTagHandler receives each custom tag while Html.fromHtml parses
 * the message. At an opening tag it drops a zero-length marker span, and at the closing tag it
 * replaces the marker with a ClickSpan covering the enclosed text. Confirm and cancel both record
 * an analytics event and dismiss the dialog; only confirm also notifies a parent fragment that
 * implements OnTosConfirmed.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.analytics.google.GoogleAnalyticsEventSender;
import gs.kama.myfriends.app.analytics.grafana.EventType;
import gs.kama.myfriends.app.analytics.grafana.Grafana;
import gs.kama.myfriends.app.analytics.grafana.events.RequestContextEvent;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.util.FileLinks;

import org.jetbrains.annotations.NotNull;
import org.xml.sax.XMLReader;

public class TosDialogFragment extends DialogFragment implements View.OnClickListener {

    public static final String TAG = TosDialogFragment.class.getSimpleName();

    public static TosDialogFragment newInstance() {
        return new TosDialogFragment();
    }

    /**
     * Logs the tap, then opens the terms-of-use page through the child fragment manager, so the
     * web dialog is nested under this dialog rather than under the activity.
     */
    private View.OnClickListener mTosClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoogleAnalyticsEventSender.getInstance().termsPopupTosLinkClick();
            DialogFragment w = TosWebDialogFragment.newInstance(
                    FileLinks.getFileUrl(FileLinks.WebFile.TERMS_OF_USE));
            w.show(getChildFragmentManager(), TosWebDialogFragment.TAG);
        }
    };

    /**
     * Same flow as the terms link, pointing at the privacy policy file; both web dialogs share the
     * same tag.
     */
    private View.OnClickListener mPrivacyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            GoogleAnalyticsEventSender.getInstance().termsPopupPrivacyLinkClick();
            DialogFragment w = TosWebDialogFragment.newInstance(
                    FileLinks.getFileUrl(FileLinks.WebFile.PRIVACY_POLICY));
            w.show(getChildFragmentManager(), TosWebDialogFragment.TAG);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_registration_tos, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.confirmButton).setOnClickListener(this);
        view.findViewById(R.id.cancelButton).setOnClickListener(this);

        TextView tosText = (TextView) view.findViewById(R.id.tos_text);
        // LinkMovementMethod is what lets taps reach the ClickSpans built below; without it the
        // spans would render but not respond.
        tosText.setMovementMethod(LinkMovementMethod.getInstance());
        String message = Localization.getString("$registrationForm.confirmTheRules");
        // Passing the tag handler makes Html.fromHtml call handleTag for TosLink and PrivacyLink,
        // which it does not know itself; no image getter is supplied.
        Spanned spanned = Html.fromHtml(message, null, new TosTagHandler(mTosClickListener, mPrivacyClickListener));
        tosText.setText(spanned);
    }

    @Override
    public void onClick(View view) {
        // Every click ends with the dismiss below, whichever button was pressed.
        switch (view.getId()) {
            case R.id.cancelButton:
                // send analytics event
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.TERMS_DISAGREE_CLICKED));
                break;
            case R.id.confirmButton:
                // send analytics event
                Grafana.getInstance().addEvent(new RequestContextEvent(EventType.TERMS_AGREE_CLICKED));
                GoogleAnalyticsEventSender.getInstance().termsPopupAcceptClick();

                // The callback reaches only a parent fragment implementing OnTosConfirmed; when
                // shown with no such parent, confirming just logs and dismisses.
                Fragment parent = getParentFragment();
                if (parent != null && parent instanceof OnTosConfirmed) {
                    OnTosConfirmed callbacks = (OnTosConfirmed) parent;
                    callbacks.onTosConfirmed();
                }
                break;
            default:
                break;
        }
        dismiss();
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // requestFeature has to run before the dialog's content is set, which is why it sits here
        // rather than in onViewCreated.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    /**
     * Converts the two custom link tags into ClickSpans, using the listeners handed in from the
     * fragment.
     */
    private static class TosTagHandler implements Html.TagHandler {
        private final View.OnClickListener mTosClickListener;
        private final View.OnClickListener mPrivacyClickListener;

        private TosTagHandler(View.OnClickListener tos, View.OnClickListener privacy) {
            mTosClickListener = tos;
            mPrivacyClickListener = privacy;
        }

        @Override
        public void handleTag(boolean opening, String tag, Editable output, XMLReader xmlReader) {
            // Tag names are compared case-insensitively, and any other unknown tag is ignored.
            if (tag.equalsIgnoreCase("TosLink")) {
                process(opening, output, mTosClickListener);
            }
            if (tag.equalsIgnoreCase("PrivacyLink")) {
                process(opening, output, mPrivacyClickListener);
            }
        }

        private void process(boolean opening, Editable output, View.OnClickListener listener) {
            // Example: for "Accept <TosLink>terms</TosLink>" the opening tag arrives at output
            // length 7 and leaves a MARK_MARK span at 7..7. The closing tag arrives at length 12,
            // so the marker is found and removed, and a ClickSpan is set on 7..12 covering
            // "terms".
            int len = output.length();
            if (opening) {
                // mark start of the link
                output.setSpan(new ClickSpan(listener), len, len, Spannable.SPAN_MARK_MARK);
            } else {
                // mark end of the link
                Object obj = getLast(output, ClickSpan.class);
                int where = output.getSpanStart(obj);
                output.removeSpan(obj);
                // A link with nothing between its tags gets no span at all.
                if (where != len) {
                    output.setSpan(new ClickSpan(listener), where, len, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }

        /**
         * Walks the returned spans from the end of the array backwards and returns the first whose
         * flags are exactly SPAN_MARK_MARK. Finished links carry SPAN_EXCLUSIVE_EXCLUSIVE, so they
         * are skipped, and null is returned when no marker remains.
         */
        private Object getLast(Editable text, Class kind) {
            // Get the last span of a given type marked with the MARK_MARK flag.
            // Used to get first span of the link openTag.
            Object[] obj = text.getSpans(0, text.length(), kind);
            if (obj.length == 0) {
                return null;
            } else {
                for (int i = obj.length; i > 0; i--) {
                    if (text.getSpanFlags(obj[i - 1]) == Spannable.SPAN_MARK_MARK) {
                        return obj[i - 1];
                    }
                }
                return null;
            }
        }

    }

    /**
     * Routes a span tap to a View.OnClickListener and does nothing when the listener is null.
     */
    private static class ClickSpan extends ClickableSpan {

        private final View.OnClickListener mListener;

        public ClickSpan(View.OnClickListener listener) {
            mListener = listener;
        }

        @Override
        public void onClick(View view) {
            if (mListener != null) {
                mListener.onClick(view);
            }
        }
    }

    /**
     * Implemented by a parent fragment that needs to hear that the user accepted the terms.
     */
    public interface OnTosConfirmed {
        void onTosConfirmed();
    }

}
