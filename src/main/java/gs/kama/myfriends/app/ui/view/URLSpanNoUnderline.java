package gs.kama.myfriends.app.ui.view;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.text.TextPaint;
import android.text.style.URLSpan;
import android.view.View;

import gs.kama.myfriends.app.util.L;

/**
 * Link span that opens its URL in a browser like {@link URLSpan} but draws the text without the
 * underline. Links found in plain text often lack a scheme ("example.com"), so http is assumed
 * for them.
 */
public class URLSpanNoUnderline extends URLSpan {

    public URLSpanNoUnderline(String url) {
        super(url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(false);
    }

    @Override
    public void onClick(View widget) {
        String url = getURL();
        if (Uri.parse(url).getScheme() == null) {
            url = "http://" + url;
        }
        final Context context = widget.getContext();
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.putExtra(Browser.EXTRA_APPLICATION_ID, context.getPackageName());
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            L.w("No activity to open link: " + url, e);
        }
    }
}
