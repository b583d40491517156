/*
 * Shows the account standing and a paged list of billing transactions. onCreateView hands the
 * inflated view to the command helper and builds a TypedCommandFactory from that helper and
 * myNetRequester, so setNetRequester must run before it. It enrolls callbacks on "ACCOUNT_STATUS"
 * and "BILLING_TRANSACTION", then fetches the first five transactions and the account status.
 * Results come back through those exchangers: one callback sets the status icon and text, the
 * other appends table rows and can reveal the "more" button. onDetach destroys the helper and
 * dismisses both callbacks.
 */
package com.telvelix.phone.LibraryDomain.UI.Fragments.Root;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.telvelix.phone.LibraryDomain.Command.FetchAccountStatus;
import com.telvelix.phone.LibraryDomain.Command.FetchBillingTransactions;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidBindHelper;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.NetRequester;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedCommandFactory;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeModified;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangerCallback;
import com.telvelix.phone.R;

import java.util.List;

import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link BillingFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class BillingFragment extends Fragment implements FetchBillingTransactions.REQUIRED, Syms.AccountStatus, Syms.BillingTransaction {
    // the fragment initialization parameters
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private String mParam1;
    private String mParam2;

    private OnFragmentInteractionListener mListener;
    private DataExchangerCallback account_status_callback;
    private DataExchangeCenter myAccess;
    private ImageView myAccountIcon;
    private TextView myAccountStanding;
    private DataExchangerCallback myAccountStatusCallback;
    private AndroidBindHelper myBindHelper;
    private AndroidCentralizedCommandHelper myHelper;
    private Button myMoreTransactionBtn;
    private TableLayout myTransactions;
    private DataExchangerCallback myTransactionsCallback;
    private NetRequester myNetRequester;
    /**
     * Pairs the helper with the net requester; AndroidBindHelper resolves and binds commands
     * through it.
     */
    private TypedCommandFactory<AndroidCentralizedCommandHelper, NetRequester> myFactor;

    public BillingFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment. The requester is not used.
     *
     *
     * @return A new instance of fragment BillingFragment.
     */
    public static BillingFragment newInstance(NetRequester requester) {
        BillingFragment fragment = new BillingFragment();
        return fragment;
    }

    /**
     * onAttach always assigns a new helper built from the activity, so only a value set after
     * attach is kept for onCreateView.
     */
    public void setHelper(AndroidCentralizedCommandHelper helper) {
        myHelper = helper;
    }

    public void setNetRequester(NetRequester netRequester) {
        myNetRequester = netRequester;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_billing, container, false);

        myMoreTransactionBtn = (Button)view.findViewById(R.id.btn_more_transactions);

        // The helper must hold the view before the findById lookups below, which search through
        // it.
        myHelper.setView(view);
        myFactor = new TypedCommandFactory<>(myHelper,myNetRequester);
        myBindHelper = new AndroidBindHelper(myFactor);
        myAccountIcon = (ImageView)myHelper.findById(R.id.account_status_icon);
        myAccountStanding = (TextView)myHelper.findById(R.id.account_standing);
        myTransactions = (TableLayout)myHelper.findById(R.id.transaction_table);
        // Both the manage-billing button and the status icon open BillingSettingsActivity.
        myBindHelper.bindClickToActivty(R.id.manage_billing_btn, BillingSettingsActivity.class, null);
        myBindHelper.bindClickToActivty(R.id.account_status_icon, BillingSettingsActivity.class, null);
        myAccess = DataExchangeCenter.access(new DataExchangeCenterFlags().Fragment());
        myAccountStatusCallback = new DataExchangerCallback() {
            @Override
            public void Modified(DataExchangeModified packet) {

                JSONObject json = packet.getNew().getJson();
                // If either key is missing, the exception is printed and the remaining values stay
                // null. A null state falls through to the happy icon, and the standing text is set
                // to null.
                String accountDescription = null;
                String accountState = null;
                try {
                    accountDescription = json.getString("ACCOUNT_DESCRIPTIONs");
                    accountState = json.getString("ACCOUNT_STANDINGe");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // "GOOD", a null state, or any unmatched state shows happy. "CANCALLED" shows sad,
                // and "SUSPENDED" shows warning.
                int resourceId = R.drawable.happy;
                if("GOOD".equals(accountState)){
                    resourceId = R.drawable.happy;
                }else if("CANCALLED".equals(accountState)){
                    resourceId = R.drawable.sad;
                }else if("SUSPENDED".equals(accountState)){
                    resourceId = R.drawable.warning;
                }

                myAccountIcon.setImageResource(resourceId);
                myAccountStanding.setText(accountDescription);

            }
        };
        myAccess.getOrCreate("ACCOUNT_STATUS").enrollOnChange(myAccountStatusCallback);

        myTransactionsCallback = new DataExchangerCallback() {
            boolean myPressedMore = false;
            @Override
            public void Modified(DataExchangeModified packet) {

                // Each element is one transaction object carrying "DATEs", "DESCRIPTIONs" and
                // "AMOUNTs".
                List<JSONObject> transactionArray = packet.getNew().getArray("TRANSACTIONSs");


                try {
                    boolean hasMore = packet.getNew().getJson().getBoolean("HAS_MOREb");

                    // The shown code only ever sets the button visible, so it stays visible after
                    // any page reports more entries.
                    if(hasMore){
                        myMoreTransactionBtn.setVisibility(View.VISIBLE);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Rows are appended and the table is never cleared, so every page adds to the
                // existing rows. A transaction missing any of the three keys throws before its row
                // is inflated, so it is skipped whole.
                for (JSONObject json : transactionArray) {

                    String date = null;
                    String description = null;
                    String amount = null;
                    try {
                        date = json.getString("DATEs");
                        description = json.getString("DESCRIPTIONs");
                        amount = json.getString("AMOUNTs");

                        View transactionRow = inflater.inflate(R.layout.row_transactions, null);

                        TextView dateTV = (TextView) transactionRow.findViewById(R.id.date);
                        TextView descriptionTV = (TextView) transactionRow.findViewById(R.id.description);
                        TextView amountTV = (TextView) transactionRow.findViewById(R.id.amount);

                        dateTV.setText(date);
                        descriptionTV.setText(description);
                        amountTV.setText(amount);

                        myTransactions.addView(transactionRow);

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        };

        final FetchBillingTransactions fetchBillingTransactions = myBindHelper.accessCommand(FetchBillingTransactions.class);

        // Enrolled before sysInvoke below, so a result that call publishes reaches this callback.
        myAccess.getOrCreate("BILLING_TRANSACTION").enrollOnChange(myTransactionsCallback);

        try {
            // The first page covers indices 0 through 4, with STARTING_INDEX_I 0 and LENGTH_I 5.
            fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", 0).put("LENGTH_I", 5));
            fetchBillingTransactions.sysInvoke();
        } catch (Exception e) {
            e.printStackTrace();
        }

        myMoreTransactionBtn.setOnClickListener(new View.OnClickListener() {
            // Starts right after the five initial entries. The first click requests 5–14 and the
            // second requests 15–24.
            private int myStartingIndex = 5;
            @Override
            public void onClick(View v) {

                try {
                    fetchBillingTransactions.genOrStoreInput("REQUIRED", new Data().put("STARTING_INDEX_I", myStartingIndex).put("LENGTH_I", 10));
                    fetchBillingTransactions.userInvoke();
                    // The index advances only when the call did not throw, so a failed request is
                    // retried from the same index.
                    myStartingIndex+=10;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The status fetch runs after the "ACCOUNT_STATUS" callback was enrolled earlier in this
        // method.
        myBindHelper.bind(FetchAccountStatus.class).doSysInvoke();
        return view;
    }

    public void onButtonPressed(Uri uri) {
        if (mListener != null) {
            mListener.onFragmentInteraction(uri);
        }
    }

    @Override
    public void onAttach(Activity context) {
        super.onAttach(context);
        myHelper = new AndroidCentralizedCommandHelper(context);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        myHelper.destroy();
        myAccess.getOrCreate("ACCOUNT_STATUS").dismissOnChange(myAccountStatusCallback);
        myAccess.getOrCreate("BILLING_TRANSACTION").dismissOnChange(myTransactionsCallback);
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
