/*
 * Defines a centralized command registered under the system name "web_safe_vpn" with error code
 * "WSV". Alongside it sit the keys, request and state numbers, status codes and service list that
 * callers use to talk to it. The base class asks it whether it is a procedure, whether it needs
 * network and which thread it wants, and all three answers follow one flag, myStateIsActivate. So
 * a command with that flag false runs inline with no network. The Services enum carries each
 * service's name, id and bit flag and converts between name strings and enum values.
 */
package com.telvelix.phone.LibraryDomain.Command;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import androidx.annotation.NonNull;

import com.telvelix.phone.LibraryDomain.scs.AndroidCommandHelper.AndroidCentralizedCommandHelper;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.Callbacker;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureAlreadyFinalizedException;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureRequestDelegate;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ProcedureStatus;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.QueueStyle;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.ThreadType;
import com.telvelix.phone.LibraryDomain.scs.CentralizedCommandSystem.TypedBaseCentralizedCommand;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.Data;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.DataExchangeCenter;
import com.telvelix.phone.LibraryDomain.scs.DataExchangeSystem.InOut;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.json.JSONObject;

public class WebSafeVpn extends TypedBaseCentralizedCommand<WebSafeVpn> {

	public static final String CONST_PASSWORD = "<CONST_PASSWORD>";

	public static WebSafeVpn forActivate( String email, String password, String... services ) {
		return null;
	}

	public static WebSafeVpn forActivate( String email, String password, String accountType,
										 String... services ) {
		return null;
	}

	public static WebSafeVpn forDeactivate() {
		return null;
	}

	public static WebSafeVpn forAppendActivation( String email, String password, String accType,
												  String... services ) {
		return null;
	}

	/**
	 * Returns the stored intent as is, so callers get null unless myPriWifiIntent has been set.
	 */
	public Intent getNeededResultIntent() {
		return myPriWifiIntent;
	}

	/* ALGORITHM */

	@Override
	public void requestProcedureCancel() throws ProcedureAlreadyFinalizedException {
		// Cancels through the base class only; a ProcedureAlreadyFinalizedException raised there
		// reaches the caller unchanged, since nothing here catches it.
		super.requestProcedureCancel();
	}

	private static boolean isMatchingTypes( String accType1, String accType2 ) {
		return true;
	}

	/* ******************************************************************************************** */
	//// COMMANDER INTERFACE
	private Intent myPriWifiIntent;
	static class MyVpnServiceConnection implements ServiceConnection {
		private WebSafeVpn myTargetCommand;
		private AndroidCentralizedCommandHelper myHelper;

		/**
		 * Private, so only code inside WebSafeVpn can create a connection object.
		 */
		private MyVpnServiceConnection() {
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder binder) {


		}

		public AndroidCentralizedCommandHelper getHelper() {
			return myHelper;
		}

		public void setHelper(AndroidCentralizedCommandHelper helper) {
			myHelper = helper;
		}

		public WebSafeVpn getTargetCommand() {
			return myTargetCommand;
		}

		public void setTargetCommand(WebSafeVpn cmd) {

		}

		@Override
		public void onServiceDisconnected(ComponentName name) {

		}

		public Callbacker<Void> getLoginProcess() {
			return myLoginProcess;
		}

		private Callbacker<Void> myLoginProcess;

		public void setLoginProcess(Callbacker<Void> mLoginProcess) {

		}
	}
	/**
	 * Created once when WebSafeVpn is first initialised and shared by every instance, so helper,
	 * target command and login callback stored on it by one command are what the next command
	 * sees.
	 */
	private static MyVpnServiceConnection ourConnection = new MyVpnServiceConnection();
	private AndroidCentralizedCommandHelper myHelper;
	private DataExchangeCenter myAccess;
	private String myAccountType;
	private String myEmail;
	private String myPassword;

	private static boolean neededPermissionsBroadcast(Activity activity) {
		return false;
	}

	private static boolean neededVpnIntentBroadcast(WebSafeVpn command, AndroidCentralizedCommandHelper helper) {
		return false;
	}

	private JSONObject ModifyType(String tempTicket, String tempEmail, String tempId) {
		return null;
	}

	private int myRequest;
	void doActivate(String email, String password) {

	}

	private void ServiceBroadcaster(Collection<Services> services, String error, InOut<Services, String> options) {

	}

	private void broadcastStatus(ProcedureStatus status) {

	}

	private void broadcastStatus(ProcedureStatus erroring, String error /* ERROR */, String details /*ERROR MESSAGE*/) {

	}

	private JSONObject createPriWifiOrder(String tempTicket) {
		return null;
	}

	/**
	 * Dereferences myHelper, so the helper must be assigned before this runs; with it null the
	 * call throws NullPointerException.
	 */
	void broadcastState(int vpnState) {
		myHelper.getActivity();
	}

	/**
	 * The field declared right after this method, myRequestedServices, starts empty with room for
	 * each Services constant once (four).
	 */
	void broadcastAvailableServices(Collection<Services> toReturn) {

	} private List<Services> myRequestedServices = new ArrayList<>(Services.values().length);

	void broadcastEnabledServices(Collection<Services> enabledServices) {

	}

	/**
	 * myStateIsActivate defaults to false, so a new command is not a procedure until that flag is
	 * set.
	 */
	@Override
	public boolean isProcedure() {
		return myStateIsActivate;
	}

	@Override
	public void onStatusChanged(ProcedureStatus oldStatus, ProcedureStatus newStatus) {

	}

	private JSONObject retrievePriWifiOrder(String tempTicket) {
		return null;
	}

	/**
	 * Follows the same flag as isProcedure, so only an activating command asks for network.
	 */
	@Override
	public boolean needsNetwork() {
		return myStateIsActivate;
	}

	@Override
	public String getSysName() {
		return "web_safe_vpn";
	}

	@Override
	public boolean isManager() {
		return false;
	}

	/**
	 * Example: with myStateIsActivate true the base class gets BACKGROUND_THREAD; with it false,
	 * its default, the answer is ThreadType.NO.
	 */
	@Override
	public ThreadType getProcedureNeedsThread() {
		if (myStateIsActivate) {
			return ThreadType.BACKGROUND_THREAD;
		}
		return ThreadType.NO;
	}

	@NonNull
	private static Data commonSetup(Data data, String account_type, String email, String password ) {
		return null;
	}

	public static void AppendEnabledServices(Data data, String... services) {

	}

	private boolean myStateIsActivate;
	@Override
	public void prepareInvoke() {
		// Reads the entry under the REQUIRED_PARAMS key through the base class before invocation;
		// the returned value is not kept here.
		getData(REQUIRED.REQUIRED_PARAMS);
	}

	@Override
	public QueueStyle RequestQueueStyle() {
		return QueueStyle.NO_QUEUE;
	}

	@Override
	public Object tickProcedure(ProcedureRequestDelegate<?> tickData) {


		return null;
	}

	public boolean needsVpnIntent() throws Exception {
		return false;
	}

	/* ******************************************************************************************** */

	@Override
	public boolean isValid() {
		// No field is checked, so every configuration is reported valid.
		return true;
	}
	@Override
	public String getErrorCode() {
		return "WSV";
	}

	@Override
	public void sysInvokeRequested() {

	}



	/* ******************************************************************************************** */
	/* ******************************************************************************************** */
	interface UrlBase {
		///WEBSAFE VPN
		public static final String base = "https://whitelabelapi.privatewifi.com/partner?";
		public static final String creds = "&distributor_id=<DISTRIBUTOR_ID>&distributor_password=<DISTRIBUTOR_PASSWORD>";
	}
	/**
	 * Request numbers 4, 5 and 6 are distinct, so a stored request value maps to at most one of
	 * them.
	 */
	public interface REQUESTie {
		int ACTIVATE = 4;
		int DEACTIVATE = 5;
		int CHECK = 6;
	}

	/**
	 * Consecutive values 0 to 6, each used once.
	 */
	public interface STATEie {
		int NEEDS_PERMISSION = 0;
		int ACTIVATING = 1;
		int ACTIVATED = 2;
		int DEACTIVATED = 3;
		int VPN_SERVICE_INTENT = 4;
		int DISCONNECTED = 5;
		int TERMINATED = 6;
	}
	/**
	 * Key names under which parameters are stored; each value equals its constant's name, so the
	 * key string can be read straight from the code.
	 */
	public interface REQUIRED {
		String REQUIRED_PARAMS = "REQUIRED_PARAMS";
		String EMAILs = "EMAILs";
		String PASSWORDs = "PASSWORDs";
		String REQUESTie = "REQUESTie";
		String REQ_SERVICESe = "REQ_SERVICESe";
		String ACCOUNT_TYPEe = "ACCOUNT_TYPEe";
	}
	public interface ACCOUNT_TYPEie {
		/**
		 * The constant is named Default in mixed case, but the stored string is "DEFAULT".
		 */
		String Default = "DEFAULT";
		String PAID = "PAID";
		String TRIAL = "TRIAL";
	}
	interface PriWifiSku {
		String MONTHLY = "PC_M_1";
		String TRIAL = "PC_T_1";
	}
	/**
	 * Two values differ from their names by a "VPN_" prefix, e.g. STATEie is "VPN_STATEie".
	 */
	public interface RESPONSES {
		String PERMISSIONSas = "VPN_PERMISSIONSas";
		String STATEie = "VPN_STATEie";
		String AVAILABLE_SERVICESae = "AVAILABLE_SERVICESae";
		String ENABLED_SERVICESae = "ENABLED_SERVICESae";
	}
	/**
	 * Each code is a distinct string whose letter matches the constant's prefix (F_, P_, I_, C_,
	 * E_), numbered within that letter. The declarations are not in numeric order, e.g. P_LOGIN
	 * "P01" sits after P_ACTIVATING "P03".
	 */
	public interface ProcessCodes {
		String F_CANNOT_LOGIN = "F01";
		String F_DISCONNECTED = "F02";
		String P_ACTIVATING = "P03";
		String P_LOGIN = "P01";
		String P_PREPARING_SYSTEM = "P04";
		String P_GATHERING_INFO = "P02";
		String P_CREATING_ACCOUNT = "P05";
		String P_RETRIEVING_ACCOUNT = "P06";
		String P_ENABLING_SERVICES = "P07";
		String I_USER_CREATION = "I01";
		String C_NEEDS_VPN_PERMISSION_PROMPT = "C01";
		String C_DEACTIVATED = "C02";
		String E_ALREADY_IN_USE = "E11";
		String E_CANNOT_CREATE = "E07";
		String E_CANNOT_MODIFY_SKU = "E04";
		String E_CANNOT_REACH_SERVER = "E12";
		String E_MISSING_REQUIRED = "E05";
		String E_MISSING_SKU = "E09";
		String E_MISSING_TOKEN = "E06";
		String E_NEEDS_PERMISSIONS = "E01";
		String E_NEVER_ACTIVATED = "E03";
		String E_NO_MORE_DEVICES = "E10";
		String E_SERVICES_NOT_SUCCESSFUL = "E08";
		String E_VPN_PERMISSION_INTENT = "E02";
	}

	/**
	 * Pure flags rise one bit at a time: VPN 2, PARENTAL_CONTROL 4, AD_BLOCKING 8,
	 * DATA_COMPRESSION 16. Each later constant derives its flag from the one before, which works
	 * because enum constants are built in declaration order, so that order must stay as is.
	 */
	public enum Services {
		VPN("VPNe", "VPN", "0", 1 << 1),
		PARENTAL_CONTROL("PARENTAL_CONTROLe", "CHILD_SERVICES", "1000", VPN.getPureFlag() << 1),
		AD_BLOCKING("AD_BLOCKINGe", "ADBLOCK", "100000", PARENTAL_CONTROL.getPureFlag() << 1),
		DATA_COMPRESSION("DATA_COMPRESSIONe", "PRIVATE_WIFI", "10", AD_BLOCKING.getPureFlag() << 1);

		private final String myServiceName;
		private final String myTelveLixName;

		private final String myServiceNameId;

		private final int myFlag;
		Services(String name, String telvelixName, String mNameId, int flag) {
			myServiceName = name;
			myTelveLixName = telvelixName;
			myServiceNameId = mNameId;
			myFlag = flag;
		}

		public final String getServiceName() {
			return myServiceName;
		}

		public final String getServiceId() {
			return myServiceNameId;
		}
		// The service's own flag combined with the VPN flag
		public final int getFlag() {
			// Worked values: VPN 2|2 = 2, PARENTAL_CONTROL 2|4 = 6, AD_BLOCKING 2|8 = 10,
			// DATA_COMPRESSION 2|16 = 18.
			return VPN.getPureFlag() | myFlag;
		}
		public final int getPureFlag() {
			return myFlag;
		}
		public final String getTelveLixName () {
			return myTelveLixName;
		}

		public final int getHash() {
			// String.hashCode is fixed by the language, so a service's hash is the same on every
			// run and device.
			return getServiceName().hashCode();
		}

		/**
		 * Scans constants in declaration order and returns the first whose name hash equals hash;
		 * if none matches it returns null, so callers must check.
		 */
		public static Services fromHash (int hash) {
			for (Services service : values()) {
				if (service.getHash() == hash) {
					return service;
				}
			}
			return null;
		}

		/**
		 * Output follows enum order, not input order, and holds each service at most once; names
		 * match exactly with equals, and unknown names are dropped. Unlike the List overload this
		 * one never adds VPN: translate("AD_BLOCKINGe") gives [AD_BLOCKING].
		 */
		public static ArrayList<Services> translate(final String... services) {
			ArrayList<Services> toReturn = new ArrayList<>(Services.values().length);
			List<String> translation = java.util.Arrays.asList(services);
			for (Services service : Services.values()) {
				if (translation.contains(service.getServiceName())) {
					toReturn.add(service);
				}
			}
			return toReturn;
		}
		/**
		 * VPN is appended at the end only when at least one name matched and VPN is not already
		 * in the result. An empty or fully unrecognised list gives an empty result.
		 */
		public static ArrayList<Services> translate(final List<String> services) {
			ArrayList<Services> toReturn = new ArrayList<>(Services.values().length);
			for (Services service : Services.values()) {
				if (services.contains(service.getServiceName())) {
					toReturn.add(service);
				}
			}
			// Example: ["AD_BLOCKINGe"] gives [AD_BLOCKING, VPN], while ["AD_BLOCKINGe", "VPNe"]
			// gives [VPN, AD_BLOCKING] in enum order with nothing appended.
			if (toReturn.size() > 0 && !toReturn.contains(VPN)) {
				toReturn.add(VPN);
			}
			return toReturn;
		}
		/**
		 * Maps back to names in the given order and keeps duplicates, so translate(VPN, VPN) gives
		 * ["VPNe", "VPNe"].
		 */
		public static ArrayList<String> translate(final Services... services) {
			ArrayList<String> toReturn = new ArrayList<>(services.length);
			for (Services service : services) {
				toReturn.add(service.getServiceName());
			}
			return toReturn;
		}
	}
	/**
	 * Same strings as the Services names, but as compile-time constants, so they can serve where
	 * getServiceName() cannot, such as switch case labels.
	 */
	public interface ServiceEnum {
		String VPN = "VPNe";
		String PARENTAL_CONTROL = "PARENTAL_CONTROLe";
		String AD_BLOCKING = "AD_BLOCKINGe";
		String DATA_COMPRESSION = "DATA_COMPRESSIONe";
	}

	/**
	 * Repeats each Services id as a compile-time constant; nothing ties the two together, so an id
	 * changed in one place must be changed in the other by hand.
	 */
	public interface ServiceEnumId {
		String VPN = "0";
		String PARENTAL_CONTROLS = "1000";
		String AD_BLOCKING = "100000";
		String DATA_COMPRESSION = "10";
	}
}
