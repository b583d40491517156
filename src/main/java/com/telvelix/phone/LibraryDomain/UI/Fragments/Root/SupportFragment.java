/*
 * Builds the support screen. It offers forum and FAQ pages in WebWrapper, a feedback email, a
 * contact page opened with the stored access token, and a shortcut to this app's system settings
 * page. onResume checks whether the diagnostics package is installed and points the diagnostics
 * link at either opening that app or its store listing. A "CONNECTION_STATE" callback enables or
 * disables the whole view according to the connection flag.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil;
import com.telvelix.phone.LibraryDomain.UI.Activities.WebWrapper;
import com.telvelix.phone.LibraryDomain.Utilites.CommonBehaviorUtils;
import com.telvelix.phone.LibraryDomain.Utilites.ResourcesUtils;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link SupportFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SupportFragment extends Fragment {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";

    private String mParam1;
    private String mParam2;

    /**
     * Built in onCreateView from the activity. It reports the screen and creates the OK alerts
     * shown on failures.
     */
    private CommonBehaviorUtils myCommonBehavior;
    private OnFragmentInteractionListener mListener;
    /**
     * Holds the callback returned by enrollIfNotFound and passes it back each time onCreateView
     * calls enrollCallbacks.
     */
    private DataExchangerCallback myConnectionCallback;
    private ResourcesUtils myResourceUtils;

    //*******************************************************
    // Package name of the Diagnostics app
    final String DIAGNOSTICS_PACKAGE_NAME = "com.telvelix.fpdiagnostics";

    public SupportFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment.
     * @return A new instance of fragment SupportFragment.
     */
    public static SupportFragment newInstance() {
        SupportFragment fragment = new SupportFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set here, before any view exists, because the contact click reads it later.
        myResourceUtils = ResourcesUtils.access(getActivity());

    }
    //*******************************************************
    void launchWebView(String title, String url){

        // WebWrapper receives the page title and address as the "title" and "url" extras.
        Intent intent = new Intent(getActivity(), WebWrapper.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        startActivity(intent);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_support, container, false);
        myCommonBehavior = CommonBehaviorUtils.of(getActivity(), getActivity());
        myCommonBehavior.reportScreen("SUPPORT");

        //Click for community forum
        view.findViewById(R.id.community_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ResourcesUtils _res = ResourcesUtils.access(getActivity());
                String url = _res.getString(R.string.forums_url);

                launchWebView(_res.getString(R.string.CommunityForum), url);
            }
        });

        //Click for frequently asked questions
        view.findViewById(R.id.faq_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                launchWebView(getString(R.string.FAQ), getString(R.string.faq_url));
            }
        });

        //Click for the email link
        view.findViewById(R.id.tell_us_link).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {
                    // EXTRA_EMAIL takes a String array of recipients. The subject and body start
                    // empty, and the message/rfc822 type limits the chooser to apps that handle
                    // that type.
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{ getString(R.string.feedback_email) });
                    i.putExtra(Intent.EXTRA_SUBJECT, "" );
                    i.putExtra(Intent.EXTRA_TEXT, "");
                    i.setType("message/rfc822");
                    startActivity(i);

                }  catch (ActivityNotFoundException ex) {
                    // Thrown when no installed app can handle the send intent; an OK alert is
                    // shown instead.
                    myCommonBehavior.makeSimpleOkAlert(R.string.cannot_email_title_for_support, R.string.cannot_email_msg_for_support).show();
                }
            }
        });

        //***************************
        //Start of the contact method that opens up a webView using email_behavior
        view.findViewById(R.id.email_behavior).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    String url = myResourceUtils.getString(R.string.telvelix_url_app_contact);
                    String title = myResourceUtils.getString(R.string.contact_us_for_support);

                    // Starts empty so a failed lookup opens the plain contact url. Example: token
                    // "abc" gives url + "?accessToken=abc"; if "ACCESS_DATA" or "M_ACCESS_TOKEN"
                    // is missing, the exception is printed and only url is used.
                    String token = "";
                    try {
                        token = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate("ACCESS_DATA").get().getJson().getString("M_ACCESS_TOKEN");
                        token = "?accessToken=" + token;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    launchWebView(title, url + token);

                }catch (Exception e){
                    // This outer catch covers failures in the resource lookups and in starting
                    // WebWrapper.
                    myCommonBehavior.makeSimpleOkAlert(0, R.string.contact_behavior_error).show();
                }
            }
        });
        //***************************

        view.findViewById(R.id.diagnostics_permissions).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // Builds the intent for this app's details page in system settings, which the
                // dialog's OK button launches.
                final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + getActivity().getPackageName()));

                // Not cancelable, so the user must choose OK or Cancel. Cancel has no listener and
                // only dismisses the dialog.
                final AlertDialog dlg = new AlertDialog.Builder(getActivity())
                        .setCancelable(false)
                        .setMessage(R.string.permissions_instructions)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                getActivity().startActivity(intent);
                            }
                        })
                        .setNegativeButton(android.R.string.cancel, null)
                        .create();

                try {
                    dlg.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        enrollCallbacks();

        return view;
    }

    public void enrollCallbacks(){
        // On each change it reads "M_CONNECTEDb" and enables or disables the fragment's view and
        // all of its children. A missing key leaves the view as it was.
        myConnectionCallback = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment()).getOrCreate("CONNECTION_STATE").enrollIfNotFound(true, myConnectionCallback, new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified modification) {

                try {
                    boolean connected = modification.getNew().getJson().getBoolean("M_CONNECTEDb");
                    AndroidUtil.setViewAndChildrenEnabled(getView(), connected);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // These views are looked up through the activity, which can see them because the
        // fragment's view is attached by the time it resumes.
        TextView diagnosticsMessage = (TextView) getActivity().findViewById(R.id.diagnostics_msg_tv);
        TextView secondaryMessage  = (TextView) getActivity().findViewById(R.id.secondary_diagnostics_msg_tv);
        View diagnosticsLink = getActivity().findViewById(R.id.diagnostics_link);

        // The check and both link actions use AndroidUtil's methods, not the same-named methods of
        // this class.
        if (com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.CheckApp(getActivity(), DIAGNOSTICS_PACKAGE_NAME)) {
            diagnosticsMessage.setText(R.string.open_diagnostics);
            secondaryMessage.setText(R.string.open_diagnostics_sec);

            // The listener is set again on every resume, so it follows the current install state,
            // for example after the user installs the app and comes back.
            diagnosticsLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.OpenApp(getActivity(),  DIAGNOSTICS_PACKAGE_NAME);
                }
            });
        } else {
            diagnosticsMessage.setText(R.string.get_diagnostics);
            secondaryMessage.setText(R.string.get_diagnostics_sec);

            diagnosticsLink.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    com.telvelix.phone.LibraryDomain.Utilites.AndroidUtil.OpenInStore(getActivity(), DIAGNOSTICS_PACKAGE_NAME);
                }

            });
        }
    }

    void OpenInStore(Context context, String packageName) {
        // Example: when the package is not installed, getPackageInfo throws and the browser store
        // page replaces the market: URI. FLAG_ACTIVITY_NEW_TASK lets a non-Activity Context start
        // the intent.
        String url = "market://details?id=" + packageName;
        try {
            // Check if the app is installed to flip between a local "market:" URI and the browser "https://"
            context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (Exception e) {
            url = "https://play.google.com/store/apps/details?id=" + packageName;
        }

        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(i);
    }

    boolean CheckApp(Context context, String packageName) {
        // Returns true only when getApplicationInfo succeeds; any exception counts as not
        // installed.
        boolean findIt = false;

        try {
            context.getPackageManager().getApplicationInfo(packageName, 0);
            findIt = true;
        } catch (Exception e) {
            // not installed
        }

        return findIt;
    }

    void OpenApp(Context context, String packageName) {
        // Launch the Activity using the intent
        Intent i = context.getPackageManager().getLaunchIntentForPackage(packageName);
        context.startActivity(i);
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener so onButtonPressed no longer forwards calls after detach.
        mListener = null;
    }

    /**
     * Allows an interaction in this fragment to be communicated
     * to the activity that contains it.
     */
    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(Uri uri);
    }
}
