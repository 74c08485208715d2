/*
 * Builder-style request body that gathers counter types into a set sent as counters.
 */
package gs.kama.myfriends.app.api.network.service.body;

import com.fasterxml.jackson.annotation.JsonProperty;

import gs.kama.myfriends.app.api.model.CounterType;

import java.util.HashSet;
import java.util.Set;

public interface CounterBody {

    class Counters {

        /**
         * A HashSet drops duplicates, so adding one type twice sends it once, and the JSON order
         * follows hash order, not insertion order.
         */
        private final Set<CounterType> mCounters = new HashSet<>();

        public Counters add(CounterType counterType) {
            mCounters.add(counterType);
            return this;
        }

        public Counters addAll(Set<CounterType> counters) {
            mCounters.addAll(counters);
            return this;
        }

        @JsonProperty("counters")
        public Set<CounterType> getCounters() {
            return mCounters;
        }

    }

}
