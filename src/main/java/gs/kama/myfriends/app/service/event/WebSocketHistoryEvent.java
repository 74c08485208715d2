/*
 * Builds a JSON-mapped request for message history, made of a header part and a message part. With
 * no last event, it asks for history by date and uses one timestamp as the start point and the
 * created stamp. That timestamp is the server time from app metadata, or UTC now minus one minute
 * when metadata has none. With a last event, it asks for history from that event's id and carries
 * that event's created time. The inner classes are non-static so both can call the shared
 * getDateTime.
 */
package gs.kama.myfriends.app.service.event;

import android.support.annotation.NonNull;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.App;
import gs.kama.myfriends.app.api.model.comet.EventMessageType;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

public class WebSocketHistoryEvent {

	/**
	 * Look-back used only when metadata has no server time: the fallback start is one minute
	 * before now, in UTC.
	 */
	private static final int HISTORY_PERIOD_MINUTES = 1;

	@JsonProperty("header")
	private HeaderEvent mHeaderEvent;

	@JsonProperty("message")
	private MessageEvent mMessageEvent;

	public WebSocketHistoryEvent(LastWebSocketEvent lastWebSocketEvent) {
		mHeaderEvent = new HeaderEvent(lastWebSocketEvent);
		mMessageEvent = new MessageEvent(lastWebSocketEvent);
	}

	@NonNull
	private DateTime getDateTime() {
		DateTime dateTime;
		// Server time from metadata is used as is, without the one-minute offset applied to the
		// fallback.
		if (App.getMetadata().getTimeZoneInfo() != null && App.getMetadata().getTimeZoneInfo().getServerTime() != null) {
			dateTime = App.getMetadata().getTimeZoneInfo().getServerTime();
		} else {
			dateTime = DateTime.now(DateTimeZone.UTC).minusMinutes(HISTORY_PERIOD_MINUTES);

		}
		return dateTime;
	}

	@Override
	public String toString() {
		return "WebSocketHistoryEvent{" +
				"mHeaderEvent=" + mHeaderEvent +
				", mMessageEvent=" + mMessageEvent +
				'}';
	}

	private class MessageEvent {

		@JsonProperty("from")
		private String mFrom;

		public MessageEvent(LastWebSocketEvent lastWebSocketEvent) {
			// With no previous event, "from" holds a timestamp string. Otherwise it holds the last
			// message id.
			if (lastWebSocketEvent == null) {
				mFrom = getDateTime().toString();
			} else {
				mFrom = lastWebSocketEvent.getId();
			}
		}

		@Override
		public String toString() {
			return "MessageEvent{" +
					"mFrom='" + mFrom + '\'' +
					'}';
		}
	}

	private class HeaderEvent {

		@JsonProperty("messageId")
		private String mMessageId;

		@JsonProperty("messageType")
		private EventMessageType mMessageType;

		@JsonProperty("created")
		private String mCreated;

		public HeaderEvent(LastWebSocketEvent lastWebSocketEvent) {
			// messageId takes the current date-time string in both branches. With no previous
			// event, created holds that same string.
			mMessageId = getDateTime().toString();
			if (lastWebSocketEvent == null) {
				mMessageType = EventMessageType.GET_MESSAGE_HISTORY_BY_DATE;
				mCreated = mMessageId;
			} else {
				mMessageType = EventMessageType.GET_MESSAGE_HISTORY;
				mCreated = lastWebSocketEvent.getCreated().toString();
			}
		}

		@Override
		public String toString() {
			return "HeaderEvent{" +
					"mMessageId='" + mMessageId + '\'' +
					", mMessageType=" + mMessageType +
					", mCreated='" + mCreated + '\'' +
					'}';
		}
	}
}
