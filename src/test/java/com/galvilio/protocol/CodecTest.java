/*
 * Checks the protocol codec in both directions. roundTrip encodes a message and decodes its base
 * Message from the bytes. A prototype then generates the typed message from that base, and
 * roundTrip requires the same class and identical bytes when it is encoded again. The first test
 * sends nested lists, IPv4 and IPv6 addresses, negative and 64-bit numbers and floats through it.
 * The second feeds truncated, mistyped, unknown and mismatched input, and each must raise a
 * CodecException whose message equals the expected ErrorCode's toString.
 */
package com.galvilio.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import com.galvilio.protocol.auto.ErrorCode;
import com.galvilio.protocol.auto.ctrl.Message;
import com.galvilio.protocol.auto.ctrl.Ping;
import com.galvilio.protocol.auto.ctrl.Pong;
import com.galvilio.protocol.auto.ctrl.Update;
import com.galvilio.protocol.auto.ctrl.mas.LinkStatsUpdate;
import com.galvilio.protocol.auto.ctrl.mas.MasIfacesResp;
import com.galvilio.protocol.auto.ctrl.mas.RemoteHostConfigUpdate;
import com.galvilio.protocol.auto.ctrl.mas.SetMasIfaceConfig;
import com.galvilio.protocol.auto.ctrl.mas.VoipStatsUpdate;
import com.galvilio.protocol.auto.mas.ConnectionMethod;
import com.galvilio.protocol.auto.mas.IfaceState;
import com.galvilio.protocol.auto.mas.IfaceStatus;
import com.galvilio.protocol.auto.mas.SchedulerLinkStats;
import com.galvilio.protocol.auto.network.InterfaceType;

import org.junit.Test;
import org.junit.function.ThrowingRunnable;

import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.util.Arrays;

public class CodecTest {

    @Test
    public void messagesSurviveEncodeAndDecode() throws Exception {
        SetMasIfaceConfig config = new SetMasIfaceConfig();
        config.setHostId((short) 1);
        SetMasIfaceConfig.IfaceActionConfig iface = new SetMasIfaceConfig.IfaceActionConfig();
        iface.setAction(SetMasIfaceConfig.IfaceAction.Enable);
        iface.setIfaceType(InterfaceType.WiFi);
        iface.setIfaceName("wlan0");
        iface.setBindToNetwork(7L);
        iface.setIsProxy(true);
        ConnectionMethod method = new ConnectionMethod();
        method.setAddress(InetAddress.getByName("10.1.2.3"));
        method.setPort((short) 443);
        iface.getConMethods().add(method);
        config.getData().add(iface);
        // Only the first entry's address and name are compared by value; its other fields are
        // covered by the byte comparison inside roundTrip.
        SetMasIfaceConfig.IfaceActionConfig back = roundTrip(config, new SetMasIfaceConfig()).getData().get(0);
        assertEquals(InetAddress.getByName("10.1.2.3"), back.getConMethods().get(0).getAddress());
        assertEquals("wlan0", back.getIfaceName());

        LinkStatsUpdate stats = new LinkStatsUpdate();
        stats.setHostId((short) 2);
        for (byte i = 0; i < 2; i++) {
            LinkStatsUpdate.IndexLinkStats link = new LinkStatsUpdate.IndexLinkStats();
            link.setLinkIndex(i);
            link.setServer(new SchedulerLinkStats());
            // Links 0 and 1 get send rates -5 and -6, so the second link's negative value, -5 - 1
            // = -6, must come back.
            link.getServer().setSendRate(-5 - i);
            stats.getLinkStats().add(link);
        }
        stats.setSeamlessIsReplicating(true);
        assertEquals(Integer.valueOf(-6), roundTrip(stats, new LinkStatsUpdate()).getLinkStats().get(1).getServer().getSendRate());

        MasIfacesResp ifaces = new MasIfacesResp();
        MasIfacesResp.HostIfaces host = new MasIfacesResp.HostIfaces();
        host.setHostId((short) 3);
        IfaceState state = new IfaceState();
        state.setIfaceIndex((byte) 1);
        state.setIfaceStatus(IfaceStatus.Connected);
        host.getIfaces().add(state);
        ifaces.getHostsIfaces().add(host);
        // The status sits two lists deep, one interface inside one host, so nested list decoding
        // is exercised.
        assertEquals(IfaceStatus.Connected, roundTrip(ifaces, new MasIfacesResp()).getHostsIfaces().get(0).getIfaces().get(0).getIfaceStatus());

        VoipStatsUpdate voip = new VoipStatsUpdate();
        voip.setMos(4.25);
        // 1L << 40 is beyond int range, so totalData needs a 64-bit field; this message is checked
        // only by class and bytes.
        voip.setTotalData(1L << 40);
        roundTrip(voip, new VoipStatsUpdate());

        RemoteHostConfigUpdate remote = new RemoteHostConfigUpdate();
        // fd00::1 is an IPv6 address, so address fields must carry 16-byte addresses as well as
        // the IPv4 ones above.
        remote.getIpAddresses().add(InetAddress.getByName("fd00::1"));
        assertEquals(remote.getIpAddresses(), roundTrip(remote, new RemoteHostConfigUpdate()).getIpAddresses());
    }

    @Test
    public void badInputRaisesTheFittingError() throws Exception {
        Ping ping = new Ping();
        ping.setPayload("hi");
        // Ping's defined values are set here; decoding these bytes as a Pong at the end must then
        // fail with DefinedValueMismatch.
        ping.setupDefines();
        final byte[] bytes = encode(ping);
        // Dropping the last byte cuts the final field short, so deserializeBase must raise
        // IncompleteData.
        assertError(ErrorCode.IncompleteData, () -> new Message().deserializeBase(new ReadBuffer(Arrays.copyOf(bytes, bytes.length - 1))));

        // Type written as a Short where an Integer belongs.
        final ByteArrayOutputStream shortType = new ByteArrayOutputStream();
        Codec.appendField(shortType, (short) 5, Message.FIELD_ID_TYPE);
        // The type field holds a short (5) where an integer belongs, so deserializeData must raise
        // InvalidDataSize.
        assertError(ErrorCode.InvalidDataSize, () -> new Message().deserializeData(new ReadBuffer(shortType.toByteArray())));

        final ByteArrayOutputStream unknownCode = new ByteArrayOutputStream();
        // The code 12345 matches no defined value, so deserializeData must raise InvalidData.
        Codec.appendField(unknownCode, 12345, Update.FIELD_ID_CODE);
        assertError(ErrorCode.InvalidData, () -> new Update().deserializeData(new ReadBuffer(unknownCode.toByteArray())));

        final Message base = new Message();
        base.deserializeBase(new ReadBuffer(bytes));
        // base holds Ping's defined values, and Pong.generate must reject them.
        assertError(ErrorCode.DefinedValueMismatch, () -> new Pong().generate(base));
    }

    /** Encodes msg as the send path does, decodes it as the receive path does. */
    @SuppressWarnings("unchecked")
    private static <T extends Message> T roundTrip(Message msg, T prototype) throws Exception {
        msg.setupDefines();
        byte[] bytes = encode(msg);
        Message base = new Message();
        base.deserializeBase(new ReadBuffer(bytes));
        // generate builds a new typed message from base, whose class must equal msg's.
        Message back = prototype.generate(base);
        assertEquals(msg.getClass(), back.getClass());
        // Identical bytes on re-encoding cover every field, including those the tests don't read
        // back.
        assertArrayEquals(bytes, encode(back));
        return (T) back;
    }

    /**
     * Serializable here is the protocol package's own type.
     */
    private static byte[] encode(Serializable msg) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        msg.serializeData(out);
        return out.toByteArray();
    }

    private static void assertError(ErrorCode code, ThrowingRunnable decode) {
        // assertThrows fails the test if decode throws nothing or throws another type.
        assertEquals(code.toString(), assertThrows(CodecException.class, decode).getMessage());
    }
}
