package com.galvilio.protocol.auto;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Wire codes for operation results. Zero and positive values are non-failure outcomes, and
 * negative values are failures. Only the explicit number goes on the wire, never the declaration
 * order or ordinal. Constants may be reordered, but their numbers must not change.
 */
public enum ErrorCode {
    Success (0), //Everything OK
    ForkParent (1), //Process finishing in a fork parent
    ForkChild (2), //Process finishing in a fork child

    ProtocolWarning (10), //Some unexpected issue not causing a protocol error
    ConnectInProgress (11), //Connect in progress

    /**
     * Both of these are positive, so they count as non-failure outcomes even though they mean no
     * further response may be sent now.
     */
    ResponseSent (30), //A generic response was already sent, do not send another one
    ResponsePending (31), //Response generation is pending, do not send any response yet

    NoNameProvided (50), //We are doing something that does not require a name, but we got one anyway
    DatabaseHasDataRow (60), //A DB query returned data - should be no data!

    /**
     * Unknown is -1 here, but LocationProvider.Unknown is 0. The same constant name carries a
     * different number in each enum.
     */
    Unknown (-1), //unknown specific reason
    NotImplemented (-2), //NotImplemented
    Unsupported (-3), //Unsupported feature
    InvalidParameter (-4), //Invalid parameter
    NotInitialized (-5), //Not Initialized yet
    AlreadyInitialized (-6), //Already Initialized
    WrongState (-7), //Wrong state
    NotFound (-8), //Not found
    AlreadyExists (-9), //AlreadyExists
    NothingToDo (-10), //NothingToDo
    NotAvailable (-11), //NotAvailable
    ConfigError (-12), //configuration error
    NoOwner (-13), //No owner
    InternalError (-14), //Internal error
    MemoryError (-15), //Memory error
    CouldNotInitialize (-16), //Could not initialize
    InvalidIndex (-17), //Invalid index
    AccessDenied (-18), //Access denied

    SoftFail (-25), //Soft fail

    SyscallError (-29), //Generic internal system call error
    OpenFailed (-30), //Unable to open a file
    ReadFailed (-31), //Unable to read from a file
    WriteFailed (-32), //Unable to write into a file
    ChdirFailed (-34), //Unable to change the working directory
    MkdirFailed (-35), //Unable to create a directory
    RenameFailed (-36), //Unable to rename a file/directory
    SystemFailed (-37), //Unable to run a system command
    ForkFailed (-38), //Unable to fork
    KillFailed (-39), //Unable to send a signal to a process
    PipeFailed (-40), //Unable to create a pipe
    SetSidFailed (-41), //Unable to create a new session
    FcntlFailed (-42), //Fcntl operation failed
    IoctlFailed (-43), //IOCTL operation failed
    SocketFailed (-44), //Failed to create a socket
    SetSockOptFailed (-45), //Failed to set socket option
    GetSockOptFailed (-46), //Failed to get socket option
    BindFailed (-47), //Failed to bind to a local address
    AddrInUse (-48), //Address already in use
    ListenFailed (-49), //Failed to put a socket to the listening state
    ConnectFailed (-50), //Failed to initiate connect session
    ThreadCreateFailed (-51), //Failed to create a new thread
    SysctlFailed (-52), //Failed to set/get a sysctl option
    AlreadyConnected (-53), //Socket is already connected

    TooMuchData (-70), //More data in the buffer than expected
    EmptyRead (-71), //Nothing to read
    EmptyWrite (-72), //Nothing to write
    IncompleteWrite (-73), //Not all data was written to the socket/file
    IncompleteData (-74), //Data ended before we could extract something
    Closed (-75), // Socket or connection closed

    Timeout (-90), //Timeout
    NotConnected (-91), //Not connected
    InvalidSocketType (-92), //Invalid socket type
    Disconnected (-93), //The connection has been closed
    AddrError (-94), //Address error
    MtuError (-95), //MTU size error
    RoutingError (-96), //Routing error
    InterfaceError (-97), //Network interface error
    RemoteDisconnectRequest (-98), //The connection got disconnected because the remote peer requested that

    ProtocolError (-110), //Protocol error
    InvalidData (-112), //Invalid value for a parameter
    InvalidDataSize (-113), //Invalid data size for a parameter
    TooBigValue (-114), //Value too big for a parameter
    RequiredFieldNotSet (-130), //Required field not set
    DefinedValueMismatch (-131), //Defined value mismatch
    FieldValueOutOfRange (-132), //Field value out of range
    StringLengthOutOfRange (-133), //String length out of range
    ListSizeOutOfRange (-134), //List size out of range
    TooShortName (-150), //Name is too short
    TooLongName (-151), //Name is too long
    InvalidAddress (-152), //Invalid address
    InvalidPort (-153), //Invalid port
    SyntaxError (-154), //Syntax error
    TooManyValues (-155), //Too many values
    ErrorResponse (-160), //Error response received
    IncompleteMultipart (-161), //Not all fragments of a multi-part message received
    MessageCreateFailed (-162), //Failed to create a message
    NoNetlinkIfaceIndex (-163), //Interface does not have a valid netlink index (missing or invalid interface)

    CommandNotFound (-180), //Command not found

    RouteLocalAddr (-200), //Preventing adding a route to a local address through the TUN interface
    NoRoutesModified (-201), //No routes database changes

    SslNeedRead (-220), //SSL engine needs more data before being able to return data to the caller
    SslNeedWrite (-221), //SSL engine has no more data to send
    SslBadCipherList (-222), //Unable to set the SSL cipher list
    SslError (-223), //SSL error (other)
    SslSyscallError (-224), //SSL syscall error
    SslUnknown (-225), //Unknown SSL error

    PkiBadKey (-230), //Incorrect or bad pki key
    PkiBadCert (-231), //Incorrect or bad client certificate
    PkiBadCertDate (-232), //Certificate has expired, or is not valid yet

    ClientNotFound (-240), //Client not found
    ClientRejected (-241), //Client was rejected
    TooManyClients (-242), //Too many clients
    ServerError (-243), //Server error
    InvalidSessionToken (-244), //Invalid session token
    InvalidProtoVersion (-245), //Received invalid protocol version (or version hash)

    DatabaseError (-300), //Generic database error

    GobiError (-500), // Gobi driver error

    /**
     * InvalidError sits at -9999, far outside every other range, and is the value getDefault
     * returns.
     */
    InvalidError (-9999); // Invalid value

    /**
     * Stored boxed and set only by the constructor from an int, so it is never null.
     */
    private final Integer value;

    /**
     * The default is InvalidError rather than Success, so a field left at its default is never
     * mistaken for a successful result.
     */
    public static ErrorCode getDefault(){ return ErrorCode.InvalidError; }

    /**
     * Writes only the numeric value, under field index idx. The receiver rebuilds the constant
     * through createFromRaw, so each constant's number must match its case there or the round trip
     * fails.
     */
    public final void serializeEnum(OutputStream out, int idx) throws IOException, CodecException {
        Codec.appendField(out, value, idx);
    }


    /**
     * Returns null rather than throwing when the decoded integer matches no constant, so callers
     * must check for null. Problems reading the field itself surface as CodecException.
     */
    public static ErrorCode deserializeEnum(Codec.FieldHeader fh, ReadBuffer buff) throws CodecException {
        return createFromRaw(Codec.readInteger(fh, buff));
    }

    /**
     * Maps a wire number back to its constant. Numbers between the defined ones are gaps, not
     * aliases. For example, createFromRaw(-48) gives AddrInUse, while createFromRaw(-33) or
     * createFromRaw(3) gives null.
     */
    public static ErrorCode createFromRaw(Integer rawValue){
        // Switching on an Integer unboxes it, so a null rawValue throws NullPointerException
        // instead of reaching the default branch.
        switch(rawValue){
			case 0: return ErrorCode.Success;
			case 1: return ErrorCode.ForkParent;
			case 2: return ErrorCode.ForkChild;
			case 10: return ErrorCode.ProtocolWarning;
			case 11: return ErrorCode.ConnectInProgress;
			case 30: return ErrorCode.ResponseSent;
			case 31: return ErrorCode.ResponsePending;
			case 50: return ErrorCode.NoNameProvided;
			case 60: return ErrorCode.DatabaseHasDataRow;
			case -1: return ErrorCode.Unknown;
			case -2: return ErrorCode.NotImplemented;
			case -3: return ErrorCode.Unsupported;
			case -4: return ErrorCode.InvalidParameter;
			case -5: return ErrorCode.NotInitialized;
			case -6: return ErrorCode.AlreadyInitialized;
			case -7: return ErrorCode.WrongState;
			case -8: return ErrorCode.NotFound;
			case -9: return ErrorCode.AlreadyExists;
			case -10: return ErrorCode.NothingToDo;
			case -11: return ErrorCode.NotAvailable;
			case -12: return ErrorCode.ConfigError;
			case -13: return ErrorCode.NoOwner;
			case -14: return ErrorCode.InternalError;
			case -15: return ErrorCode.MemoryError;
			case -16: return ErrorCode.CouldNotInitialize;
			case -17: return ErrorCode.InvalidIndex;
			case -18: return ErrorCode.AccessDenied;
			case -25: return ErrorCode.SoftFail;
			case -29: return ErrorCode.SyscallError;
			case -30: return ErrorCode.OpenFailed;
			case -31: return ErrorCode.ReadFailed;
			case -32: return ErrorCode.WriteFailed;
			case -34: return ErrorCode.ChdirFailed;
			case -35: return ErrorCode.MkdirFailed;
			case -36: return ErrorCode.RenameFailed;
			case -37: return ErrorCode.SystemFailed;
			case -38: return ErrorCode.ForkFailed;
			case -39: return ErrorCode.KillFailed;
			case -40: return ErrorCode.PipeFailed;
			case -41: return ErrorCode.SetSidFailed;
			case -42: return ErrorCode.FcntlFailed;
			case -43: return ErrorCode.IoctlFailed;
			case -44: return ErrorCode.SocketFailed;
			case -45: return ErrorCode.SetSockOptFailed;
			case -46: return ErrorCode.GetSockOptFailed;
			case -47: return ErrorCode.BindFailed;
			case -48: return ErrorCode.AddrInUse;
			case -49: return ErrorCode.ListenFailed;
			case -50: return ErrorCode.ConnectFailed;
			case -51: return ErrorCode.ThreadCreateFailed;
			case -52: return ErrorCode.SysctlFailed;
			case -53: return ErrorCode.AlreadyConnected;
			case -70: return ErrorCode.TooMuchData;
			case -71: return ErrorCode.EmptyRead;
			case -72: return ErrorCode.EmptyWrite;
			case -73: return ErrorCode.IncompleteWrite;
			case -74: return ErrorCode.IncompleteData;
			case -75: return ErrorCode.Closed;
			case -90: return ErrorCode.Timeout;
			case -91: return ErrorCode.NotConnected;
			case -92: return ErrorCode.InvalidSocketType;
			case -93: return ErrorCode.Disconnected;
			case -94: return ErrorCode.AddrError;
			case -95: return ErrorCode.MtuError;
			case -96: return ErrorCode.RoutingError;
			case -97: return ErrorCode.InterfaceError;
			case -98: return ErrorCode.RemoteDisconnectRequest;
			case -110: return ErrorCode.ProtocolError;
			case -112: return ErrorCode.InvalidData;
			case -113: return ErrorCode.InvalidDataSize;
			case -114: return ErrorCode.TooBigValue;
			case -130: return ErrorCode.RequiredFieldNotSet;
			case -131: return ErrorCode.DefinedValueMismatch;
			case -132: return ErrorCode.FieldValueOutOfRange;
			case -133: return ErrorCode.StringLengthOutOfRange;
			case -134: return ErrorCode.ListSizeOutOfRange;
			case -150: return ErrorCode.TooShortName;
			case -151: return ErrorCode.TooLongName;
			case -152: return ErrorCode.InvalidAddress;
			case -153: return ErrorCode.InvalidPort;
			case -154: return ErrorCode.SyntaxError;
			case -155: return ErrorCode.TooManyValues;
			case -160: return ErrorCode.ErrorResponse;
			case -161: return ErrorCode.IncompleteMultipart;
			case -162: return ErrorCode.MessageCreateFailed;
			case -163: return ErrorCode.NoNetlinkIfaceIndex;
			case -180: return ErrorCode.CommandNotFound;
			case -200: return ErrorCode.RouteLocalAddr;
			case -201: return ErrorCode.NoRoutesModified;
			case -220: return ErrorCode.SslNeedRead;
			case -221: return ErrorCode.SslNeedWrite;
			case -222: return ErrorCode.SslBadCipherList;
			case -223: return ErrorCode.SslError;
			case -224: return ErrorCode.SslSyscallError;
			case -225: return ErrorCode.SslUnknown;
			case -230: return ErrorCode.PkiBadKey;
			case -231: return ErrorCode.PkiBadCert;
			case -232: return ErrorCode.PkiBadCertDate;
			case -240: return ErrorCode.ClientNotFound;
			case -241: return ErrorCode.ClientRejected;
			case -242: return ErrorCode.TooManyClients;
			case -243: return ErrorCode.ServerError;
			case -244: return ErrorCode.InvalidSessionToken;
			case -245: return ErrorCode.InvalidProtoVersion;
			case -300: return ErrorCode.DatabaseError;
			case -500: return ErrorCode.GobiError;
			case -9999: return ErrorCode.InvalidError;
            // Any number without a case comes back as null. This includes the number of a constant
            // that was added to the enum but not listed here.
            default: return null;
        }
    }

    /**
     * Returns the same text as name() for every listed constant, so logs show the declared
     * identifiers. valueOf still matches on name(), not on this method.
     */
    @Override
    public final String toString() {
        switch(this){
            case Success: return "Success";
            case ForkParent: return "ForkParent";
            case ForkChild: return "ForkChild";
            case ProtocolWarning: return "ProtocolWarning";
            case ConnectInProgress: return "ConnectInProgress";
            case ResponseSent: return "ResponseSent";
            case ResponsePending: return "ResponsePending";
            case NoNameProvided: return "NoNameProvided";
            case DatabaseHasDataRow: return "DatabaseHasDataRow";
            case Unknown: return "Unknown";
            case NotImplemented: return "NotImplemented";
            case Unsupported: return "Unsupported";
            case InvalidParameter: return "InvalidParameter";
            case NotInitialized: return "NotInitialized";
            case AlreadyInitialized: return "AlreadyInitialized";
            case WrongState: return "WrongState";
            case NotFound: return "NotFound";
            case AlreadyExists: return "AlreadyExists";
            case NothingToDo: return "NothingToDo";
            case NotAvailable: return "NotAvailable";
            case ConfigError: return "ConfigError";
            case NoOwner: return "NoOwner";
            case InternalError: return "InternalError";
            case MemoryError: return "MemoryError";
            case CouldNotInitialize: return "CouldNotInitialize";
            case InvalidIndex: return "InvalidIndex";
            case AccessDenied: return "AccessDenied";
            case SoftFail: return "SoftFail";
            case SyscallError: return "SyscallError";
            case OpenFailed: return "OpenFailed";
            case ReadFailed: return "ReadFailed";
            case WriteFailed: return "WriteFailed";
            case ChdirFailed: return "ChdirFailed";
            case MkdirFailed: return "MkdirFailed";
            case RenameFailed: return "RenameFailed";
            case SystemFailed: return "SystemFailed";
            case ForkFailed: return "ForkFailed";
            case KillFailed: return "KillFailed";
            case PipeFailed: return "PipeFailed";
            case SetSidFailed: return "SetSidFailed";
            case FcntlFailed: return "FcntlFailed";
            case IoctlFailed: return "IoctlFailed";
            case SocketFailed: return "SocketFailed";
            case SetSockOptFailed: return "SetSockOptFailed";
            case GetSockOptFailed: return "GetSockOptFailed";
            case BindFailed: return "BindFailed";
            case AddrInUse: return "AddrInUse";
            case ListenFailed: return "ListenFailed";
            case ConnectFailed: return "ConnectFailed";
            case ThreadCreateFailed: return "ThreadCreateFailed";
            case SysctlFailed: return "SysctlFailed";
            case AlreadyConnected: return "AlreadyConnected";
            case TooMuchData: return "TooMuchData";
            case EmptyRead: return "EmptyRead";
            case EmptyWrite: return "EmptyWrite";
            case IncompleteWrite: return "IncompleteWrite";
            case IncompleteData: return "IncompleteData";
            case Closed: return "Closed";
            case Timeout: return "Timeout";
            case NotConnected: return "NotConnected";
            case InvalidSocketType: return "InvalidSocketType";
            case Disconnected: return "Disconnected";
            case AddrError: return "AddrError";
            case MtuError: return "MtuError";
            case RoutingError: return "RoutingError";
            case InterfaceError: return "InterfaceError";
            case RemoteDisconnectRequest: return "RemoteDisconnectRequest";
            case ProtocolError: return "ProtocolError";
            case InvalidData: return "InvalidData";
            case InvalidDataSize: return "InvalidDataSize";
            case TooBigValue: return "TooBigValue";
            case RequiredFieldNotSet: return "RequiredFieldNotSet";
            case DefinedValueMismatch: return "DefinedValueMismatch";
            case FieldValueOutOfRange: return "FieldValueOutOfRange";
            case StringLengthOutOfRange: return "StringLengthOutOfRange";
            case ListSizeOutOfRange: return "ListSizeOutOfRange";
            case TooShortName: return "TooShortName";
            case TooLongName: return "TooLongName";
            case InvalidAddress: return "InvalidAddress";
            case InvalidPort: return "InvalidPort";
            case SyntaxError: return "SyntaxError";
            case TooManyValues: return "TooManyValues";
            case ErrorResponse: return "ErrorResponse";
            case IncompleteMultipart: return "IncompleteMultipart";
            case MessageCreateFailed: return "MessageCreateFailed";
            case NoNetlinkIfaceIndex: return "NoNetlinkIfaceIndex";
            case CommandNotFound: return "CommandNotFound";
            case RouteLocalAddr: return "RouteLocalAddr";
            case NoRoutesModified: return "NoRoutesModified";
            case SslNeedRead: return "SslNeedRead";
            case SslNeedWrite: return "SslNeedWrite";
            case SslBadCipherList: return "SslBadCipherList";
            case SslError: return "SslError";
            case SslSyscallError: return "SslSyscallError";
            case SslUnknown: return "SslUnknown";
            case PkiBadKey: return "PkiBadKey";
            case PkiBadCert: return "PkiBadCert";
            case PkiBadCertDate: return "PkiBadCertDate";
            case ClientNotFound: return "ClientNotFound";
            case ClientRejected: return "ClientRejected";
            case TooManyClients: return "TooManyClients";
            case ServerError: return "ServerError";
            case InvalidSessionToken: return "InvalidSessionToken";
            case InvalidProtoVersion: return "InvalidProtoVersion";
            case DatabaseError: return "DatabaseError";
            case GobiError: return "GobiError";
            case InvalidError: return "InvalidError";
            // A constant without its own case falls through to here and prints as "Unknown", which
            // looks the same as the Unknown constant. Every new constant therefore needs a case
            // above.
            default: return "Unknown";
        }
    }

    /**
     * Called only for the constants declared above. The int is boxed into value.
     */
    ErrorCode(int value){
        this.value = value;
    }
}
