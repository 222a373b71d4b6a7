/*
 * Turns one device request into one log event per event id, kept in the order of the ids. Each
 * event starts from the request's common info. It then gets a version, a timestamp and a source
 * taken from its id. Its client section is rebuilt from the device info: device, user, OS,
 * application, network, browser, session timezone and an empty extra block. Each event is encoded
 * with the request's encoding config and collected into the returned list.
 */
package app.device2;

import app.converter.EventConverter;
import app.event.MutableLogEvent;
import app.input.DeviceInfo;
import app.input.RequestInput;
import app.request.DeviceRequest;
import app.schema.Application2;
import app.schema.Browser;
import app.schema.ClientInfo;
import app.schema.Common;
import app.schema.Device;
import app.schema.EventEncoder;
import app.schema.ExtraInfo;
import app.schema.LogEvent;
import app.schema.Network;
import app.schema.Os;
import app.schema.Session;
import app.schema.User;
import app.text.CommonUtils;
import app.text.StringUtil2;

import java.util.Collection;
import java.util.LinkedList;
import java.util.Locale;

public class DeviceEventConverter extends EventConverter {

    @Override
    public RequestInput createRequest() {
        return new DeviceRequest();
    }

    @Override
    public Collection<LogEvent> toLogEvents(RequestInput iRequest) {
        LinkedList<LogEvent> linkedList = new LinkedList<>();
        String sign;
        for (String eventId : iRequest.getEventIds()) {
            MutableLogEvent mutableLogEvent = new MutableLogEvent();
            DeviceRequest deviceRequest = (DeviceRequest) iRequest;
            // Filled first so that the fields set below replace whatever the common info supplied
            // for them.
            Common.fill(mutableLogEvent, deviceRequest.getCommonInfo());
            DeviceInfo device = iRequest.getDevice();
            mutableLogEvent.setVersion("3.0");
            mutableLogEvent.setTimestamp(iRequest.getTimestamp());
            // The source is the id text before the first dash: abc-123 gives o:abc, and an id with
            // no dash is used whole.
            String substring = eventId.split("-")[0];
            mutableLogEvent.setSource("o:" + substring);
            mutableLogEvent.setEventId(eventId);
            // A client is created only if fill left none. Device, user, OS, application, network,
            // browser, session and extra are then each replaced by new objects, so only client
            // parts this method does not set carry over from the fill.
            if (mutableLogEvent.getClient() == null) {
                mutableLogEvent.setClient(new ClientInfo());
            }
            mutableLogEvent.getClient().setDevice(new Device());
            mutableLogEvent.getClient().getDevice().setModel(device.getModel());
            mutableLogEvent.getClient().getDevice().setManufacturer(device.getManufacturer());
            mutableLogEvent.getClient().setUser(new User());
            User user = mutableLogEvent.getClient().getUser();
            String userId = iRequest.getUserIdentifier();
            // Null ids stay null and ids that already hold a colon are kept as they are; any other
            // id, such as 42, gets the c: prefix.
            if (!(userId == null || userId.contains(":"))) {
                userId = StringUtil2.concat("c:", userId);
            }
            user.setUserId(userId);
            // Needs a non-null device user id; underscores become dashes, so a_b_c gives a-b-c.
            mutableLogEvent.getClient().getUser().setUserName(device.getUserId().replace("_", "-"));
            mutableLogEvent.getClient().setOs(new Os());
            mutableLogEvent.getClient().getOs().setOsName(device.getOsName());
            // The parts are joined with dashes, so major 10, minor 2 and patch 1 give 10-2-1.
            mutableLogEvent.getClient().getOs().setOsVersion(device.getOsMajor() + "-" + device.getOsMinor() + "-" + device.getOsPatch());
            mutableLogEvent.getClient().setApplication(new Application2());
            mutableLogEvent.getClient().getApplication().setIpAddress(device.getIpAddress());
            StringBuilder builder = CommonUtils.newStringBuilder("a:");
            builder.append(device.getAndroidId());
            mutableLogEvent.getClient().getApplication().setDeviceId(builder.toString());
            mutableLogEvent.getClient().setNetwork(new Network());
            mutableLogEvent.getClient().getNetwork().setUserAgent(device.getUserAgent());
            mutableLogEvent.getClient().setBrowser(new Browser());
            mutableLogEvent.getClient().getBrowser().setSessionId(device.getSessionHead() + "-" + device.getSessionTail());
            mutableLogEvent.getClient().setSession(new Session());
            Locale locale = Locale.US;
            // Zero counts as positive, so an offset of 0 gives +00:00.
            if (device.getTimezoneOffset().intValue() >= 0) {
                sign = "+";
            } else {
                sign = "-";
            }
            String pattern = "%s%02d:%02d";
            // Hours come from the offset divided by 60 and minutes from the offset modulo 60, each
            // made positive afterwards: -330 gives -05:30 and 90 gives +01:30. Locale.US keeps the
            // digits ASCII.
            String format = String.format(locale, pattern, new Object[]{sign, Integer.valueOf(Math.abs(device.getTimezoneOffset().intValue() / 60)), Integer.valueOf(Math.abs(device.getTimezoneOffset().intValue() % 60))});
            mutableLogEvent.getClient().getSession().setTimezone(format);
            mutableLogEvent.getClient().setExtra(new ExtraInfo());
            // Encoding runs before the sequence number is assigned below.
            EventEncoder.encode(deviceRequest.getEncodingConfig(), mutableLogEvent);
            linkedList.add(mutableLogEvent);
            // Set after the add, but the list holds the same object, so the stored event still
            // gets the number.
            mutableLogEvent.setSequenceNumber(iRequest.getSequenceNumber());
        }
        return linkedList;
    }
}
