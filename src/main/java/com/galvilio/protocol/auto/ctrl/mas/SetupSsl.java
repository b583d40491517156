package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Request that carries the SSL/TLS setup parameters (keys, certificates, CAs, cipher lists).
 */
@SuppressWarnings("unused")
public class SetupSsl extends Request {
    /**
     * Type that will always be set in this instance.
     */
    public static final Integer DEF_TYPE = 210;

    /**
     * ID of the key_file field
     */
    public static final int FIELD_ID_KEY_FILE = 10;

    /**
     * ID of the cert_file field
     */
    public static final int FIELD_ID_CERT_FILE = 11;

    /**
     * ID of the trusted_cas_file field
     */
    public static final int FIELD_ID_TRUSTED_CAS_FILE = 12;

    /**
     * ID of the trusted_cas_dir field
     */
    public static final int FIELD_ID_TRUSTED_CAS_DIR = 13;

    /**
     * ID of the allowed_cas_file field
     */
    public static final int FIELD_ID_ALLOWED_CAS_FILE = 14;

    /**
     * ID of the cipher_list field
     */
    public static final int FIELD_ID_CIPHER_LIST = 15;

    /**
     * ID of the cipher_list_tls field
     */
    public static final int FIELD_ID_CIPHER_LIST_TLS = 16;

    /**
     * ID of the host_id field
     */
    public static final int FIELD_ID_HOST_ID = 17;

    /**
     * ID of the key_data field
     */
    public static final int FIELD_ID_KEY_DATA = 20;

    /**
     * ID of the cert_data field
     */
    public static final int FIELD_ID_CERT_DATA = 21;

    /**
     * ID of the trusted_cas_data field
     */
    public static final int FIELD_ID_TRUSTED_CAS_DATA = 22;

    /**
     * Each field is null while unset. The has* methods test only for null, serializeAllFields
     * skips null fields, and deserializeField overwrites a field each time its ID is read, so a
     * repeated ID keeps the last value.
     */
    private String _valKeyFile = null;
    private String _valCertFile = null;
    private String _valTrustedCasFile = null;
    private String _valTrustedCasDir = null;
    private String _valAllowedCasFile = null;
    private String _valCipherList = null;
    private String _valCipherListTls = null;
    /**
     * host_id is the only field that is not a string; it is read with Codec.readShort rather than
     * Codec.readString.
     */
    private Short _valHostId = null;
    private String _valKeyData = null;
    private String _valCertData = null;
    private String _valTrustedCasData = null;

    /**
     * Checks if field KeyFile can be retrieved.
     *
     * The 'key_file' field.
     *
     * @return True if KeyFile has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasKeyFile() {
        // Only null means unset, so an empty string counts as set and is still serialized.
        return (null != _valKeyFile);
    }

    /**
     * Returns KeyFile.
     *
     * The 'key_file' field.
     *
     * @return The string value of KeyFile, or null if not set.
     */
    public String getKeyFile() {
        return _valKeyFile;
    }

    /**
     * Sets KeyFile.
     *
     * This method will cause KeyFile to be set
     * for this object.
     *
     * The 'key_file' field.
     *
     * @param v The new string value of KeyFile to set.
     */
    public void setKeyFile(final String v) {
        // Passing null has the same effect as unsetKeyFile(), and the field is then left out of
        // serialization.
        _valKeyFile = v;
    }

    /**
     * Unsets KeyFile.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasKeyFile() will return false.
     *
     * The 'key_file' field.
     */
    public void unsetKeyFile() {
        _valKeyFile = null;
    }

    /**
     * Checks if field CertFile can be retrieved.
     *
     * The 'cert_file' field.
     *
     * @return True if CertFile has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasCertFile() {
        return (null != _valCertFile);
    }

    /**
     * Returns CertFile.
     *
     * The 'cert_file' field.
     *
     * @return The string value of CertFile, or null if not set.
     */
    public String getCertFile() {
        return _valCertFile;
    }

    /**
     * Sets CertFile.
     *
     * This method will cause CertFile to be set
     * for this object.
     *
     * The 'cert_file' field.
     *
     * @param v The new string value of CertFile to set.
     */
    public void setCertFile(final String v) {
        // Passing null has the same effect as unsetCertFile().
        _valCertFile = v;
    }

    /**
     * Unsets CertFile.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasCertFile() will return false.
     *
     * The 'cert_file' field.
     */
    public void unsetCertFile() {
        _valCertFile = null;
    }

    /**
     * Checks if field TrustedCasFile can be retrieved.
     *
     * The 'trusted_cas_file' field.
     *
     * @return True if TrustedCasFile has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasTrustedCasFile() {
        return (null != _valTrustedCasFile);
    }

    /**
     * Returns TrustedCasFile.
     *
     * The 'trusted_cas_file' field.
     *
     * @return The string value of TrustedCasFile, or null if not set.
     */
    public String getTrustedCasFile() {
        return _valTrustedCasFile;
    }

    /**
     * Sets TrustedCasFile.
     *
     * This method will cause TrustedCasFile to be set
     * for this object.
     *
     * The 'trusted_cas_file' field.
     *
     * @param v The new string value of TrustedCasFile to set.
     */
    public void setTrustedCasFile(final String v) {
        // Passing null has the same effect as unsetTrustedCasFile().
        _valTrustedCasFile = v;
    }

    /**
     * Unsets TrustedCasFile.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasTrustedCasFile() will return false.
     *
     * The 'trusted_cas_file' field.
     */
    public void unsetTrustedCasFile() {
        _valTrustedCasFile = null;
    }

    /**
     * Checks if field TrustedCasDir can be retrieved.
     *
     * The 'trusted_cas_dir' field.
     *
     * @return True if TrustedCasDir has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasTrustedCasDir() {
        return (null != _valTrustedCasDir);
    }

    /**
     * Returns TrustedCasDir.
     *
     * The 'trusted_cas_dir' field.
     *
     * @return The string value of TrustedCasDir, or null if not set.
     */
    public String getTrustedCasDir() {
        return _valTrustedCasDir;
    }

    /**
     * Sets TrustedCasDir.
     *
     * This method will cause TrustedCasDir to be set
     * for this object.
     *
     * The 'trusted_cas_dir' field.
     *
     * @param v The new string value of TrustedCasDir to set.
     */
    public void setTrustedCasDir(final String v) {
        // Passing null has the same effect as unsetTrustedCasDir().
        _valTrustedCasDir = v;
    }

    /**
     * Unsets TrustedCasDir.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasTrustedCasDir() will return false.
     *
     * The 'trusted_cas_dir' field.
     */
    public void unsetTrustedCasDir() {
        _valTrustedCasDir = null;
    }

    /**
     * Checks if field AllowedCasFile can be retrieved.
     *
     * The 'allowed_cas_file' field.
     *
     * @return True if AllowedCasFile has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasAllowedCasFile() {
        return (null != _valAllowedCasFile);
    }

    /**
     * Returns AllowedCasFile.
     *
     * The 'allowed_cas_file' field.
     *
     * @return The string value of AllowedCasFile, or null if not set.
     */
    public String getAllowedCasFile() {
        return _valAllowedCasFile;
    }

    /**
     * Sets AllowedCasFile.
     *
     * This method will cause AllowedCasFile to be set
     * for this object.
     *
     * The 'allowed_cas_file' field.
     *
     * @param v The new string value of AllowedCasFile to set.
     */
    public void setAllowedCasFile(final String v) {
        // Passing null has the same effect as unsetAllowedCasFile().
        _valAllowedCasFile = v;
    }

    /**
     * Unsets AllowedCasFile.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasAllowedCasFile() will return false.
     *
     * The 'allowed_cas_file' field.
     */
    public void unsetAllowedCasFile() {
        _valAllowedCasFile = null;
    }

    /**
     * Checks if field CipherList can be retrieved.
     *
     * The 'cipher_list' field.
     *
     * @return True if CipherList has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasCipherList() {
        return (null != _valCipherList);
    }

    /**
     * Returns CipherList.
     *
     * The 'cipher_list' field.
     *
     * @return The string value of CipherList, or null if not set.
     */
    public String getCipherList() {
        return _valCipherList;
    }

    /**
     * Sets CipherList.
     *
     * This method will cause CipherList to be set
     * for this object.
     *
     * The 'cipher_list' field.
     *
     * @param v The new string value of CipherList to set.
     */
    public void setCipherList(final String v) {
        // Passing null has the same effect as unsetCipherList().
        _valCipherList = v;
    }

    /**
     * Unsets CipherList.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasCipherList() will return false.
     *
     * The 'cipher_list' field.
     */
    public void unsetCipherList() {
        _valCipherList = null;
    }

    /**
     * Checks if field CipherListTls can be retrieved.
     *
     * The 'cipher_list_tls' field.
     *
     * @return True if CipherListTls has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasCipherListTls() {
        return (null != _valCipherListTls);
    }

    /**
     * Returns CipherListTls.
     *
     * The 'cipher_list_tls' field.
     *
     * @return The string value of CipherListTls, or null if not set.
     */
    public String getCipherListTls() {
        return _valCipherListTls;
    }

    /**
     * Sets CipherListTls.
     *
     * This method will cause CipherListTls to be set
     * for this object.
     *
     * The 'cipher_list_tls' field.
     *
     * @param v The new string value of CipherListTls to set.
     */
    public void setCipherListTls(final String v) {
        // Passing null has the same effect as unsetCipherListTls().
        _valCipherListTls = v;
    }

    /**
     * Unsets CipherListTls.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasCipherListTls() will return false.
     *
     * The 'cipher_list_tls' field.
     */
    public void unsetCipherListTls() {
        _valCipherListTls = null;
    }

    /**
     * Checks if field HostId can be retrieved.
     *
     * The 'host_id' field.
     *
     * @return True if HostId has been set, false otherwise.
     */
    public boolean hasHostId() {
        return (null != _valHostId);
    }

    /**
     * Returns HostId.
     *
     * The 'host_id' field.
     *
     * @return The short value of HostId, or null if not set.
     */
    public Short getHostId() {
        return _valHostId;
    }

    /**
     * Sets HostId.
     *
     * This method will cause HostId to be set
     * for this object.
     *
     * The 'host_id' field.
     *
     * @param v The new short value of HostId to set.
     */
    public void setHostId(final Short v) {
        // Passing null has the same effect as unsetHostId(). As a Short, the value is limited to
        // -32768..32767.
        _valHostId = v;
    }

    /**
     * Unsets HostId.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasHostId() will return false.
     *
     * The 'host_id' field.
     */
    public void unsetHostId() {
        _valHostId = null;
    }

    /**
     * Checks if field KeyData can be retrieved.
     *
     * The 'key_data' field.
     *
     * @return True if KeyData has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasKeyData() {
        return (null != _valKeyData);
    }

    /**
     * Returns KeyData.
     *
     * The 'key_data' field.
     *
     * @return The string value of KeyData, or null if not set.
     */
    public String getKeyData() {
        return _valKeyData;
    }

    /**
     * Sets KeyData.
     *
     * This method will cause KeyData to be set
     * for this object.
     *
     * The 'key_data' field.
     *
     * @param v The new string value of KeyData to set.
     */
    public void setKeyData(final String v) {
        // Passing null has the same effect as unsetKeyData().
        _valKeyData = v;
    }

    /**
     * Unsets KeyData.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasKeyData() will return false.
     *
     * The 'key_data' field.
     */
    public void unsetKeyData() {
        _valKeyData = null;
    }

    /**
     * Checks if field CertData can be retrieved.
     *
     * The 'cert_data' field.
     *
     * @return True if CertData has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasCertData() {
        return (null != _valCertData);
    }

    /**
     * Returns CertData.
     *
     * The 'cert_data' field.
     *
     * @return The string value of CertData, or null if not set.
     */
    public String getCertData() {
        return _valCertData;
    }

    /**
     * Sets CertData.
     *
     * This method will cause CertData to be set
     * for this object.
     *
     * The 'cert_data' field.
     *
     * @param v The new string value of CertData to set.
     */
    public void setCertData(final String v) {
        // Passing null has the same effect as unsetCertData().
        _valCertData = v;
    }

    /**
     * Unsets CertData.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasCertData() will return false.
     *
     * The 'cert_data' field.
     */
    public void unsetCertData() {
        _valCertData = null;
    }

    /**
     * Checks if field TrustedCasData can be retrieved.
     *
     * The 'trusted_cas_data' field.
     *
     * @return True if TrustedCasData has been set, false otherwise.
     */
    @SuppressWarnings("unused")
    public boolean hasTrustedCasData() {
        return (null != _valTrustedCasData);
    }

    /**
     * Returns TrustedCasData.
     *
     * The 'trusted_cas_data' field.
     *
     * @return The string value of TrustedCasData, or null if not set.
     */
    public String getTrustedCasData() {
        return _valTrustedCasData;
    }

    /**
     * Sets TrustedCasData.
     *
     * This method will cause TrustedCasData to be set
     * for this object.
     *
     * The 'trusted_cas_data' field.
     *
     * @param v The new string value of TrustedCasData to set.
     */
    public void setTrustedCasData(final String v) {
        // Passing null has the same effect as unsetTrustedCasData().
        _valTrustedCasData = v;
    }

    /**
     * Unsets TrustedCasData.
     *
     * After a field is unset, it is removed from any messages this object is used for,
     * and hasTrustedCasData() will return false.
     *
     * The 'trusted_cas_data' field.
     */
    public void unsetTrustedCasData() {
        _valTrustedCasData = null;
    }

    /**
     * Removes all field values from this object.
     */
    @Override
    public void clear() {
        // The base class clears its own fields, and the lines below reset only the fields this
        // type adds. A field added to this class must also be nulled here, or it will survive
        // clear().
        super.clear();

        _valKeyFile = null;
        _valCertFile = null;
        _valTrustedCasFile = null;
        _valTrustedCasDir = null;
        _valAllowedCasFile = null;
        _valCipherList = null;
        _valCipherListTls = null;
        _valHostId = null;
        _valKeyData = null;
        _valCertData = null;
        _valTrustedCasData = null;
    }

    /**
     * Checks if values in the object are valid and throws an exception otherwise.
     *
     * @throws CodecException If values cannot be encoded for some reason (usually
     *                        due to a required field not being set, or a value
     *                        being outside of allowed range).
     */
    @Override
    public void validate() throws CodecException
    {
        // Base-class checks run first, so their failures are reported before the type check.
        super.validate();

        // The type must already equal DEF_TYPE, normally through setupDefines(). equals() compares
        // the Integer values, because reference comparison of boxed 210 is not reliable. None of
        // this class's fields are required, so none are checked.
        if (!hasType() || !DEF_TYPE.equals(getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

    }

    /**
     * Sets up [overridable] defined values in this object.
     */
    @Override
    public void setupDefines()
    {
        super.setupDefines();

        // The type is set after the base defines, so this value overrides any type the base class
        // set.
        setType(DEF_TYPE);
    }

    /**
     * Deserializes a field given by its field header and a buffer that points at the field content.
     * Only fields that are defined as fields of this object type are deserialized here. Fields for
     * base types are deserialized in their respective deserializeField() method.
     *
     * The input buffer MUST contain only one field, the one we're deserializing right now.
     * In other words, the data remaining after its offset must equal the fieldSize in the header.
     *
     * @param fHead  An object that contains the field header (like field ID and size, etc)
     * @param buff   A buffer that contains this field
     *
     * @return This method tries to deserialize all fields known in this version of protocol and library.
     *         It returns true if deserialized correctly (including the case when the field was unknown).
     *         It returns false if it failed to read/deserialize the field.
     *
     * @throws CodecException If the buffer is not set-up correctly.
     *         It will also be thrown by readXXX methods in Codec if the data in the buffer is invalid or incomplete.
     */
    @Override
    public boolean deserializeField(final Codec.FieldHeader fHead, final ReadBuffer buff) throws CodecException
    {
        // The buffer must end exactly where this field ends. For example, with offset 4 and
        // fieldSize 6, the buffer size must be 10. A null buffer, a negative size or a negative
        // offset is rejected before anything is read.
        if((buff == null) || (fHead.fieldSize < 0) || (buff.getOffset() < 0)
           || (buff.getOffset() + fHead.fieldSize != buff.getSize())) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // IDs not listed here are passed to the base class rather than dropped at this level.
        switch(fHead.fieldId)
        {
            case FIELD_ID_KEY_FILE:
                // Each read replaces any earlier value of the field. Invalid or incomplete content
                // makes the Codec read throw CodecException.
                _valKeyFile = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_CERT_FILE:
                _valCertFile = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_TRUSTED_CAS_FILE:
                _valTrustedCasFile = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_TRUSTED_CAS_DIR:
                _valTrustedCasDir = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_ALLOWED_CAS_FILE:
                _valAllowedCasFile = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_CIPHER_LIST:
                _valCipherList = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_CIPHER_LIST_TLS:
                _valCipherListTls = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_HOST_ID:
                // This is the only short read. Every other field of this type is a string.
                _valHostId = Codec.readShort(fHead, buff);
                return true;

            case FIELD_ID_KEY_DATA:
                _valKeyData = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_CERT_DATA:
                _valCertData = Codec.readString(fHead, buff);
                return true;

            case FIELD_ID_TRUSTED_CAS_DATA:
                _valTrustedCasData = Codec.readString(fHead, buff);
                return true;

            default:
                return super.deserializeField(fHead, buff);
        }
    }

    /**
     * Serializes all fields into a supplied output stream.
     * Only fields that are defined as fields of this object type are serialized here.
     * Fields for base types are serialized in their respective serializeAllFields() method.
     *
     * @param outputStream The OutputStream that should be used for writing serialized fields.
     *
     * @throws IOException In case of any I/O errors when writing.
     * @throws CodecException In case of any encoding problems (usually invalid object state).
     */
    @Override
    public void serializeAllFields(final OutputStream outputStream) throws IOException, CodecException
    {
        // Base-class fields are written before the fields of this type.
        super.serializeAllFields(outputStream);

        // Only set fields are written, so an unset field is absent from the encoding rather than
        // sent as empty. Fields are written in ascending ID order, from 10 through 22.
        if(hasKeyFile()) {
            Codec.appendField(outputStream, _valKeyFile, FIELD_ID_KEY_FILE);
        }

        if(hasCertFile()) {
            Codec.appendField(outputStream, _valCertFile, FIELD_ID_CERT_FILE);
        }

        if(hasTrustedCasFile()) {
            Codec.appendField(outputStream, _valTrustedCasFile, FIELD_ID_TRUSTED_CAS_FILE);
        }

        if(hasTrustedCasDir()) {
            Codec.appendField(outputStream, _valTrustedCasDir, FIELD_ID_TRUSTED_CAS_DIR);
        }

        if(hasAllowedCasFile()) {
            Codec.appendField(outputStream, _valAllowedCasFile, FIELD_ID_ALLOWED_CAS_FILE);
        }

        if(hasCipherList()) {
            Codec.appendField(outputStream, _valCipherList, FIELD_ID_CIPHER_LIST);
        }

        if(hasCipherListTls()) {
            Codec.appendField(outputStream, _valCipherListTls, FIELD_ID_CIPHER_LIST_TLS);
        }

        if(hasHostId()) {
            Codec.appendField(outputStream, _valHostId, FIELD_ID_HOST_ID);
        }

        if(hasKeyData()) {
            Codec.appendField(outputStream, _valKeyData, FIELD_ID_KEY_DATA);
        }

        if(hasCertData()) {
            Codec.appendField(outputStream, _valCertData, FIELD_ID_CERT_DATA);
        }

        if(hasTrustedCasData()) {
            Codec.appendField(outputStream, _valTrustedCasData, FIELD_ID_TRUSTED_CAS_DATA);
        }
    }

    /**
     * Takes the Message base object that was previously deserialized
     * (or generated) and deserializes the fields from this new type
     * (and its new fields) from that message.
     * The message must carry this type's DEF_TYPE.
     *
     * @param mbObj The Message object to process
     * @return true if deserialized fields successfully, false otherwise
     * @throws CodecException On deserialization failure
     */
    @Override
    public boolean deserializeFromBase(final Message mbObj) throws CodecException
    {
        // A null message is rejected before its type is inspected.
        if(mbObj == null) {
            throw new CodecException(ErrorCode.InvalidParameter);
        }

        // The type is checked before base-class deserialization runs, so a message of another type
        // never fills this object.
        if(!mbObj.hasType() || !DEF_TYPE.equals(mbObj.getType())) {
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        }

        return super.deserializeFromBase(mbObj);
    }

    /**
     * Generates an object of this type by deserializing it from a Message object of a base type.
     *
     * @param mbObj The Message object to deserialize
     * @return Deserialized object of the specified type.
     * @throws CodecException on serialization or parsing errors
     */
    @Override
    public SetupSsl generate(final Message mbObj) throws CodecException
    {
        // A fresh object is used, so no state from this instance carries into the result. A type
        // mismatch is thrown as CodecException from deserializeFromBase.
        SetupSsl obj = new SetupSsl();
        obj.deserializeFromBase(mbObj);
        return obj;
    }
}
