/*
 * Abstract fragment that shows the progress of a setup completion service, reported through local
 * broadcasts, and then offers either an ok or a retry button. onCreateView registers a receiver
 * for three actions, and onResume starts the service once while the state machine is at 0. Each
 * incoming intent replaces the titles, statuses and progress position and redraws the progress
 * text; a start-ok or start-error intent also moves the machine to 2 and enables ok or retry. The
 * machine value, status arrays, position and button choice are saved in onSaveInstanceState and
 * read back in onCreate and onCreateView, so a recreated fragment redraws without starting the
 * service again. setListener must be called before a button is clicked, and subclasses supply how
 * the service starts and stops.
 */
package com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.completion;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.libraries.bluetoothle.android.util.Log;
import com.google.android.libraries.bluetoothle.app.Fsm;
import com.google.android.libraries.bluetoothle.dagger.DaggerFragment;
import com.google.common.base.Preconditions;
import com.google.googlex.pancetta.mobilehost.core.app.EnqueueingLocalBroadcastManager;
import com.google.googlex.pancetta.mobilehost.lib.studykit.setup2.R;

import javax.inject.Inject;

/**
 * Fragment to display 'setup completion' progress and subsequent 'ok' and 'retry' buttons.
 * Progress is reported asynchronously via local broadcasts from the setup completion service.
 * <p>
 * Once the service reports that it finished, either the 'ok' or the 'retry' button is enabled.
 * Pressing 'ok' notifies the {@link Listener}; pressing 'retry' restarts the service.
 * <p>
 * Subclasses decide how the setup completion service is started and stopped.
 */
public abstract class SetupCompletionFragment extends DaggerFragment implements View.OnClickListener {
   /** Notified when the user accepts the finished setup. */
   public interface Listener {
      void onSetupCompletionFragmentOk(SetupCompletionFragment fragment);
   }
   
   private static final String TAG = SetupCompletionFragment.class.getSimpleName();
   
   /**
    * Each saved-state key is prefixed with the class simple name, so the state machine key is
    * "SetupCompletionFragmentFsm", which keeps these keys apart from others in the same bundle.
    */
   private static final String FSM_STATE_KEY = TAG + "Fsm";
   private static final String TITLES_STATE_KEY = TAG + "Titles";
   private static final String STATUSES_STATE_KEY = TAG + "Statuses";
   private static final String PROGRESS_POS_STATE_KEY = TAG + "ProgressPos";
   private static final String OK_VISIBLE_STATE_KEY = TAG + "OkVisible";
   private static final String OKRETRY_BUTTON_STATE_KEY = TAG + "OkRetryButton";
   
   /* Fragment arguments */
   
   private static final String ACCOUNT_ARG = "account";
   
   /**
    * Put fragment arguments into the given bundle. This is intended to be used by subclasses in
    * their static factory methods.
    */
   protected static void putFragmentArguments(Bundle args, String account) {
      args.putString(ACCOUNT_ARG, account);
   }
   
   /* Fragment listener */
   
   private Listener listener;
   
   // dependencies
   
   @Inject EnqueueingLocalBroadcastManager localBroadcastManager;

   /* Views */
   
   private TextView progressText;
   private View progressBar;
   private View okButton;
   private View retryButton;
   
   /* Current setup progress status */
   
   /**
    * State machine for the available 'states' of this fragment: 0 created, 1 service started,
    * 2 service finished, 3 accepted by the user.
    */
   private final Fsm fsm = new Fsm(0);
   /**
    * Parallel arrays: statuses[i] is the status text for step titles[i], and both lengths are
    * checked to be equal before use. Both stay empty until the first status broadcast arrives.
    */
   private String[] titles = new String[0];
   private String[] statuses = new String[0];
   /**
    * Index of the current step in titles. A value of -1 means no status has been received yet, and
    * a value equal to or past titles.length means every step is done.
    */
   private int progressPos = -1;
   
   /**
    * These two fields mirror the last arguments given to selectOkRetryButton, so the button state
    * can be saved and restored.
    */
   private boolean okVisible;
   private boolean okRetryButtonEnabled;
   
   protected String chosenAccount;
   
   /**
    * Forwards every broadcast to onSetupCompletionServiceIntent. It is registered in onCreateView
    * and unregistered in onDestroy.
    */
   private final BroadcastReceiver setupCompletionServiceReceiver = new BroadcastReceiver() {
      @Override public void onReceive(Context context, Intent intent) {
         onSetupCompletionServiceIntent(intent);
      }
   };
   
   /** Set the listener for this {@code Fragment}. */
   public void setListener(final Listener listener) {
      // A null listener is rejected here with a NullPointerException instead of failing later in
      // onClick.
      this.listener = Preconditions.checkNotNull(listener);
   }
   
   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      
      Bundle args = getArguments();
      // The arguments are expected to be set, normally through putFragmentArguments, because
      // readFragmentArguments reads from them without a null check.
      readFragmentArguments(args);
      
      if (savedInstanceState != null) {
         // Restoring the machine lets onResume skip starting the service again unless it was saved
         // while still at 0.
         fsm.set(savedInstanceState.getInt(FSM_STATE_KEY));
         titles = savedInstanceState.getStringArray(TITLES_STATE_KEY);
         statuses = savedInstanceState.getStringArray(STATUSES_STATE_KEY);
         // Falls back to -1 when the key is absent, which means no progress is redrawn.
         progressPos = savedInstanceState.getInt(PROGRESS_POS_STATE_KEY, -1);
      }
   }
   
   protected void readFragmentArguments(Bundle args) {
      chosenAccount = args.getString(ACCOUNT_ARG);
   }
   
   @Override
   public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      View view = inflater.inflate(
               R.layout.normal_setup_completion_fragment, container, false /* attachToRoot */);
      
      // progress
      progressBar = view.findViewById(R.id.normal_setup_completion_progress_bar);
      progressText = (TextView) view.findViewById(R.id.normal_setup_completion_progress_text);
      
      // buttons
      okButton = view.findViewById(R.id.normal_setup_completion_ok_button);
      retryButton = view.findViewById(R.id.normal_setup_completion_retry_button);
      
      // On a fresh start ok is shown but disabled until the service finishes. When the view is
      // rebuilt without saved state after the machine has left 0, neither branch runs and the
      // fields keep their earlier values.
      if (savedInstanceState == null && fsm.is(0)) {
         // start fresh
         okVisible = true;
         okRetryButtonEnabled = false;
      } else if (savedInstanceState != null) {
         okVisible = savedInstanceState.getBoolean(OK_VISIBLE_STATE_KEY);
         okRetryButtonEnabled = savedInstanceState.getBoolean(OKRETRY_BUTTON_STATE_KEY);
      }
      // Applies the chosen button state to the newly inflated views.
      selectOkRetryButton(okVisible, okRetryButtonEnabled);
      
      // update UI to reflect current progress, if any
      if (progressPos >= 0) {
         onProgressUpdate();
      }
      
      IntentFilter intentFilter = new IntentFilter();
      intentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_GET_STATUS");
      intentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR");
      intentFilter.addAction("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_OK");
      localBroadcastManager.registerReceiver(setupCompletionServiceReceiver, intentFilter);
      
      return view;
   }
   
   @Override public void onResume() {
      super.onResume();
      
      // start the setup completion service on the first resume
      if (fsm.is(0)) {
         // The machine moves to 1 before the start call, so later resumes never start the service
         // again.
         fsm.set(1);
         startSetupCompletionService();
      }
   }
   
   @Override
   public void onSaveInstanceState(Bundle outState) {
      outState.putBoolean(OKRETRY_BUTTON_STATE_KEY, okRetryButtonEnabled);
      outState.putBoolean(OK_VISIBLE_STATE_KEY, okVisible);
      outState.putInt(PROGRESS_POS_STATE_KEY, progressPos);
      outState.putStringArray(STATUSES_STATE_KEY, statuses);
      outState.putStringArray(TITLES_STATE_KEY, titles);
      outState.putInt(FSM_STATE_KEY, fsm.get());
      
      super.onSaveInstanceState(outState);
   }
   
   @Override
   public void onDestroy() {
      localBroadcastManager.unregisterReceiver(setupCompletionServiceReceiver);
      
      // The service is stopped only when the fragment is being removed and the user has not
      // pressed ok. A destroy for a configuration change leaves it running, since isRemoving is
      // false then.
      if (!fsm.is(3) && isRemoving()) {
         stopSetupCompletionService();
      }
      
      super.onDestroy();
   }
   
   /* Setup completion service interaction methods */
   
   protected abstract void startSetupCompletionService();
   
   protected abstract boolean stopSetupCompletionService();
   
   private void onSetupCompletionServiceIntent(Intent intent) {
      String action = intent.getAction();
      if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_GET_STATUS".equals(action)) {
         onSetupCompletionServiceOnGetStatus(intent);
      } else if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_ERROR".equals(action)) {
         onSetupCompletionServiceOnStartError(intent);
      } else if ("com.google.googlex.pancetta.mobilehost.core.normal.setup2.completion.SetupCompletionService.ACTION_ON_START_OK".equals(action)) {
         onSetupCompletionServiceOnStartOk(intent);
      } else {
         // Any other action is logged and ignored.
         Log.wfmt(TAG, "onSetupCompletionServiceIntent: unknown action=[%s]", action);
      }
   }
   
   private void onSetupCompletionServiceOnGetStatus(Intent intent) {
      onSetupCompletionServiceStatusExtras(intent);
   }
   
   protected void onSetupCompletionServiceOnStartError(Intent intent) {
      // Only an intent that carries an errorMessage extra counts as a start failure; any other
      // error intent is logged and dropped.
      String errorMessage = intent.getStringExtra("errorMessage");
      if (errorMessage != null) {
         Log.wfmt(TAG, "onSetupCompletionServiceOnStartError: errorMessage=[%s]", errorMessage);
         onSetupCompletionServiceOnStartFailed(intent);
      } else {
         Log.wfmt(TAG, "onSetupCompletionServiceOnStartError: ignoring unrecognized intent=[%s]",
                  intent);
      }
   }
   
   /** Override in subclasses. */
   protected void onSetupCompletionServiceOnStartFailed(Intent intent) {
      // Default handling shows the status carried by the intent, then selects the retry button.
      onSetupCompletionServiceStatusExtras(intent);
      fragmentDone(false);
   }
   
   private void onSetupCompletionServiceOnStartOk(Intent intent) {
      onSetupCompletionServiceStatusExtras(intent);
      fragmentDone(true);
   }
   
   private void onSetupCompletionServiceStatusExtras(Intent intent) {
      // The extras replace the previous status entirely. A missing position extra becomes -1.
      titles = intent.getStringArrayExtra("statusTitles");
      statuses = intent.getStringArrayExtra("statusStatuses");
      progressPos = intent.getIntExtra("statusProgressPos", -1);
      
      Preconditions.checkArgument(titles.length == statuses.length,
               "titles.length=%s statuses.length=%s", titles.length, statuses.length);
      
      onProgressUpdate();
   }
   
   private void fragmentDone(boolean succeeded) {
      // The machine moves to 2 before redrawing, so onProgressUpdate hides the bar when the
      // current step is no longer running.
      fsm.set(2);
      
      onProgressUpdate();
      
      // On success ok is enabled and retry is hidden; on failure retry is enabled and ok is
      // hidden.
      selectOkRetryButton(succeeded, true);
   }
   
   /** Update UI to reflect new status. */
   private void onProgressUpdate() {
      Preconditions.checkState(progressPos >= 0, "progressPos=%s", progressPos);
      Preconditions.checkArgument(titles.length == statuses.length,
               "titles.length=%s statuses.length=%s", titles.length, statuses.length);
      
      // The running text is compared against the statuses, so the service must send this exact
      // resource string. With titles {"A","B"} and statuses {running, "done"}, position 0 shows
      // "A" with the bar visible. Position 1 shows "done", with the bar gone only once the machine
      // is at 2. Position 2 shows the configuration-complete text with the bar gone.
      final String running = getString(R.string.normal_setup_completion_status_running);
      String txt = null;
      int visibility = View.VISIBLE;
      if (progressPos < titles.length) {
         if (statuses[progressPos].equals(running)) {
            txt = titles[progressPos];
         } else {
            txt = statuses[progressPos];
            if (fsm.is(2)) {
               visibility = View.GONE;
            }
         }
      } else {
         txt = getString(R.string.normal_setup_completion_status_configuration_complete);
         visibility = View.GONE;
      }
      progressText.setText(txt);
      progressBar.setVisibility(visibility);
   }
   
   /** When Ok is pressed update {@code Listener}, otherwise retry setup. */
   @Override public void onClick(View v) {
      if (v == okButton) {
         Log.v(TAG, "OK");
         // Setting 3 before the listener call keeps onDestroy from stopping the service after
         // acceptance.
         fsm.set(3);
         Preconditions.checkNotNull(listener, "Must call setListener");
         listener.onSetupCompletionFragmentOk(this);
      } else if (v == retryButton) {
         Log.v(TAG, "Retry");
         
         Preconditions.checkNotNull(listener, "Must call setListener");
         
         // Returns to the started state and restarts the service, showing ok disabled until the
         // next finish broadcast.
         fsm.set(1);
         startSetupCompletionService();
         
         selectOkRetryButton(true, false);
      } else {
         Log.wfmt(TAG, "onClick: unrecognized view");
      }
   }
   
   /**
    * Select and update Ok/Retry buttons. Can be used to update state after setup is complete.
    */
   private void selectOkRetryButton(boolean selectOkButton, boolean enable) {
      // choose the selected and unselected buttons.
      View selected;
      View unselected;
      if (selectOkButton) {
         selected = okButton;
         unselected = retryButton;
      } else {
         selected = retryButton;
         unselected = okButton;
      }
      
      // update the selected button
      if (enable) {
         enableButton(selected);
      } else {
         // hide, and disable the button.
         disableButton(selected, View.INVISIBLE);
      }
      
      // update the unselected button
      disableButton(unselected, View.GONE);
      
      // These values are recorded so that onSaveInstanceState can persist them.
      okVisible = selectOkButton;
      okRetryButtonEnabled = enable;
   }
   
   private void enableButton(View b) {
      b.setVisibility(View.VISIBLE);
      b.setEnabled(true);
      b.setClickable(true);
      // The click listener is attached only here, so a disabled button never reaches onClick.
      b.setOnClickListener(this);
   }
   
   private void disableButton(View b, int visibility) {
      b.setVisibility(visibility);
      b.setEnabled(false);
      b.setClickable(false);
      b.setOnClickListener(null);
   }
}
