/*
 * A support form screen that loads the list of support problems into the inherited reason spinner
 * and pre-fills the email from the current profile. When the toolbar's send action is tapped, it
 * validates the email, the chosen problem and the comment, then posts them to the server. The form
 * state lives in mProblemValues. Spinner callbacks write the problem id into it, and the send step
 * adds the email, text and last known location; the object is rebuilt in onCreate and after each
 * successful send. onViewCreated must run before onActivityCreated, because the email field and
 * visibility controller it creates are used by the prefill and the problem request.
 */
package gs.kama.myfriends.app.ui.fragment.settings;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import com.octo.android.robospice.exception.NoNetworkException;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import gs.kama.myfriends.app.R;
import gs.kama.myfriends.app.adapter.IReasonName;
import gs.kama.myfriends.app.adapter.settings.SupportProblemAdapter;
import gs.kama.myfriends.app.api.model.UserLocation;
import gs.kama.myfriends.app.api.model.profile.ProfileWrapper;
import gs.kama.myfriends.app.api.model.settings.SupportProblem;
import gs.kama.myfriends.app.api.network.request.settings.SupportProblemsRequest;
import gs.kama.myfriends.app.api.network.request.settings.SupportRequest;
import gs.kama.myfriends.app.api.network.service.body.SupportProblemBody;
import gs.kama.myfriends.app.locale.Localization;
import gs.kama.myfriends.app.ui.fragment.PageFragment;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleController;
import gs.kama.myfriends.app.ui.view.loader.ContentVisibleState;
import gs.kama.myfriends.app.ui.view.locale.MaterialEditText;
import gs.kama.myfriends.app.ui.view.locale.TextView;
import gs.kama.myfriends.app.ui.view.validation.NonEmptyValidator;
import gs.kama.myfriends.app.util.L;
import gs.kama.myfriends.app.util.LocationUtils;
import gs.kama.myfriends.app.util.UIUtils;

public class SupportSettingsFragment extends AbstractReasonsFragment {

  private SupportProblemAdapter mReasonsAdapter;
  private SupportProblemBody.Values mProblemValues;
  private ContentVisibleController mVisibleController;
  private MaterialEditText mEmailEditText;

  private static final int MENU_ITEM_ID_SEND = 100;

  public static SupportSettingsFragment newInstance() {
    return new SupportSettingsFragment();
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    getAnalyticsEventSender().initReport();
    // Built here rather than at send time so that spinner callbacks have an object to write the
    // problem id into; getActivity() is already attached at this stage.
    mProblemValues = prepareSupportProblemBodyValue();
  }

  @Override
  protected SupportProblemAdapter getAdapter() {
    // Created lazily, so the base class spinner, onTouchSpinner and the request callbacks all
    // share one adapter instance.
    if (mReasonsAdapter == null) {
      mReasonsAdapter = new SupportProblemAdapter(getActivity(), R.layout.spinner_item_support_problem, R.layout.spinner_dropdown_item_support_problem);
    }
    return mReasonsAdapter;
  }

  @Override
  protected int getLayoutResId() {
    return R.layout.fragment_settings_support;
  }

  @Override
  public void onViewCreated(final View view, Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);

    // The controller switches the view between content and error states; its retry button, when
    // the layout has one, simply reissues the problem list request.
    mVisibleController = new ContentVisibleController(view, null);
    if (mVisibleController.getRetryButton() != null) {
      mVisibleController
          .getRetryButton()
          .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
              performSupportProblemRequest();
            }
          });
    }
    mEmailEditText = (MaterialEditText) view.findViewById(R.id.emailEditText);
    // An empty email makes validate() fail and show this localization key as the error.
    mEmailEditText.addValidator(new NonEmptyValidator("$supportError.email.fieldIsRequired"));
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);

    // Without this flag onCreateOptionsMenu is never called and the send action would not appear.
    setHasOptionsMenu(true);

    ProfileWrapper profile = ProfileWrapper.current();
    // Without a profile the email field stays empty for the user to fill in.
    if (profile != null) {
      mEmailEditText.setText(profile.getProfile().getEmail());
    }
    performSupportProblemRequest();
  }

  @SuppressLint("AlwaysShowAction")
  @Override
  public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    super.onCreateOptionsMenu(menu, inflater);

    // Guards the getActivity() calls below, which need the fragment to be attached.
    if (isAdded()) {
      // Removing the item by its fixed id first keeps a rebuilt menu from showing two send items.
      menu.removeItem(MENU_ITEM_ID_SEND);
      String title = Localization.getString("$common.buttonSend");
      MenuItem sendMenuItem = menu.add(Menu.NONE, MENU_ITEM_ID_SEND, 0, title);
      sendMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);


      // 15 dp of horizontal padding, converted to pixels for the current screen density.
      int sidePadding = UIUtils.convertDpToPixels(getActivity(), 15f);

      // A custom action view takes over the item's rendering, so taps reach the listener set here
      // instead of onOptionsItemSelected.
      TextView titleTextView = new TextView(getActivity());
      titleTextView.setText(title);
      titleTextView.setAllCaps(true);
      titleTextView.setTextSize(14);
      titleTextView.setTextColor(Color.WHITE);
      titleTextView.setPadding(sidePadding, 0, sidePadding, 0);
      titleTextView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          validateAndSendProblem();
        }
      });
      sendMenuItem.setActionView(titleTextView);
    }
  }

  private SupportProblemBody.Values prepareSupportProblemBodyValue() {
    return new SupportProblemBody.Values(getActivity());
  }

  @Override
  protected void onTouchSpinner() {
    // On touch the first item's id is stored, so the form holds a problem id even if no selection
    // event follows. The base class calls this only once the spinner shows items.
    mProblemValues.setProblemId(getAdapter().getItem(0).getId());
  }

  @Override
  protected void onReasonSelected(IReasonName item) {
    // The cast relies on the adapter holding only SupportProblem items.
    mProblemValues.setProblemId(((SupportProblem) item).getId());
  }

  @Override
  protected String getTitleKey() {
    return "$pageSettingsGeneral.headerSupport";
  }

  @Override
  public PageFragment.ToolbarHomeButtonType getToolbarHomeButtonType() {
    return PageFragment.ToolbarHomeButtonType.BACK;
  }

  @Override
  protected int getStatusBarColorId() {
    return R.color.theme_settings_primary_dark;
  }

  @Override
  public int getToolbarBarColorId() {
    return R.color.theme_settings_primary;
  }

  @Override
  protected String getGoogleAnalyticsScreenView() {
    return "Support Screen";
  }

  /**
   * On failure the error state exposes the retry button wired in onViewCreated, which calls this
   * method again.
   */
  private void performSupportProblemRequest() {
    getSpiceHelper()
        .executeRequest(new SupportProblemsRequest(), new RequestListener<SupportProblem.List>() {
          @Override
          public void onRequestSuccess(SupportProblem.List result) {
            mVisibleController.setVisibleState(ContentVisibleState.CONTENT);
            // Items are replaced, so a second successful load does not show the same problems
            // twice in the spinner.
            getAdapter().clear();
            getAdapter().addAll(result);
          }

          @Override
          public void onRequestFailure(SpiceException spiceException) {
            mVisibleController.setVisibleState(ContentVisibleState.ERROR, spiceException, false);
          }
        });
  }

  /**
   * All three checks run without short-circuiting, so every invalid field shows its error at once
   * rather than only the first.
   */
  private boolean isValidated() {
    boolean valid = true;

    boolean emailValidate = mEmailEditText.validate();
    // A problem id of -1 counts as no reason chosen.
    boolean reasonValidate = (mProblemValues.getProblemId() != -1);
    updateReasonValidationStyle(reasonValidate);
    boolean problemTextValidate = mCommentEditText.validate();

    if (!emailValidate || !reasonValidate || !problemTextValidate) {
      valid = false;
    }
    return valid;
  }

  /**
   * Field values are copied into mProblemValues only after validation passes, so a rejected form
   * leaves the stored values untouched.
   */
  private void validateAndSendProblem() {
    if (!isValidated()) {
      L.w("Form is not validated.");
      return;
    }

    hideKeyboard();

    mProblemValues.setEmail(mEmailEditText.getText().toString());
    mProblemValues.setProblemText(mCommentEditText.getText().toString());

    // When no location is known, the values keep whatever location they already hold.
    Location myLocation = LocationUtils.getLastKnownMyLocationPoint(getActivity());
    if (myLocation != null) {
      mProblemValues.setCurrentLocation(new UserLocation(myLocation));
    }

    getSpiceHelper().executeRequest(new SupportRequest(mProblemValues), new RequestListener<Boolean>() {
      @Override
      public void onRequestSuccess(Boolean result) {
        // The form is cleared only on success, so a failed send keeps the user's input for another
        // try.
        resetInputValue();
        showSnackBar("$pageSupport.alertCompleteText");
      }

      @Override
      public void onRequestFailure(SpiceException spiceException) {
        // A missing connection gets its own message; every other failure goes through the shared
        // error display.
        if (spiceException instanceof NoNetworkException) {
          showSnackBar("$serviceError.noInternet");
        } else {
          showRequestError(spiceException);
        }
      }
    }, true);
  }

  @Override
  protected void resetInputValue() {
    // A fresh values object drops the stored problem id and location; the email field is not
    // cleared here, only the comment.
    mProblemValues = prepareSupportProblemBodyValue();
    mCommentEditText.setText("");
    super.resetInputValue();
  }

  @Override
  public void onDestroyView() {
    // The keyboard is hidden while the view still exists to own the input focus.
    hideKeyboard();
    super.onDestroyView();
  }
}
