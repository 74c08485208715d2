/*
 * Reuses the advanced option dialog to pick a height or weight. The list is built locally from the
 * unit set before the view is created, not taken from a response. Item ids are always in
 * centimetres or kilograms, while the codes show the value in the unit chosen. The adapter's
 * selection, scrolling and Done reporting are inherited unchanged.
 */
package gs.kama.myfriends.app.ui.dialog.profile;

import android.os.Bundle;
import android.view.View;

import gs.kama.myfriends.app.adapter.profile.AdvancedOptionProfileType;
import gs.kama.myfriends.app.api.model.profile.AdvancedProfileItem;
import gs.kama.myfriends.app.api.model.profile.Profile;

import java.util.ArrayList;
import java.util.List;

public class MeasurementProfileDialogFragment extends AdvancedProfileDialogFragment {

    private Profile.HeightMeasurement mHeightMeasurement;

    private Profile.WeightMeasurement mWeightMeasurement;

    public static MeasurementProfileDialogFragment newInstance(AdvancedProfileItem selectedItem, AdvancedOptionProfileType item) {
        MeasurementProfileDialogFragment fragment = new MeasurementProfileDialogFragment();
        fragment.setArguments(AdvancedProfileDialogFragment.getBundle(selectedItem, item));
        fragment.setRetainInstance(true);
        return fragment;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Set before setupItems runs below, so the adapter already has this setting when it
        // receives the generated list.
        mAdapter.setAddItemNoAnswer(false);

        // Init items list
        if (mAdapter.isEmpty()) {
            // Height takes precedence when both units are set. If neither setter was called before
            // the view was created, the list stays empty.
            if (mHeightMeasurement != null) {
                setupItems(getHeightByMeasurement(mHeightMeasurement));
            } else if (mWeightMeasurement != null) {
                setupItems(getWeightByMeasurement(mWeightMeasurement));
            }
        }
    }

    public void setHeightMeasurement(Profile.HeightMeasurement heightMeasurement) {
        mHeightMeasurement = heightMeasurement;
    }

    public void setWeightMeasurement(Profile.WeightMeasurement weightMeasurement) {
        mWeightMeasurement = weightMeasurement;
    }

    /**
     * For INCHES the list covers 55 to 95 inches, with each id the rounded centimetre value. For
     * example, 70 gives id round(177.8) = 178; 70/12 = 5.83 gives 5 feet and round(12 × 0.83) = 10
     * inches, so the code reads 5' 10". Any other measurement type gives centimetres from 140 to
     * 240.
     */
    private List<AdvancedProfileItem> getHeightByMeasurement(Profile.HeightMeasurement type) {
        List<AdvancedProfileItem> items = new ArrayList<>();
        switch (type) {
            // Get IN Height
            case INCHES: {
                for (int i = 55; i <= 95; i++) {
                    AdvancedProfileItem item = new AdvancedProfileItem();
                    item.setId((int) Math.round(i * 2.54));
                    // Split inches into feet and remaining inches
                    double feet = i / (double) 12;
                    int fraction = (int) feet;
                    double inches = 12 * (feet - fraction);
                    inches = Math.round(inches);
                    item.setCode(String.format("%d' %d\"", fraction, (int) inches));
                    items.add(item);
                }
                break;
            }

            // Get CM Height
            default: {
                for (int i = 140; i <= 240; i++) {
                    AdvancedProfileItem item = new AdvancedProfileItem();
                    item.setId(i);
                    // In centimetres the id and the shown number are the same; the code has a
                    // trailing space after the number.
                    item.setCode(String.format("%d ", i));
                    items.add(item);
                }
                break;
            }
        }
        return items;
    }

    /**
     * This always yields 201 items with ids from 40 to 240 kg. For POUND only the code changes: 70
     * kg shows as round(70 / 0.45359237) = round(154.3) = 154.
     */
    private List<AdvancedProfileItem> getWeightByMeasurement(Profile.WeightMeasurement type) {
        List<AdvancedProfileItem> items = new ArrayList<>();
        for (int i = 40; i <= 240; i++) {
            AdvancedProfileItem item = new AdvancedProfileItem();
            item.setId(i);

            switch (type) {
                case POUND: {
                    item.setCode(String.format("%d ", (int) Math.round(i / 0.45359237)));
                    break;
                }

                default: {
                    item.setCode(String.format("%d ", i));
                    break;
                }
            }
            items.add(item);
        }
        return items;
    }
}
