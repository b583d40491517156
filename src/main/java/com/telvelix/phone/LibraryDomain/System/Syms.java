/*
 * Collects constant keys, numeric codes and enumerated string values shared across the app,
 * grouped by nested interface per topic such as preferences, request codes, plans, billing and
 * account info. Every field is implicitly public, static and final, and every nested interface is
 * implicitly public and static, so members are reached as Syms.Group.NAME. Most values are string
 * literals; AccountInfo.TYPEe instead takes its values from UseType names when the interface is
 * initialised.
 */
package com.telvelix.phone.LibraryDomain.System;

import com.telvelix.acl2.model.UseType;

public interface Syms {

    interface Intents {
        String PHONE_PERMISSIONi = "PHONE_PERMISSIONi";
        String STORAGE_PERMISSIONi = "STORAGE_PERMISSIONi";

        /**
         * Four distinct ints: OK is 1 and FAIL is 0, while DONT_CARE and NA are negative, so a
         * sign test separates those two from the others.
         */
        interface ANSWERS {
            int OK = 1;
            int FAIL = 0;
            int DONT_CARE = -1;
            int NA = -2;
        }
    }

    interface PrefFiles {
        //TOKENS
        String M_USER_NAMEb = "M_USER_NAMEb";
        /**
         * M_REMEMBER_MEb has exactly the same value as AccessUserData.M_REMEMBER_MEb, so the group
         * alone does not make this key unique.
         */
        String M_REMEMBER_MEb = "M_REMEMBER_MEb";
        String M_ACCESS_TOKENs = "M_ACCESS_TOKENs";
        String M_REFRESH_TOKENs = "M_REFRESH_TOKENs";

        //PREFS
        String SETTINGS = "my_telvelix_SETTINGS";
    }






    /**
     * Each code doubles the previous one, giving 2, 4, 8 and 16; a new code continuing the chain
     * from WRITE_STORAGE_PERMISSIONS stays distinct from all of them.
     */
    interface RequestCode {
        int DetailsForService = 2;
        int DetailsForPlans = DetailsForService << 1;

        // REQUEST PERMISSIONS
        int READ_STORAGE_PERMISSIONS = DetailsForPlans << 1;
        int WRITE_STORAGE_PERMISSIONS = READ_STORAGE_PERMISSIONS << 1;
    }

    interface SysCallbacks {
        //UTIL
        String ASSIGN_VAS_CALLBACKS = "ASSIGN_VAS_CALLBACKS";
        String ASSIGN_ACCOUNT_INFO_CALLBACKS = "ASSIGN_ACCOUNT_INFO_CALLBACKS";
    }
    interface ErrorCodes {
        String NO_INTERNET = "C99";
    }

    interface RequestCategory {
        String SERVICESs = "SERVICESs";
        String PLANs = "PLANs";
        String BUNDLEs = "BUNDLEs";

        String REQUEST_CATEGORY = "REQUEST_CATEGORY";
    }

    interface SubscribeVasResponse {
        String SKUs = "SKUs";
        String SUCCESSFULb = "SUCCESSFULb";

        String SUBSCRIBE_VAS = "SUBSCRIBE_VAS";
    }

    /**
     * MOA_PLANS holds "OA_PLANS", the same string as OA_PLANS in VoicePlans and DataPlans, and
     * M_NAMEs and M_IDs match too, so data keyed only by these strings cannot tell the three plan
     * groups apart.
     */
    interface BundlePlans {
        String MOA_PLANS = "OA_PLANS";
        // NAME + ID
        String M_NAMEs = "NAME_S";
        String M_IDs = "M_EXTERNAL_IDs";

        //DETAILS
        String M_DESCRIPTIONs = "DESCRIPTION_S";
        String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

        //PRICING
        String M_PRICEs = "PRICE_S";
        String M_FPRICEs = "M_FPRICEs";
        String M_PERIODs = "PERIOD_S";

        String M_SKUs = "SKU_S";
        String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";

        String AVAILABLE_BUNDLE_PLANS = "AVAILABLE_BUNDLE_PLANS";
        String SUBSCRIBED_BUNDLE_PLAN = "SUBSCRIBED_BUNDLE_PLANS";
    }
    /**
     * Same field keys as DataPlans, differing only in the two list names at the end; BundlePlans
     * adds M_FPRICEs and M_PERIODs to this set.
     */
    interface VoicePlans {
        String OA_PLANS = "OA_PLANS";
        String M_NAMEs = "NAME_S";
        String M_IDs = "M_EXTERNAL_IDs";

        String M_DESCRIPTIONs = "DESCRIPTION_S";
        String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

        String M_PRICEs = "PRICE_S";

        String M_SKUs = "SKU_S";
        String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";

        String AVAILABLE_VOICE_PLANS = "AVAILABLE_VOICE_PLANS";
        String SUBSCRIBED_VOICE_PLANS = "SUBSCRIBED_VOICE_PLANS";
    }
    interface DataPlans {
        String OA_PLANS = "OA_PLANS";
        String M_NAMEs = "NAME_S";
        String M_IDs = "M_EXTERNAL_IDs";

        String M_DESCRIPTIONs = "DESCRIPTION_S";
        String M_FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

        String M_PRICEs = "PRICE_S";

        String M_SKUs = "SKU_S";
        String M_SUBSCRIPTEDb = "SUBSCRIPTED_B";

        String AVAILABLE_DATA_PLANS = "AVAILABLE_DATA_PLANS";
        String SUBSCRIBED_DATA_PLANS = "SUBSCRIBED_DATA_PLANS";
    }

    interface AdService {
        String M_CONNECTEDb = "M_CONNECTEDb";
        String AD_SERVICE = "AD_SERVICE";
    }

    /**
     * Shares the value "M_CONNECTEDb" with AdService.M_CONNECTEDb; the two are told apart only by
     * CONNECTION_STATE versus AD_SERVICE.
     */
    interface ConnectionState {
        String M_CONNECTEDb = "M_CONNECTEDb";
        String CONNECTION_STATE = "CONNECTION_STATE";
    }

    interface ServiceDetailsActivity {
        String TITLEs = "TITLEs";
        String ICONi = "ICONi";
        String FULL_DESCRIPTION_HTMLs = "FULL_DESCRIPTION_HTMLs";
        String PRICEs = "PRICEs";
        String INCLUDESas = "INCLUDESas";

        String SERVICE_DETAILS = "SERVICE_DETAILS";
    }

    interface AccessUserData {
        String M_USER_NAME = "M_USER_NAME";
        String M_REMEMBER_MEb = "M_REMEMBER_MEb";
        String M_ACCESS_TOKEN = "M_ACCESS_TOKEN";
        String M_ACCESS_REFRESH = "M_ACCESS_REFRESH";
        String M_LOADED_TOKENS = "M_LOADED_TOKENS";

        String ACCESS_DATA = "ACCESS_DATA";
    }


    interface Plans {
        /**
         * The string value, not the constant name, is what any comparison sees: TOTAL_UNLIMITED
         * holds "TOTAL_UNLIIMTED" and MB_UNLIMITED holds "MB_UNLIMITEDmb".
         */
        String TOTAL_UNLIMITED = "TOTAL_UNLIIMTED";
        String M_DATA_BASEmbf = "M_DATA_BASEmbf";
        String M_DATA_FRIENDmbf = "M_DATA_FRIENDmbf";
        String M_DATA_ROLLOVERmbf = "M_DATA_ROLLOVERmbf";
        String M_DATA_OFFEREDmbf = "M_DATA_OFFEREDmbf";
        String MB_UNLIMITED = "MB_UNLIMITEDmb";
        String M_USEDmbf = "M_USEDmbf";
        String M_TOTALmbf = "M_TOTALmbf";
        String M_REMAININGs = "M_REMAININGs";
        String M_REMAININGmbf = "M_REMAININGmbf";
        String M_PHONE_PLANe = "M_PHONE_PLANe";
        String M_PLAN_LABEL = "M_PLAN_LABEL";
        String M_PLAN_NAME = "M_PLAN_NAME";

        String M_TYPEe = "M_TYPEe";
        String M_PRICE = "M_PRICE";
        String M_USED = "M_USED";
        String M_TOTAL = "M_TOTAL";
        String M_PERCENTAGE = "M_PERCENTAGE";

        String UNIFYING_PLAN_NAMEs = "UNIFYING_PLAN_NAMEs";
        String UNIFYING_PRICEd = "UNIFYING_PRICEd";

        String M_PLANS = "M_PLANS";

        String PLANS = "PLANS";

        interface PHONE_PLANe {
            String MAIN = "MAIN";
            String GLOBAL = "GLOBAL";
        }

        /**
         * DATA, VOICE and MESSAGE are plain strings; UNLIMITEDe below likewise holds "YES" and
         * "NO" as strings, not booleans.
         */
        interface TYPEe {
            String DATA = "DATA";
            String VOICE = "VOICE";
            String MESSAGE = "MESSAGE";
        }

        interface UNLIMITEDe {
            String NO = "NO";
            String YES = "YES";
        }
    }

    interface BasicAccountInfo {
        String BASIC_ACCOUNT = "BASIC_ACCOUNT";

        String M_ACCOUNT_PHONE = "M_ACCOUNT_PHONE";
        String M_ACCOUNT_NAME = "M_ACCOUNT_NAME";
        String M_ACCOUNT_TYPE = "M_ACCOUNT_TYPE";
        String M_ACCOUNT_ID = "M_ACCOUNT_ID";
    }

    interface DeviceSwitching {
        String M_TYPE = "TYPE";
        String M_NAME = "NAME";
        String M_DEVICE_ID = "DEVICE_ID";
        String M_PHONE = "PHONE";

        String SWITCHING = "SWITCHING";
    }

    interface FocusedDevices {
        String FOCUSED_DEVICES = "FOCUSED_DEVICES";

        String M_DEVICES = "M_DEVICES";
    }

    interface BillingTransaction {
        /**
         * The values differ from the names here: TRANSACTIONSa holds "TRANSACTIONSs" and
         * BILLING_TRANSACTIONS holds "BILLING_TRANSACTION".
         */
        String TRANSACTIONSa = "TRANSACTIONSs";
        String STARTING_INDEXi = "STARTING_INDEXi";
        String INDEX_LENGTHi = "INDEX_LENGTHi";
        String HAS_MOREb = "HAS_MOREb";

        String BILLING_TRANSACTIONS = "BILLING_TRANSACTION";

        interface TRANSACTION {
            String DESCRIPTIONs = "DESCRIPTIONs";
            String AMOUNTs = "AMOUNTs";
            String DATEs = "DATEs";
        }
    }

    interface Entitlements {
        String ENTITLEMENTS = "ENTITLEMENTS";

        /**
         * ITEMSas holds "ITEMas", and ENTITLEMENTS above has the same value as
         * AccountInfo.M_ENTITLEMENTS.
         */
        String ITEMSas = "ITEMas";
    }

    interface AccountStatus {
        String ACCOUNT_DESCRIPTIONs = "ACCOUNT_DESCRIPTIONs";
        String ACCOUNT_STANDINGe = "ACCOUNT_STANDINGe";

        String ACCOUNT_STATUS = "ACCOUNT_STATUS";

        interface Enum {
            String SUSPENDED = "SUSPENDED";
            String GOOD = "GOOD";
            /**
             * Any match against this standing uses the value "CANCALLED" exactly as written.
             */
            String CANCELLED = "CANCALLED";
        }
    }

    interface VasDetails {
        String PRICEd = "PRICE_D";
        String HEADERsa = "HEADER_SA";
        String BODYsa = "BODY_SA";
        String NAMEs = "NAME_S";
        /**
         * Holds "SUBSCRIPTED" with no suffix, unlike Vas.SUBSCRIPTEDb, which is "SUBSCRIPTED_B".
         */
        String SUBSCRIPTEDb = "SUBSCRIPTED";
        String VAS_DETAILS = "VAS_DETAILS";
    }

    interface VasImage {
        /**
         * Same value as SubscribeVasResponse.SKUs, while Vas.SKUs is "SKU_S".
         */
        String SKUs = "SKUs";
        String Iconb64img = "BASE64IMAGEb64img";
        String VAS_IMAGE = "VAS_IMAGE";
    }

    interface DataFetch {
        String FETCH_KEYs = "FETCH_KEYs";
        String PROCESSes = "PROCESSes";

        String DATA_FETCH = "DATA_FETCH";

        interface PROCESS {
            String STARTED = "STARTED";
            String FINISHED = "FINISHED";
            String ERROR = "ERROR";
        }
    }

    interface Vas {
        /**
         * Shares "M_EXTERNAL_IDs" and "NAME_S" with the plan groups, and "M_EXTERNAL_IDs" also
         * with AccountInfo, so these keys alone do not identify the group.
         */
        String M_IDs = "M_EXTERNAL_IDs";
        String NAMEs = "NAME_S";

        //DETAILS
        String DESCRIPTIONs = "DESCRIPTION_S";
        String FULL_HTML_DESCRIPTIONs = "FULL_HTML_DESCRIPTIONs";

        //PRICING
        String PRICEs = "PRICE_S";
        String PERIODs = "PERIOD_S";

        String SKUs = "SKU_S";
        String SUBSCRIPTEDb = "SUBSCRIPTED_B";

        String VAS_LIST = "VAS_LIST";
        String SERVICESja = "SERVICES_JA";
        String VASjson = "VASjson";
        String PRICEd = "PRICEd";
    }

    interface AccountInfo {
        String M_FULL_NAME = "FULL_NAME";
        String M_PLAN_PRICE = "PLAN_PRICE";
        String M_PLAN_DESCRIPTION = "PLAN_DESCRIPTION";
        String M_COUNTRY = "M_COUNTRY";
        String M_EMAILs = "M_EMAILs";
        String M_VPN_EMAIL = "M_VPN_EMAIL";
        String M_DAYS_BEFORE_BILLING = "M_DAYS_BEFORE_BILLING";
        String M_EXTERNAL_IDs = "M_EXTERNAL_IDs";
        String M_ENTITLEMENTS = "ENTITLEMENTS";
        String M_BASIC_ACCOUNT_INFO = "M_BASIC_ACCOUNT_INFO";
        String M_PHONE_NUMBER = "M_PHONE_NUMBER";
        String M_IS_BUNDLE = "M_IS_BUNDLE";
        /**
         * The name ends in yns but the stored key ends in b: "M_HAS_VOICE_PLANb".
         */
        String M_HAS_VOICE_PLANyns = "M_HAS_VOICE_PLANb";


        String ACCOUNT_INFO = "ACCOUNT_INFO";

        String M_PLAN_NAME = "PLAN_NAME";
        String M_TYPEe = "M_TYPEe";


        /**
         * Built from UseType.name() calls, these fields are not compile-time constants: they are
         * set when the interface is initialised and cannot be switch case labels. Each equals its
         * enum constant's name, e.g. PHONE is "PHONE" and OTT is "PHONE_OTT", so renaming a
         * UseType constant changes the string.
         */
        interface TYPEe {
            String OTT = UseType.PHONE_OTT.name();
            String PHONE = UseType.PHONE.name();
            String WIRELESS = UseType.WIRELESS.name();
            String HOME = UseType.HOME.name();
            String SIMCARD = UseType.SIMCARD.name();
        }
    }
}
