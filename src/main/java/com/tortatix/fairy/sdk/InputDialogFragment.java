/*
 * A text-entry dialog: newInstance stores the starting text in the arguments, and onCreateView
 * inflates a layout looked up by name, fills the field and wires the send button. After that,
 * onViewCreated lets LocaleManager reapply the strings on the views. On send, the field's text
 * goes to the FairyDialogManager given through setDialogManager, so that manager must be set
 * before the dialog is shown.
 */
package com.tortatix.fairy.sdk;

import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.fairy.sdk.locale.LangSwitchableEditText;
import com.tortatix.fairy.sdk.locale.LangSwitchableTextView;
import com.tortatix.fairy.sdk.locale.LocaleManager;
import com.tortatix.fairy.sdk.resource.ResourceIds;

/**
 * Native text entry for the page, which asks for it through openInputEditTextPopWindow. The field
 * starts with the page's text; send hands the text back to the page and closes.
 */
public class InputDialogFragment extends DialogFragment {
    /**
     * This is null until setDialogManager runs, and as a plain field it is not restored when the
     * system recreates the fragment, unlike the arguments.
     */
    private FairyDialogManager dialogManager;

    public static InputDialogFragment newInstance(String startWord) {
        InputDialogFragment fragment = new InputDialogFragment();

        Bundle bundle = new Bundle();
        // Arguments survive recreation of the fragment, so the start text is read back from them
        // in onCreateView rather than kept in a field.
        bundle.putString("startWord", startWord);
        fragment.setArguments(bundle);

        return fragment;
    }

    /**
     * Gives 0 when the app's package has no string of that name.
     */
    private int getStringId(String name) {
        return getResources().getIdentifier(name, "string", getActivity().getPackageName());
    }

    public void setDialogManager(FairyDialogManager manager) {
        dialogManager = manager;
    }

    public void showInputDialog(FragmentManager manager) {
        show(manager, "inputDialog");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar; theme 0 keeps the default dialog theme for this style.
        setStyle(STYLE_NO_TITLE, 0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceIds.getLayoutId(getActivity(),
                "fairy_lib_input_dialog"), container, false);
        final LangSwitchableEditText input = (LangSwitchableEditText) rootView.findViewById(
                ResourceIds.getViewId(getActivity(), "fairy_lib_input_text"));
        LangSwitchableTextView send = (LangSwitchableTextView) rootView.findViewById(
                ResourceIds.getViewId(getActivity(), "fairy_lib_input_send"));

        // The ids are read again in the configured locale by updateFragmentViews.
        input.setResId(getStringId("fairy_input_hint"));
        send.setResId(getStringId("fairy_input_send"));
        input.setText(getArguments().getString("startWord"));
        send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogManager.changeInputText(input.getText().toString());
                dismiss();
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // This runs after onCreateView, so the resource ids set there are already on the views
        // when LocaleManager reads them.
        LocaleManager.getInstance().updateFragmentViews(this);
    }
}
