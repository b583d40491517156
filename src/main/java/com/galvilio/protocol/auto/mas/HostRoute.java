package com.galvilio.protocol.auto.mas;

public class HostRoute extends Route {
    /**
     * Route type as carried on the stream; the numbers in parentheses are the wire values.
     */
    public enum RouteType {
        Invalid(-1), // com.galvilio.protocol.auto.mas.HostRoute.RouteType.Invalid

        Regular(0), // com.galvilio.protocol.auto.mas.HostRoute.RouteType.Regular

        Persistent(1), // com.galvilio.protocol.auto.mas.HostRoute.RouteType.Persistent

        DelayedRemoval(2), // com.galvilio.protocol.auto.mas.HostRoute.RouteType.DelayedRemoval

        ImmediateDelayed(3); // com.galvilio.protocol.auto.mas.HostRoute.RouteType.ImmediateDelayed

        private final Integer value;

        public static RouteType getDefault() { return RouteType.Invalid; }

        public static RouteType deserializeEnum(final com.galvilio.protocol.Codec.FieldHeader fieldHeader, final com.galvilio.protocol.ReadBuffer inputBuffer) throws com.galvilio.protocol.CodecException {
            return createFromRaw(com.galvilio.protocol.Codec.readInteger(fieldHeader, inputBuffer));
        }
        /**
         * Unknown raw values map to null, which callers treat as invalid data. A null argument
         * throws NullPointerException when the switch unboxes it.
         */
        public static RouteType createFromRaw(final Integer value) {
            switch (value) {
                case -1: return RouteType.Invalid;
                case 0: return RouteType.Regular;
                case 1: return RouteType.Persistent;
                case 2: return RouteType.DelayedRemoval;
                case 3: return RouteType.ImmediateDelayed;

                default:
                    return null;
            }
        }

        /**
         * Writes the numeric value given in the constant, not the ordinal or the name, so Invalid
         * goes out as -1.
         */
        public final void serializeEnum(final java.io.OutputStream outputStream, final int fieldId) throws java.io.IOException, com.galvilio.protocol.CodecException {
            com.galvilio.protocol.Codec.appendField(outputStream, this.value, fieldId);
        }

        /** Returns name of this enumeration entry */
        @Override
        public final String toString() {
            switch (this) {
                case Invalid:
                    return "Invalid";

                case Regular:
                    return "Regular";

                case Persistent:
                    return "Persistent";

                case DelayedRemoval:
                    return "DelayedRemoval";

                case ImmediateDelayed:
                    return "ImmediateDelayed";

                default:
                    return "Unknown";
            }
        }
        private RouteType (final int value) { this.value = value; }
    }
    private Short _valHostId = null;
    private RouteType _valRouteType = null;
    private java.util.List<Byte> _valTableIds = null;
    public static final int FIELD_ID_HOST_ID = 3;
    public boolean hasHostId() { return _valHostId != null; }
    public Short getHostId() { return _valHostId; }
    public void setHostId(Short newValue) { _valHostId = newValue; }
    public void unsetHostId() { _valHostId = null; }

    public static final int FIELD_ID_ROUTE_TYPE = 4;
    public boolean hasRouteType() { return _valRouteType != null; }
    public RouteType getRouteType() { 
        // An unset route type reads as Regular, not as getDefault(), which is Invalid. Only an
        // explicitly set type is written.
        if (!hasRouteType()) { return RouteType.Regular; }
        return _valRouteType; 
    }
    public void setRouteType(RouteType newValue) { _valRouteType = newValue; }
    public void unsetRouteType() { _valRouteType = null; }

    public static final int FIELD_ID_TABLE_IDS = 5;
    /**
     * An empty list counts as unset, the same as a null one.
     */
    public boolean hasTableIds() { return countTableIds() > 0; }
    /**
     * Returns the stored list itself, creating it on first use, so adding to the returned list
     * changes what gets serialized.
     */
    public java.util.List<Byte> getTableIds() {
        if (_valTableIds == null) { _valTableIds = new java.util.ArrayList<Byte>(); }
        return _valTableIds;
    }

    public int countTableIds() { return (_valTableIds == null) ? 0 : _valTableIds.size(); }
    public void setTableIds(java.util.List<Byte> newValue) { _valTableIds = newValue; }
    /**
     * Clears the stored list in place rather than dropping it, so a list passed to setTableIds or
     * returned by getTableIds is emptied as well.
     */
    public void unsetTableIds() { if (_valTableIds != null) { _valTableIds.clear(); } }

    /** Clear all values in this message (sets all to unset) */
    @Override
    public void clear() {
        super.clear();

        _valHostId = null;
        _valRouteType = null;
        if (_valTableIds != null) { _valTableIds.clear(); }
    }

    @Override
    public void setupDefines() {
        super.setupDefines();
    }

    /** Validates the message (i.e. checks if all the required fields have been set) */
    @Override
    public void validate() throws com.galvilio.protocol.CodecException {
        // Route's required fields are checked before the host ID.
        super.validate();

        if (!hasHostId()) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.RequiredFieldNotSet); }

    }

    /**
     * Reads the field from the given input buffer.
     *
     * @param fieldHeader This field's header, with field type and ID.
     * @param inputBuffer Input fragment to read from. Its beginning must be at the beginning of this field,
     *                    and its end must be at the end of this field.
     * @return True if the field has been parsed successfully, false if this field is not known.
     * @throws com.galvilio.protocol.CodecException if there is a problem while decoding the field.
     */
    @Override
    public boolean deserializeField(com.galvilio.protocol.Codec.FieldHeader fieldHeader, com.galvilio.protocol.ReadBuffer inputBuffer) throws com.galvilio.protocol.CodecException {
        if ((inputBuffer == null) || (fieldHeader.fieldSize < 0) || (inputBuffer.getOffset() < 0) || (inputBuffer.getOffset() + fieldHeader.fieldSize != inputBuffer.getSize())) {
            throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidParameter);
        }

        switch (fieldHeader.fieldId) {
            case FIELD_ID_HOST_ID:
                _valHostId = com.galvilio.protocol.Codec.readShort(fieldHeader, inputBuffer);
                return true;

            case FIELD_ID_ROUTE_TYPE:
                _valRouteType = RouteType.deserializeEnum(fieldHeader, inputBuffer);

                if (_valRouteType == null) { throw new com.galvilio.protocol.CodecException(com.galvilio.protocol.auto.ErrorCode.InvalidData); }
                return true;

            case FIELD_ID_TABLE_IDS: {
                final Byte tmpElement = com.galvilio.protocol.Codec.readByte(fieldHeader, inputBuffer);
                if (_valTableIds == null) { _valTableIds = new java.util.ArrayList<Byte>(); }
                // Each occurrence of field 5 appends one table ID, so repeated fields keep their
                // stream order instead of overwriting one another.
                _valTableIds.add(_valTableIds.size(), tmpElement);
                return true;
            }
            default:
                return super.deserializeField(fieldHeader, inputBuffer);
        }
    }


    /**
     * Serializes all the fields in this object that are set.
     *
     * @param outputStream The stream to write to. The data for each field is preceded by a field header.
     * @throws java.io.IOException Thrown when the stream is unable to write any data
     * @throws com.galvilio.protocol.CodecException Thrown when there is an issue with any of the fields to be serialized
     */
    @Override
    public void serializeAllFields(java.io.OutputStream outputStream) throws java.io.IOException, com.galvilio.protocol.CodecException {
        // Fields from Route are written first, then this class's fields in ascending ID order.
        super.serializeAllFields(outputStream);
        if (hasHostId()) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valHostId, FIELD_ID_HOST_ID);
        }
        if (hasRouteType()) {
            _valRouteType.serializeEnum(outputStream, FIELD_ID_ROUTE_TYPE);
        }
        // Each table ID is written as its own field under the same ID, in list order. An empty or
        // null list writes nothing.
        for (int i = 0, iCount = countTableIds(); i < iCount; i++) {
            com.galvilio.protocol.Codec.appendField(outputStream, _valTableIds.get(i), FIELD_ID_TABLE_IDS);
        }
    }

    public HostRoute() {}

}
