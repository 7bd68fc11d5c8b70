/*
 * Runs the system account picker limited to the "com.google" type and acts on the outcome:
 * onResume launches the picker, onActivityResult records what came back, and the next onResume
 * pops the back stack if no account was chosen or calls the Listener otherwise. The in-flight
 * flag, pending-result flag, result code and chosen account are kept in the instance-state bundle
 * so the flow survives recreation while the picker is open. setListener must be called before a
 * successful result is handled.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;

/**
 * Fragment to choose a user's Google account, if not already chosen.
 */
public class SetupAccountFragment extends Fragment {
    private static final String TAG = SetupAccountFragment.class.getSimpleName();

    /**
     * Keys are prefixed with the class simple name so they do not clash with other entries in the
     * same bundle.
     */
    private static final String CHOOSING_ACCOUNT_STATE_KEY = TAG + "ChoosingAccount";
    private static final String HAVE_RESULT_STATE_KEY = TAG + "HaveResult";
    private static final String CHOSEN_ACCOUNT_STATE_KEY = TAG + "ChosenAccount";
    private static final String RESULT_CODE_STATE_KEY = TAG + "ResultCode";

    /**
     * Request code matched in onActivityResult to pick the picker's result out of other results
     * delivered to this fragment.
     */
    private static final int ACTIVITY_RESULT_CHOOSE_ACCOUNT = 6006130;

    interface Listener {
        void onSetupAccountFragmentOk(SetupAccountFragment accountFragment);
    }

    // Dependencies
    private Listener listener;

    // Saved instance state
    private boolean choosingAccount;
    /**
     * Set when a picker result arrives and cleared once onResume has acted on it.
     */
    private boolean haveResult;
    /**
     * Only saved and shown by toString; no branch reads it.
     */
    private int resultCode;
    private Account chosenAccount;

    void setListener(Listener listener) {
        this.listener = Preconditions.checkNotNull(listener);
    }

    Account getChosenAccount() {
        return chosenAccount;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState != null) {
            choosingAccount = savedInstanceState.getBoolean(CHOOSING_ACCOUNT_STATE_KEY);
            haveResult = savedInstanceState.getBoolean(HAVE_RESULT_STATE_KEY);
            chosenAccount = savedInstanceState.getParcelable(CHOSEN_ACCOUNT_STATE_KEY);
            resultCode = savedInstanceState.getInt(RESULT_CODE_STATE_KEY);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // A pending result is consumed once: a null account pops the back stack, a valid one goes
        // to the listener, then haveResult is cleared.
        if (haveResult) {
            if (chosenAccount == null) {
                getFragmentManager().popBackStack();
            } else {
                Preconditions.checkNotNull(listener, "Must call setListener");
                listener.onSetupAccountFragmentOk(this);
            }
            haveResult = false;
        } else if (!choosingAccount) {
            // chosenAccount, null on first run, is preselected; after a handled result this branch
            // runs again on the next resume, preselecting the previous choice.
            // alwaysPromptForAccount is true, so the picker shows even with a single account.
            Intent chooseAccountIntent = AccountManager.newChooseAccountIntent(
                    chosenAccount,
                    null,
                    new String[] { "com.google" },
                    true,
                    null,
                    null,
                    null,
                    null);
            startActivityForResult(chooseAccountIntent, ACTIVITY_RESULT_CHOOSE_ACCOUNT);
            choosingAccount = true;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        outState.putInt(RESULT_CODE_STATE_KEY, resultCode);
        outState.putParcelable(CHOSEN_ACCOUNT_STATE_KEY, chosenAccount);
        outState.putBoolean(HAVE_RESULT_STATE_KEY, haveResult);
        outState.putBoolean(CHOOSING_ACCOUNT_STATE_KEY, choosingAccount);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onActivityResult(int requestCode, int activityResultCode, Intent data) {
        if (requestCode == ACTIVITY_RESULT_CHOOSE_ACCOUNT) {
            // Fields are reset first so a cancelled or incomplete pick leaves chosenAccount null,
            // which onResume treats as backing out.
            choosingAccount = false;
            haveResult = true;
            chosenAccount = null;
            resultCode = activityResultCode;
            if (activityResultCode == Activity.RESULT_OK) {
                String accountName = data.getStringExtra(AccountManager.KEY_ACCOUNT_NAME);
                String accountType = data.getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
                // Both extras must be non-empty; RESULT_OK with a name but no type still leaves
                // chosenAccount null.
                if (!Strings.isNullOrEmpty(accountName) && !Strings.isNullOrEmpty(accountType)) {
                    chosenAccount = new Account(accountName, accountType);
                }
            }
        }
    }

    @Override
    public String toString() {
        if (haveResult) {
            // Shows the chosen name, else the raw result code, e.g. "0" for RESULT_CANCELED.
            return chosenAccount != null ? chosenAccount.name : Integer.toString(resultCode);
        } else {
            return String.format("choosingAccount=%s", choosingAccount);
        }
    }
}
