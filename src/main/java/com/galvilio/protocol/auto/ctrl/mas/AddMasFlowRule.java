/*
 * Request of type 270 that carries one required nested FlowRuleUsername in field 10 and an
 * apply-immediately flag packed into bit 8 of the inherited bit storage. setupDefines sets the
 * type and passes the call into the rule. validate checks the type, requires the rule and
 * validates it. serializeAllFields writes the inherited fields before the rule, which is
 * serialized into its own buffer and appended as one field. Incoming field 10 is parsed into a new
 * FlowRuleUsername; other ids go to Request.
 */
package com.galvilio.protocol.auto.ctrl.mas;

import com.galvilio.protocol.Codec;
import com.galvilio.protocol.CodecException;
import com.galvilio.protocol.ReadBuffer;
import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Request;
import com.galvilio.protocol.auto.mas.FlowRuleUsername;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class AddMasFlowRule extends Request
{
    public static final int FIELD_ID_FLOW_RULE = 10;

    public static final Integer DEF_TYPE = 270;

    private FlowRuleUsername _valFlowRule = null;

    public boolean hasFlowRule()
    {
        return (_valFlowRule != null);
    }

    public FlowRuleUsername getFlowRule()
    {
        return _valFlowRule;
    }

    public void setFlowRule(FlowRuleUsername val)
    {
        this._valFlowRule = val;
    }

    public void unsetFlowRule()
    {
        this._valFlowRule = null;
    }

    /**
     * True whenever any bit storage exists, even if bit 8 is clear, so read the value with
     * getApplyImmediately.
     */
    public boolean hasApplyImmediately()
    {
        return hasBitStorage();
    }

    // Stored as bit 8 of the shared bit storage field
    public Boolean getApplyImmediately()
    {
        // Absent storage reads as false, never null.
        if (!hasApplyImmediately())
            return false;
        // Shifts bit 8 down and masks it: storage 0x105 gives 1 and true, 0x005 gives 0 and false.
        return (((getBitStorage()) >> 8) & 1)==1;
    }

    public void setApplyImmediately(Boolean val)
    {
        // Starts from zero when no storage exists and keeps other bits: with storage 0x005, true
        // gives 0x105 and false leaves 0x005.
        int mod = (hasBitStorage())?getBitStorage():0;
        if (val)
            setBitStorage(mod | (1 << 8));
        else
            setBitStorage(mod & ~(1 << 8));
    }

    @Override
    public void clear()
    {
        super.clear();
        _valFlowRule = null;
    }

    @Override
    public void validate() throws CodecException
    {
        super.validate();
        if (!hasType() || !(DEF_TYPE.equals(getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        // A missing rule fails with RequiredFieldNotSet before the rule's own checks run.
        if (!hasFlowRule())
            throw new CodecException(ErrorCode.RequiredFieldNotSet);
        if (hasFlowRule())
            _valFlowRule.validate();
    }

    @Override
    public void setupDefines()
    {
        super.setupDefines();
        {
            setType(DEF_TYPE);
        }
        if (_valFlowRule != null)
            _valFlowRule.setupDefines();
    }

    @Override
    public boolean deserializeField(Codec.FieldHeader hdr, ReadBuffer data) throws CodecException
    {
        if (data == null || hdr.fieldSize < 0 || data.getOffset() < 0 ||
                (data.getOffset() + hdr.fieldSize) != data.getSize())
            throw new CodecException(ErrorCode.InvalidParameter);
        switch (hdr.fieldId)
        {
        case FIELD_ID_FLOW_RULE:
        {
            // The rule must come as a fixed-length field; a variable-length header is a
            // ProtocolError.
            if (hdr.isVarLen())
                throw new CodecException(ErrorCode.ProtocolError);
            FlowRuleUsername newVal = new FlowRuleUsername();
            boolean res = newVal.deserializeData(data);
            // The new rule replaces any earlier one even when deserializeData returns false, and
            // that result is what the caller receives.
            _valFlowRule = newVal;
            return res;
        }
        default:
            return super.deserializeField(hdr,data);
        }
    }

    @Override
    public void serializeAllFields(OutputStream out) throws IOException, CodecException
    {
        super.serializeAllFields(out);
        if (hasFlowRule()) {
            // The rule is serialized into a separate buffer first so appendField can write it as a
            // single field under id 10.
            ByteArrayOutputStream baOut = new ByteArrayOutputStream();
            _valFlowRule.serializeData(baOut);
            Codec.appendField(out, baOut, FIELD_ID_FLOW_RULE);
        }
    }

    @Override
    public boolean deserializeFromBase(Message base) throws CodecException
    {
        if (base == null)
            throw new CodecException(ErrorCode.InvalidParameter);
        // A base with a type other than 270 fails here before Request's copy runs.
        if (!base.hasType() || !(DEF_TYPE.equals(base.getType())))
            throw new CodecException(ErrorCode.DefinedValueMismatch);
        return super.deserializeFromBase(base);
    }

    @Override
    public AddMasFlowRule generate(Message base) throws CodecException
    {
        AddMasFlowRule m = new AddMasFlowRule();
        m.deserializeFromBase(base);
        return m;
    }

}
