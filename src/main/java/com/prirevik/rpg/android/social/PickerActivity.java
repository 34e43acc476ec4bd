package com.prirevik.rpg.android.social;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;

import com.facebook.FacebookException;
import com.facebook.widget.FriendPickerFragment;
import com.facebook.widget.PickerFragment;
import com.newrelic.agent.android.background.ApplicationStateMonitor;
import com.newrelic.agent.android.instrumentation.Instrumented;
import com.prirevik.rpg.R;
import com.prirevik.rpg.ui.resources.Strings;

@Instrumented
public class PickerActivity extends FragmentActivity {
    public static final Uri FRIEND_PICKER = Uri.parse("picker://friend");

    private FriendPickerFragment friendPickerFragment;
    
    private void finishActivity() {
        setResult(RESULT_OK, null);
        finish();
    }

    private void onError(Exception error) {
        // Shows the error without finishing, so the picker stays open after the dialog is
        // dismissed.
        onError(error.getLocalizedMessage(), false);
    }

    /**
     * When finishApp is true, pressing OK finishes the activity with RESULT_OK.
     */
    private void onError(String error, final boolean finishApp) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(Strings.FB_ERROR.toString()).setMessage(error).setPositiveButton(Strings.FB_OK.toString(), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                if (finishApp) {
                    finishActivity();
                }
            }
        });
        builder.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.pickers);
        
        Bundle args = getIntent().getExtras();
        FragmentManager fm = this.getSupportFragmentManager();
        Uri intentUri = getIntent().getData();
        if (FRIEND_PICKER.equals(intentUri)) {
            // A new fragment is built from the intent extras only on first creation; after
            // recreation the fragment restored by the framework is reused, so its state is kept.
            if (savedInstanceState == null) {
                friendPickerFragment = new FriendPickerFragment(args);
            } else {
                friendPickerFragment = (FriendPickerFragment) fm.findFragmentById(R.id.picker_fragment);
            }

            friendPickerFragment.setOnErrorListener(new PickerFragment.OnErrorListener() {
                @Override
                public void onError(PickerFragment<?> pickerFragment, FacebookException error) {
                    PickerActivity.this.onError(error);
                }
            });

            friendPickerFragment.setOnDoneButtonClickedListener(new PickerFragment.OnDoneButtonClickedListener() {
                @Override
                public void onDoneButtonClicked(PickerFragment<?> pickerFragment) {
                    PickerActivity.this.finishActivity();
                }
            });

            fm.beginTransaction().replace(
                    R.id.picker_fragment,
                    friendPickerFragment)
                            .commit();
        } else {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    @Override
    protected void onStart() {
        // The monitor is told before super.onStart here and after super.onStop below, so the two
        // calls bracket the activity's started period.
        ApplicationStateMonitor.getInstance().activityStarted();
        super.onStart();
        Uri intentUri = getIntent().getData();
        // Repeats the URI check from onCreate, because friendPickerFragment is set only for the
        // friend picker.
        if (FRIEND_PICKER.equals(intentUri)) {
            try {
                // Any exception while loading is shown in an error dialog that does not finish the
                // activity.
                friendPickerFragment.loadData(false);
            } catch (Exception ex) {
                onError(ex);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        ApplicationStateMonitor.getInstance().activityStopped();
    }

}
