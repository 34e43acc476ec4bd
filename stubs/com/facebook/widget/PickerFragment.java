// Stands in for the Facebook Android SDK 3.x class com.facebook.widget.PickerFragment (called members only): a
// support fragment with a Done button over a list of the graph objects its request loads; a failed load goes to
// the OnErrorListener.
package com.facebook.widget;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.model.GraphMultiResult;
import com.facebook.model.GraphObject;

import java.util.ArrayList;
import java.util.List;

public abstract class PickerFragment<T extends GraphObject> extends Fragment {

    public interface OnErrorListener {
        void onError(PickerFragment<?> fragment, FacebookException error);
    }

    public interface OnDoneButtonClickedListener {
        void onDoneButtonClicked(PickerFragment<?> fragment);
    }

    private OnErrorListener onErrorListener;
    private OnDoneButtonClickedListener onDoneButtonClickedListener;
    private ListView listView;
    private boolean loading;

    abstract Request getRequestForLoadData(Session session);

    public void setOnErrorListener(OnErrorListener onErrorListener) {
        this.onErrorListener = onErrorListener;
    }

    public void setOnDoneButtonClickedListener(OnDoneButtonClickedListener onDoneButtonClickedListener) {
        this.onDoneButtonClickedListener = onDoneButtonClickedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout view = new LinearLayout(getActivity());
        view.setOrientation(LinearLayout.VERTICAL);
        Button doneButton = new Button(getActivity());
        doneButton.setText("Done");
        doneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onDoneButtonClickedListener != null) {
                    onDoneButtonClickedListener.onDoneButtonClicked(PickerFragment.this);
                }
            }
        });
        listView = new ListView(getActivity());
        view.addView(doneButton);
        view.addView(listView);
        return view;
    }

    public void loadData(boolean forceReload) {
        if (loading && !forceReload) {
            return;
        }
        loading = true;
        Request request = getRequestForLoadData(Session.getActiveSession());
        request.setCallback(new Request.Callback() {
            @Override
            public void onCompleted(Response response) {
                if (response.getError() != null) {
                    if (onErrorListener != null) {
                        onErrorListener.onError(PickerFragment.this, new FacebookException(response.getError().getErrorMessage()));
                    }
                    return;
                }
                List<String> names = new ArrayList<String>();
                for (GraphObject item : response.getGraphObjectAs(GraphMultiResult.class).getData()) {
                    names.add(String.valueOf(item.getProperty("name")));
                }
                if (listView != null) {
                    // Rows show plain names and keep no selection, unlike the SDK picker, whose
                    // rows carry checkboxes and profile pictures and whose chosen users can be
                    // read back.
                    listView.setAdapter(new ArrayAdapter<String>(listView.getContext(), android.R.layout.simple_list_item_1, names));
                }
            }
        });
        request.executeAsync();
    }
}
