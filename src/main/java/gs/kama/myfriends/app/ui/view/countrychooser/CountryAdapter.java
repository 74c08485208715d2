/*
 * Parses a bundled JSON raw resource of phone codes with Jackson and serves the entries as list
 * rows showing country name, dialing code and flag. The chooser view uses it both as the popup's
 * adapter and to look entries up by country code.
 */
package gs.kama.myfriends.app.ui.view.countrychooser;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import com.fasterxml.jackson.databind.ObjectMapper;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.model.PhoneCode;
import gs.kama.myfriends.app.ui.view.locale.TextView;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;

import org.apache.commons.io.IOUtils;

class CountryAdapter extends ArrayAdapter<PhoneCode> {
	private final LayoutInflater mLayoutInflater;

	public CountryAdapter(Context context) {
		super(context, 0);

		mLayoutInflater = LayoutInflater.from(context);
		List<PhoneCode> codes = loadPhoneCodesFromResources(context);
		// A failed parse yields null, which leaves the adapter empty instead of throwing from the
		// constructor.
		if (codes != null && !codes.isEmpty()) {
			addAll(codes);
		}
	}

	@Nullable
	private List<PhoneCode> loadPhoneCodesFromResources(Context context) {
        InputStream source = context.getResources().openRawResource(
                R.raw.phone_codes);
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            // Reads the whole stream into a PhoneCode.List, and any IOException, including one for
            // malformed JSON, makes the method return null.
            return objectMapper.readValue(source, PhoneCode.List.class);
        } catch (IOException e) {
            return null;
        } finally {
            // The raw resource stream is closed on every path, whether parsing succeeded or
            // failed.
            IOUtils.closeQuietly(source);
        }
    }

    /**
     * Scans the items in order and compares each country code without regard to case, so "DE"
     * matches an entry stored as "de". Null or empty input, or no match, returns null.
     */
    public PhoneCode getItemByCountry(String country) {
        if(!TextUtils.isEmpty(country)) {
            for (int i = 0; i < getCount(); i++) {
                PhoneCode item = getItem(i);
                if (item.getCountryCode().equalsIgnoreCase(country)) {
                    return item;
                }
            }
        }
		return null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Rows are recycled: a view is inflated only when none is passed in, and the holder stored
		// in its tag keeps the child lookups so they are not repeated on each bind.
		if (convertView == null) {
			convertView = mLayoutInflater.inflate(R.layout.list_item_country, parent, false);
			holder = new ViewHolder();

			holder.country = (TextView) convertView.findViewById(R.id.country);
			holder.code = (TextView) convertView.findViewById(R.id.code);
			holder.flag = (ImageView) convertView.findViewById(R.id.flag);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PhoneCode phoneCode = getItem(position);
		holder.country.setText(phoneCode.getCountry());
		holder.code.setText(phoneCode.getCode());
		holder.flag.setImageResource(phoneCode.getFlagDrawableId(getContext()));

		return convertView;
	}

	private static class ViewHolder {
		TextView country;
		TextView code;
		ImageView flag;
	}
}
