/*
 * Base for comet events: pairs an EventHeader with a payload whose type T each subclass chooses,
 * and both are set once in the constructor.
 */
package gs.kama.myfriends.app.event.comet;

import gs.kama.myfriends.app.api.model.comet.EventHeader;

abstract class AbstractCometEvent<T> {
    private final EventHeader mHeader;
    private final T mMessage;

    public AbstractCometEvent(EventHeader header, T message) {
        mHeader = header;
        mMessage = message;
    }

    public EventHeader getHeader(){
        return mHeader;
    }

    public T getMessage(){
        return mMessage;
    }
}
