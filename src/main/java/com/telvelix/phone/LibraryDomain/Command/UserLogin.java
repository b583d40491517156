/*
 * Logs a user in with a username and password and stores the returned tokens in shared preferences
 * and in the ACCESS_DATA data exchanger. setup stores the credentials as the REQUIRED input, and
 * sysInvokeRequested reads them back and calls login. login first evicts the API cache, clears
 * stored preference data and blanks the saved tokens, then registers and enqueues a password-grant
 * auth request. On success it saves the new tokens, sets ConfigurationService.SKIP_AUTH and
 * publishes the access token, refresh token and username through processOAuthToken. The status
 * then becomes FINISHED, or ERROR if publishing throws. A failed request sets FAILED.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.content.Context;
import android.content.Intent;

import com.telvelix.acl2.TelveLix;
import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.acl2.model.GrantType;
import com.telvelix.acl2.model.OAuthToken;
import com.telvelix.acl2.model.TokenInfo;
import com.telvelix.acl2.requests.LoginPasswordAuthRequest;
import com.telvelix.phone.DataCounter;
import com.telvelix.phone.FpopApp;
import com.telvelix.phone.LibraryDomain.System.Syms;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenterFlags;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchanger;
import com.telvelix.phone.api.BaseRequestListener;
import com.telvelix.phone.api.TelveLixApiService;
import com.telvelix.ott.service.ConfigurationService;
import com.telvelix.phone.ui.prefs.PrefsTelveLixUpdate;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Response;

public class UserLogin extends TypedBaseCentralizedCommand<UserLogin>
    implements Syms.AccessUserData {


    /*
    Login Command is a procedure.
    */


    public static String SYM_ACCOUNT = "SYM_ACCOUNT";

    /**
     * setup writes the input under SYM_KEY and sysInvokeRequested reads it under SYM_LOGIN; both
     * hold the value REQUIRED. USERNAMEs and PASSWORDs equal LOGIN_USER_NAME and LOGIN_PASSWORD,
     * so writer and reader use the same keys.
     */
    public interface REQUIRED {
        String SYM_KEY = "REQUIRED";
        String USERNAMEs = "USERNAME_S";
        String PASSWORDs = "PASSWORD_S";
    }

    public static String SYM_LOGIN = "REQUIRED";

    /**
     * The command is constructed directly rather than through a factory. If storing the input
     * fails, the exception is printed and the command is still returned.
     */
    public static UserLogin setup(String username, String password) {
        UserLogin result = new UserLogin();
        Data p = new Data();
        p.put(REQUIRED.USERNAMEs, username);
        p.put(REQUIRED.PASSWORDs, password);

        try {
            result.genOrStoreInput(REQUIRED.SYM_KEY, p);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }


    static public String LOGIN_USER_NAME = "USERNAME_S";
    static public String LOGIN_PASSWORD = "PASSWORD_S";


    @Override
    public ThreadType getProcedureNeedsThread() {
        return ThreadType.NO;
    }

    @Override
    public void sysInvokeRequested() {
        setProcedureStatus(ProcedureStatus.PROGRESSING);
        // If the username or password key is missing, a JSONException is thrown before login is
        // called; it is printed and no request is sent.
        JSONObject json = getData(SYM_LOGIN).getJson();

        try {
            String user_name = json.getString(LOGIN_USER_NAME);
            String password = json.getString(LOGIN_PASSWORD);
            login(user_name, password);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public static String JSON_ACCESS_TOKEN = "token";
    public static String JSON_REFRESH_TOKEN = "refreshToken";

    private void login(final String userName, String passWord) {

        final AndroidCentralizedCommandHelper h = (AndroidCentralizedCommandHelper) getTypedHelper();
        final Context c = h.getContext();

        setProcedureStatus(ProcedureStatus.PENDING);

        TelveLix api = TelveLixApiService.instance.getService();

        // If evicting the cache throws IOException, the exception is printed and the login
        // continues.
        try {
            TelveLixApiService.instance.getCache().evictAll();

        } catch (IOException e) {
            e.printStackTrace();
        }

        PrefsTelveLixUpdate.clearData(FpopApp.getAppContext(), true, false);

        final SharedPreferencesAuthTokenStorage store = new SharedPreferencesAuthTokenStorage(c);

        // The saved tokens are replaced with empty values before the request, and are written
        // again only from onSuccess.
        store.updateTokens(new TokenInfo(null, null, 0, null));
        LoginPasswordAuthRequest r = new LoginPasswordAuthRequest(c, userName, passWord);
        // The request is registered with the service before it is sent. The call uses the
        // request's auth header value and the password grant type.
        TelveLixApiService.instance.addRequest(r, c);

        api.authWithUsernameAndPassword(r.getAuthHeaderValue(), r.getUsername(), r.getPassword(), GrantType.password)
                .enqueue(new BaseRequestListener<OAuthToken>(c) {
                    @Override
                    public void onSuccess(Call<OAuthToken> call, Response<OAuthToken> response) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(h.getContext(), DataCounter.class)
                                , "UserLogin_LoginPasswordAuthRequest_success");
                        // The tokens are saved to the preferences store before the status moves
                        // on.
                        store.updateTokens(response.body().getTokenInfo());

                        setProcedureStatus(ProcedureStatus.PROGRESSING);
                        // SKIP_AUTH is set before the tokens are published and stays set even if
                        // publishing fails.
                        ConfigurationService.SKIP_AUTH = true;
                        try {
                            processOAuthToken(response.body(), userName);
                            setProcedureStatus(ProcedureStatus.FINISHED);
                        } catch (Exception e) {
                            setProcedureStatus(ProcedureStatus.ERROR);
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onFailure(Call<OAuthToken> call, Throwable t) {
                        DataCounter.enqueueWork(FpopApp.getAppContext(), new Intent(h.getContext(), DataCounter.class)
                                , "UserLogin_LoginPasswordAuthRequest_failure");
                        super.onFailure(call, t);
                        setProcedureStatus(ProcedureStatus.FAILED);
                    }
                });
    }

    /**
     * Extracts both tokens from the OAuth response and publishes them with the username.
     * Exceptions propagate to the caller, and login's success callback turns them into ERROR.
     */
    public void processOAuthToken(OAuthToken token, final String username) throws Exception {

        loginSuccessProcedure(username, token.getAccessToken(), token.getRefreshToken());

    }


    private void loginSuccessProcedure(final String username, final String accessToken, final String refreshToken) throws JSONException, Exception {

        // The exchanger named ACCESS_DATA is taken from the center accessed with Command flags.
        // The single Data set on it carries M_ACCESS_TOKEN, M_ACCESS_REFRESH and M_USER_NAME.
        DataExchangeCenterFlags flags = new DataExchangeCenterFlags().Command();
        DataExchangeCenter center = DataExchangeCenter.access(flags);
        DataExchanger accessData = center.getOrCreate("ACCESS_DATA");

        Data data = new Data();
        data.put("M_ACCESS_TOKEN", accessToken)
                .put("M_ACCESS_REFRESH", refreshToken)
                .put("M_USER_NAME", username);

        accessData.set(data);


    }


    @Override
    public QueueStyle RequestQueueStyle() {
        return QueueStyle.NO_QUEUE;
    }

    @Override
    public String getErrorCode() {
        return "UL";
    }

    @Override
    public boolean isProcedure() {
        return true;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean isManager() {
        return false;
    }

    @Override
    public boolean needsNetwork() {
        return true;
    }

    @Override
    public String getSysName() {
        return "user_login";
    }


}
