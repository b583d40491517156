/*
 * Runs account commands directly, without screens. run attaches an Android helper, invokes the
 * command, waits a second for the back end to reply and returns the final ProcedureStatus;
 * published reads what a command left in the shared DataExchangeCenter under a name. setUp creates
 * a verified account whose credentials the tests log in with, and tearDown stops the back end
 * after each test. The device switch needs FetchAvailableAccountInfo to run first, because that
 * command's FOCUSED_DEVICES output supplies the switch's input.
 */
package com.telvelix.phone.LibraryDomain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.telvelix.acl2.common.SharedPreferencesAuthTokenStorage;
import com.telvelix.phone.LibraryDomain.Command.FetchAvailableAccountInfo;
import com.telvelix.phone.LibraryDomain.Command.SendForgotPasswordRequest;
import com.telvelix.phone.LibraryDomain.Command.SwitchFocusedDevice;
import com.telvelix.phone.LibraryDomain.Command.UserLogin;
import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.CentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.run.Phone;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The log-in, forgotten-password and device-switch commands against the back-end stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AccountCommandsTest {
    private Phone phone;

    @Before
    public void setUp() throws Exception {
        phone = new Phone();
        phone.account("ada@example.com", "secret1", true);
    }

    @After
    public void tearDown() {
        phone.backend.stop();
    }

    /** Invokes the command and lets its back-end call answer; returns its status. */
    private ProcedureStatus run(CentralizedCommand command) throws Exception {
        // A command needs a helper before it is invoked; each run gives it a new one bound to the
        // test application.
        command.setHelper(new AndroidCentralizedCommandHelper(phone.app));
        command.sysInvoke();
        phone.settle(Duration.ofSeconds(1));
        return command.getStatus();
    }

    private Data published(String name) {
        // Looks the exchanger up by name; the same name reaches the same exchanger, as
        // CommandFrameworkTest checks.
        return DataExchangeCenter.singleton().getOrCreate(name).get();
    }

    @Test
    public void aWrongPasswordFailsAndTheRightOneFillsAccessData() throws Exception {
        assertEquals(ProcedureStatus.FAILED, run(UserLogin.setup("ada@example.com", "wrong1")));
        // A failed login must leave ACCESS_DATA invalid rather than partly filled.
        assertFalse(DataExchangeCenter.singleton().getOrCreate("ACCESS_DATA").isValid());

        assertEquals(ProcedureStatus.FINISHED, run(UserLogin.setup("ada@example.com", "secret1")));
        JSONObject access = published("ACCESS_DATA").getJson();
        assertEquals("ada@example.com", access.getString("M_USER_NAME"));
        // The published access token must equal the one saved in shared preferences, so the
        // exchange and the storage agree.
        assertEquals(new SharedPreferencesAuthTokenStorage(phone.app).getAccessToken(), access.getString("M_ACCESS_TOKEN"));
    }

    @Test
    public void aForgottenPasswordIsMailedANewOne() throws Exception {
        SendForgotPasswordRequest request = new SendForgotPasswordRequest();
        // The address goes in under the command's PARAMS slot, built by LOAD_PARAMS.
        request.genOrStoreInput(SendForgotPasswordRequest.REQUIRED.PARAMS, SendForgotPasswordRequest.LOAD_PARAMS("ada@example.com"));
        assertEquals(ProcedureStatus.FINISHED, run(request));
        assertNotNull(phone.printed("mail to ada@example.com: your new password is (\\S+)"));
    }

    @Test
    public void theSwitchToAFocusedDeviceIsAnsweredByTheBackEnd() throws Exception {
        run(new FetchAvailableAccountInfo());
        // Takes the first listed device, which the switch below targets by its account id.
        JSONObject device = published("FOCUSED_DEVICES").getArray("M_DEVICES").get(0);

        SwitchFocusedDevice switching = new SwitchFocusedDevice();
        switching.genOrStoreInput(SwitchFocusedDevice.SYM_FOCUSED_DEVICE,
                new Data().put(SwitchFocusedDevice.M_ACCOUNT_ID, device.getString("M_ACCOUNT_ID")));
        run(switching);
        JSONObject switched = published("SWITCHING").getJson();
        assertEquals(device.getString("M_ACCOUNT_ID"), switched.getString("DEVICE_ID"));
        // The number the switch reports must be the ten digits printed in this account's "ordered
        // for" line.
        assertEquals(phone.printed("(\\d{10}) ordered for ada@example.com"), switched.getString("PHONE"));
    }
}
