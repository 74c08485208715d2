/*
 * Downloads a page from a URL in a background task and shows it as styled text inside a
 * full-height dialog. The URL comes in through the arguments and is read in onCreate.
 * onViewCreated wires the close button and starts a ParseURL task, which fetches the page with
 * Jsoup off the main thread. On success the loading view is hidden and a loading label is shown.
 * 200 ms later the page's HTML is converted with Html.fromHtml and ListTagHandler, passed through
 * TextFormatUtils and set on the text view.
 */
package gs.kama.myfriends.app.ui.dialog.auth;

import android.app.Dialog;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.TextFormatUtils;
import gs.kama.myfriends.app.util.htmltaghandler.ListTagHandler;

import org.jetbrains.annotations.NotNull;
import org.jsoup.Connection;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;

public class TosWebDialogFragment extends DialogFragment implements View.OnClickListener {
    public static final String TAG = TosWebDialogFragment.class.getSimpleName();
    private static final String URL = "url";

    private String mUrl;
    private View mLoading;
    private View mLoadingText;
    private TextView mTextContent;

    public static TosWebDialogFragment newInstance(String url) {
        TosWebDialogFragment f = new TosWebDialogFragment();
        Bundle args = new Bundle();
        args.putString(URL, url);
        f.setArguments(args);
        // Retaining the instance keeps mUrl and the fragment object across configuration changes;
        // onDestroyView adjusts the dialog for this.
        f.setRetainInstance(true);
        return f;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            mUrl = bundle.getString(URL);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.dialog_registration_tos_web, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.close_button).setOnClickListener(this);
        mLoading = view.findViewById(R.id.loading);
        mLoadingText = view.findViewById(R.id.text_loading);

        mTextContent = (TextView) view.findViewById(R.id.text_content);
        mTextContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A new fetch starts each time the view is created, so a recreated view downloads the page
        // again.
        new ParseURL().execute();
    }

    @Override
    @NotNull
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new Dialog(getActivity(), R.style.Theme_App_TosWebDialog);
    }

    @Override
    public void onResume() {
        // The window is set to wrap its width and fill the height on every resume; getAttributes
        // returns WindowManager.LayoutParams, so the cast back holds.
        ViewGroup.LayoutParams params = getDialog().getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.MATCH_PARENT;
        getDialog().getWindow().setAttributes((android.view.WindowManager.LayoutParams) params);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        // With a retained instance the dialog's dismiss message is cleared before the view goes,
        // so tearing the view down on a configuration change does not also dismiss the fragment.
        if (getDialog() != null) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        dismiss();
    }

    private class ParseURL extends AsyncTask<Void, Void, Document> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Document doInBackground(Void... params) {
            Document root;
            try {
                // Any exception, including one raised while building the connection from mUrl, is
                // logged and turned into a null result.
                root = getJsoupConnectionURL().get();
            } catch (Exception e) {
                L.e("Error get data from link", e);
                return null;
            }

            return root;
        }

        @Override
        protected void onPostExecute(final Document result) {
            // Nothing happens on a null result or once the view is gone, so after a failed fetch
            // the loading view stays visible.
            if (result != null && getView() != null && mLoading != null && mLoadingText != null) {
                mLoading.setVisibility(View.GONE);
                mLoadingText.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                // The text is built 200 ms after the loading label appears, and the label is
                // hidden again once the text is set.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (mTextContent != null) {
                            Spanned spanned = Html.fromHtml(result.html(), null, new ListTagHandler());
                            mTextContent.setText(TextFormatUtils.getSetupSpannableString(getActivity(),
                                    spanned));
                        }
                        mLoadingText.setVisibility(View.GONE);
                    }
                }, 200);
            }
        }

    }

    private Connection getJsoupConnectionURL() {
        // Parsing and rebuilding the Uri adds no parameters, so Jsoup.connect receives the parsed
        // form of mUrl.
        Uri uri = Uri.parse(mUrl);
        Uri.Builder builder = uri.buildUpon();
        Connection connection = Jsoup.connect(builder.build().toString());
        return connection;
    }

}
